/*
 * Shows a screen whose OK button is wired to a BindMobileClickListener holding this activity, and
 * closes with RESULT_OK once any activity it started comes back with a result other than
 * RESULT_CANCELED; the up arrow just finishes.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;

public class BoundActivity extends ActionBarActivity {
	private Button okButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code and data are ignored, so a result from any started screen counts, and a
		// cancel keeps this screen open.
		if (resultCode != RESULT_CANCELED) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound);

		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new BindMobileClickListener(this));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.bound_title));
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
