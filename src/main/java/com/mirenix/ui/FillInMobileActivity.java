/*
 * Collects a phone number, asks VerifyCodeLimiter for a verification code of the type that reqCode
 * selects, and opens VcodeActivity once the matching VerifyLoginPartialResponse reports success.
 * submitMobile stores the returned sequence in requestSeq and shows a loading dialog; the event
 * handler acts only on a response whose tag equals that sequence, then clears it and dismisses the
 * dialog. reqCode, read from the launching intent or saved state, also picks the title and is
 * passed on as the request code, and any non-cancelled result from the started screen closes this
 * one with RESULT_OK.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.MobileAction;
import com.mirenix.utils.PhoneNumberValidator;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.protocol.VerifyLoginPartialResponse;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

public class FillInMobileActivity extends ActionBarActivity {
	private MyEditText mobileEdit;
	
	private LoadingDialogFragment vcodeDialog;
	/**
	 * This is the sequence of the code request awaiting a reply, and 0 when none is pending;
	 * responses with other tags are dropped.
	 */
	private int requestSeq = 0;
	
	private String mobile;
	/**
	 * This holds a MobileAction ordinal, and -1 until it is read from the intent or saved state.
	 */
	private int reqCode = -1;
	
	private void submitMobile() {
		String rawMobile = mobileEdit.getText().toString();
		if (rawMobile == null || "".equals(rawMobile)) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_phone_number));
			return;
		}
		
		// Numbers with no plus sign anywhere get the +86 prefix, so 5551234 becomes +865551234;
		// input containing a + passes through unchanged.
		if (rawMobile.indexOf("+") == -1) {
			rawMobile = "+86" + rawMobile;
		}
		
		if (!PhoneNumberValidator.isValidPhoneNumber(rawMobile)) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_phone_number));
			return;
		}
		// mobile is set only after validation, so a rejected entry keeps the previously submitted
		// number.
		mobile = rawMobile;
		
		// 请求验证码
		int seq = -1;
		// FindPasswordByMobile asks for a reset code, BindMobile and UpdateMobile share the bind
		// code, and SignupByMobile asks for a signup code; any other reqCode falls to -1 and the
		// internal error toast.
		if (reqCode == MobileAction.FindPasswordByMobile.ordinal()) {
			seq = VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_RESET_PASS);
		} else if (reqCode == MobileAction.BindMobile.ordinal()|| reqCode == MobileAction.UpdateMobile.ordinal()) {
			seq = VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_BIND_MOBILE);
		} else if (reqCode == MobileAction.SignupByMobile.ordinal()) {
			seq = VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_SIGNUP);
		} else {
			seq = -1;
		}
		if (seq < 0) {
			// >=0: request sequence
			// <0: indicates error
			if (seq == -3) {
				// -3 and -2 get the same long toasts that handleError shows for VIOLATE_LIMIT and
				// OPERATION_TOO_OFTEN.
				ToastHelper.getInstance().showLong(getResources().getString(R.string.violate_limit));
			} else if (seq == -2) {
				ToastHelper.getInstance().showLong(getResources().getString(R.string.operation_too_often));
			} else {
				ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
			}
			return;
		}

		// Only a successful request replaces requestSeq, and the dialog is created once and reused
		// while the field holds it.
		requestSeq = seq;
		
		if (vcodeDialog == null) {
			vcodeDialog = LoadingDialogFragment.newInstance();
			vcodeDialog.show(getSupportFragmentManager(), "GetVCode");
		}
	}
	
	private void handleError(VerifyLoginPartialResponse event) {
		// Each known error code maps to its own message, with long toasts for the two rate limits,
		// a kickout dialog for USER_KICKOUT and internal_error for anything else.
		if (event.getCode() == ErrorCode.INVALID_TIMESTAMP.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.invalid_timestamp));
		} else if (event.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else if (event.getCode() == ErrorCode.VIOLATE_LIMIT.getCode()) {
			ToastHelper.getInstance().showLong(getResources().getString(R.string.violate_limit));
		} else if (event.getCode() == ErrorCode.OPERATION_TOO_OFTEN.getCode()) {
			ToastHelper.getInstance().showLong(getResources().getString(R.string.operation_too_often));
		} else if (event.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			// 用户账号异地登录，被挤下线
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}
	
	private void openVcodeActivity(VerifyLoginPartialResponse event) {
		Intent intent = new Intent(getApplicationContext(), VcodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		bundle.putInt("ReqCode", reqCode);
		intent.putExtras(bundle);
		// reqCode doubles as the request code; onActivityResult ignores it and only checks for
		// cancellation.
		startActivityForResult(intent, reqCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-cancel result from VcodeActivity closes this screen with RESULT_OK, passing the
		// success back to its own caller; a cancel leaves the number editable.
		if (resultCode != RESULT_CANCELED) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		de.greenrobot.event.EventBus.getDefault().register(this);		
		setContentView(R.layout.activity_fill_in_mobile);

		if (savedInstanceState != null) {
			reqCode = savedInstanceState.getInt("ReqCode");
			// A request still pending is answered here, and its restored dialog dismissed.
			requestSeq = savedInstanceState.getInt("RequestSeq");
			mobile = savedInstanceState.getString("Mobile");
			// The loading dialog survives re-creation as a fragment tagged GetVCode, and looking
			// it up lets the response handler dismiss it.
			vcodeDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("GetVCode");
		} else {
			Bundle bundle = getIntent().getExtras();
			// On a fresh start the intent carries ReqCode in its extras, and getInt gives 0 if the
			// key is missing.
			reqCode = bundle.getInt("ReqCode");
		}
		mobileEdit = (MyEditText) findViewById(R.id.mobile_edit);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		if (reqCode == MobileAction.SignupByMobile.ordinal()) {
			actionBar.setTitle(getResources().getString(R.string.register));
		} else if (reqCode == MobileAction.FindPasswordByMobile.ordinal()) {
			actionBar.setTitle(getResources().getString(R.string.find_pw));
		} else if (reqCode == MobileAction.BindMobile.ordinal()) {
			actionBar.setTitle(getResources().getString(R.string.bound_title));			
		} else if (reqCode == MobileAction.UpdateMobile.ordinal()) {
			actionBar.setTitle(getResources().getString(R.string.update_mobile_title));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.next, menu);
		// The first item of the next menu is forced into the action bar instead of the overflow
		// menu.
		MenuItem item = menu.getItem(0);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public void onDestroy() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(VerifyLoginPartialResponse event) {
		if (event.getTag() != this.requestSeq) {
			return;
		}
		
		// 清除记录，防止以后误判
		this.requestSeq = 0;
		
		if (this.vcodeDialog != null) {
			this.vcodeDialog.dismiss();
			this.vcodeDialog = null;
		}
		
		if (event.getCode() != ErrorCode.NO_ERROR.getCode()) {
			handleError(event);
			return;
		}

		// 打开输入验证码界面
		openVcodeActivity(event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// The next item submits the number, and the result comes later through onEventMainThread.
		case R.id.next:
			submitMobile();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FillInMobileActivityScreen");   
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FillInMobileActivityScreen");   
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved so a recreated screen keeps its title and verify code type, and its pending request.
		outState.putInt("ReqCode", reqCode);
		outState.putInt("RequestSeq", requestSeq);
		outState.putString("Mobile", mobile);
	}
}
