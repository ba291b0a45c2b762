/*
 * Edits the current user's intro. The field starts with the stored intro, and the complete menu
 * item sends a trimmed update through AccountManager under a loading dialog. A ProfileResponse
 * closes the dialog and either shows an error or finishes with result code 1007 and the field text
 * under "intro". No request id is kept, and the handler acts on each ProfileResponse it receives
 * without comparing tags.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class UpdateIntroActivity extends ActionBarActivity {
	private EditText introEdit;
	
	// loading dialogs shown here.
	private LoadingDialogFragment loadingDialog;
	
	/**
	 * An intro that is empty after trimming is still sent. Only more than 240 bytes in the default
	 * charset is refused, so exactly 240 passes and 241 fails.
	 */
	private void saveIntro() {
		String intro = introEdit.getText().toString();
		if (intro == null) {
			intro = "";
		} else {
			intro = intro.trim();
		}
		if (intro.getBytes().length > 240) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.intro_too_long));
			return;
		}
		
		User user = new User();
		user.setIntro(intro);
		
		// The returned id is only checked for failure: a negative value shows the internal-error
		// toast and no dialog.
		int requestId = AccountManager.getInstance().requestUserUpdate(user);
		if (requestId < 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
			return;
		}
		
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogFragment.newInstance();
			loadingDialog.show(getSupportFragmentManager(), "UpdateIntro");
		}
	}
	
	
	
	/**
	 * Every code other than a network error or a kickout gets the internal-error toast.
	 */
	private void showUpdateError(ProfileResponse response) {
		if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}
	
	/**
	 * The field text is returned as it stands, with result code 1007 rather than RESULT_OK.
	 */
	private void returnIntro() {
		String intro = introEdit.getText().toString();
		
		Intent intent = new Intent();
		intent.putExtra("intro", intro);
		setResult(1007, intent);
		
		finish();
	}
	
	// This method will make the parent to be the activity passed intent, but not it self
	@Override 
	public Intent getSupportParentActivityIntent() {
		return getIntent();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_update_intro);
		
		introEdit = (EditText)this.findViewById(R.id.text);
		
		// Only on a fresh start, so edits survive recreation; a pending update keeps its re-created
		// dialog.
		if (savedInstanceState == null) {
			introEdit.setText(AccountManager.getInstance().getCurrentUser().getIntro());
		} else {
			loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("UpdateIntro");
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.update_intro));
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.complete, menu);
		// Forces the single complete item into the action bar, where it triggers saveIntro.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(ProfileResponse response) {
		// Each ProfileResponse received is handled here, whatever its tag. The dialog is dismissed
		// first, so it is gone on both the error and the success path.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
			showUpdateError(response);
			return;
		}
		
		returnIntro();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.complete:
			saveIntro();
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateIntroActivityScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateIntroActivityScreen");
		MobclickAgent.onResume(this);
	}
}
