/*
 * Android activity that shows the main layout when created and starts an UploadTask, passing
 * itself in. Its static fields hold an image path and an expiry time.
 */
package com.upyun;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class TestActivity extends Activity {

	static final String imagePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "IMAG1104.jpg";
	
	/**
	 * This value is in epoch seconds and is fixed when the class is initialised, not on each
	 * onCreate. It is the time at class load plus 50000 seconds.
	 */
	static final long expireTime = System.currentTimeMillis() / 1000 + 50000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		new UploadTask(TestActivity.this).execute();
	}
}
