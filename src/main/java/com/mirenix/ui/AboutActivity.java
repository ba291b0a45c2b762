/*
 * Shows a web page in this screen under an action bar whose up arrow closes it: onCreate titles
 * the bar, turns on JavaScript and DOM storage in the WebView and loads a fixed address, and
 * onOptionsItemSelected finishes on the home item and leaves every other item to the superclass.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AboutActivity extends ActionBarActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// This shows the up arrow without the app icon, and taps on the arrow arrive as
		// android.R.id.home below.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.setup_about));
	
		WebView aboutWebView = (WebView) findViewById(R.id.about_oral123);
		final WebSettings settings = aboutWebView.getSettings();  
		settings.setDomStorageEnabled(true);  
		settings.setJavaScriptEnabled(true);  
		aboutWebView.loadUrl("http://www.speakapp.example/contactus.html"); 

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
