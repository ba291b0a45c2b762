/*
 * Edits the current user's name. The field starts with the stored name, and the complete menu item
 * validates it and sends an update through AccountManager while a loading dialog covers the wait.
 * The ProfileResponse whose tag equals pendingRequestId closes the dialog and either shows an
 * error or finishes with result code 1001 and the trimmed name under "name". pendingRequestId is
 * saved and restored, so the match still works after recreation.
 */
package com.mirenix.ui;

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

public class UpdataNameActivity extends ActionBarActivity {
	private EditText nameEdit;
	
	private LoadingDialogFragment loadingDialog;
	/**
	 * Tag of the update in flight; 0 once its response has been handled.
	 */
	private int pendingRequestId = 0;
	
	/**
	 * Checks run in order: empty text, blank text after trimming, then length in bytes of the
	 * default charset, where 64 or more is refused. For example, 63 ASCII letters pass and 64
	 * fail; in UTF-8 a 3-byte character counts three, so 21 of them (63 bytes) pass and 22 (66
	 * bytes) fail.
	 */
	private void saveName() {
		String name = nameEdit.getText().toString();
		
		if (name == null || "".equals(name)) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_cannot_be_null));
			return;
		}
		
		name = name.trim();
		
		if (name.length() == 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_cannot_be_null));
			return;
		}
		
		if (name.getBytes().length >= 64) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_too_long));
			return;
		}
		User user = new User();
		user.setName(name);
		// A negative id is treated as failure: an error toast, no dialog and no pending tag.
		int requestId = AccountManager.getInstance().requestUserUpdate(user);
		if (requestId < 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
			return ;
		}
		
		// Reuses an existing dialog, such as one restored after recreation, rather than showing a
		// second.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogFragment.newInstance();
			loadingDialog.show(getSupportFragmentManager(), "UpdateName");
		}
		
		pendingRequestId = requestId;
		
	}

	/**
	 * Invalid parameters and an existing name both get the name-taken message. A kickout opens its
	 * dialog, and any other code gets the internal-error toast.
	 */
	private void showUpdateError(ProfileResponse response) {
		if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else if (response.getCode() == ErrorCode.INVALID_PARAMETERS.getCode() || response.getCode() == ErrorCode.ALREADY_EXIST.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_already_exist));
		} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}
	
	private void returnName() {
		// Returns the field text trimmed, as the name was sent.
		String name = nameEdit.getText().toString().trim();
		
		Intent intent = new Intent();
		intent.putExtra("name", name);
		// Result code 1001 carries the name extra back, rather than RESULT_OK.
		setResult(1001, intent);
		
		finish();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    EventBus.getDefault().register(this);
		setContentView(R.layout.activity_update_name);
		
		nameEdit = (EditText)this.findViewById(R.id.name);
		
		// Only on a fresh start. After recreation the EditText keeps the user's edits, and a pending
		// update keeps its tag and its re-created dialog.
		if (savedInstanceState == null) {
			nameEdit.setText(AccountManager.getInstance().getCurrentUser().getName());
		} else {
			pendingRequestId = savedInstanceState.getInt("pendingRequestId");
			loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("UpdateName");
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.update_name));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.complete, menu);
		// The single complete item is forced into the action bar; onOptionsItemSelected routes it
		// to saveName.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(ProfileResponse response) {
		// Responses with any other tag are ignored.
		if (response.getTag() == pendingRequestId) {
			pendingRequestId = 0;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			
			if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
				showUpdateError(response);
				return;
			}
			
			returnName();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.complete:
			saveName();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pendingRequestId", pendingRequestId);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdataNameActivityScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdataNameActivityScreen");
		MobclickAgent.onResume(this);
	}
}
