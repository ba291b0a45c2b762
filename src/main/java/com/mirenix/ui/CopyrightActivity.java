package com.mirenix.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CopyrightActivity extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.copyright_title));
		WebView copyrightWebView = (WebView) findViewById(R.id.copyright_oral123);
		final WebSettings settings = copyrightWebView.getSettings();  
		// Both settings are set before loadUrl, so the page's scripts and storage are available
		// from its first load.
		settings.setDomStorageEnabled(true);  
		settings.setJavaScriptEnabled(true);  
		copyrightWebView.loadUrl("http://www.speakapp.example/copyright.html"); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
