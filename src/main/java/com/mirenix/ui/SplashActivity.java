/*
 * Shows a full-screen splash layout and, after 3000 ms in the foreground, runs SplashRedirectTask
 * with this activity. The timer is started in onResume and cancelled in onPause, so leaving the
 * screen and coming back starts the full delay again.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.minelor.trump.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	private final int splashDelayMs = 3000; 
	
	private SplashRedirectTask hideRunnable = null;
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// The full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Turns off the analytics library's automatic activity duration tracking; this screen is
		// recorded by the onPageStart and onPageEnd calls instead.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// With a user id above zero, back returns false without reaching super, so the default
	    	// back handling is skipped.
	    	if (AccountManager.getInstance().getCurrentUserId() > 0) {
		    	return false;
		    	// Don't do anything
	    	}
	    	
	        return super.onKeyDown(keyCode, event);
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashActivityScreen");
		MobclickAgent.onPause(this);
		// Removing the callback and nulling the handler stops the task from running while paused
		// and lets onResume post a fresh one.
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
			handler = null;
			hideRunnable = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashActivityScreen");
		MobclickAgent.onResume(this);
		if (handler == null) {
			handler = new Handler();
			hideRunnable = new SplashRedirectTask(this);
			handler.postDelayed(hideRunnable, splashDelayMs);
		}
	}
	
}
