/*
 * Lets the user enter the verification code sent to a mobile number for one of four actions
 * (sign-up, password reset, binding or changing the number), chosen by the "ReqCode" extra as a
 * MobileAction ordinal. verifyVcode hands the code to VerifyCodeLimiter and keeps the returned tag
 * in pendingRequestId; the matching VerifyLoginFullResponse event then goes to handleVcodeError or
 * goToNextStep, which opens the next screen or, for a number change, sends a profile request
 * answered by ProfileResponse. A successful send response restarts a 60-second Timer countdown
 * that keeps the button disabled. The loading dialog and pendingRequestId are shared by all these
 * steps and survive re-creation through the saved state.
 */
package com.mirenix.ui;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.MobileAction;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.protocol.VerifyLoginPartialResponse;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.protocol.VerifyLoginFullResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;

public class VcodeActivity extends ActionBarActivity implements
                DialogCallback {
        /**
         * Doubles as the send button: disabled with a countdown label after each send, then
         * re-enabled with the send-again label.
         */
        private Button nextButton;
        private MyEditText checkEdit;
        private TextView promptText;
        /**
         * The code last accepted by verifyVcode; goToNextStep forwards it.
         */
        private String vcode;
        String mobile;
        LoadingDialogFragment loadingDialog;
        /**
         * MobileAction ordinal; -1 until onCreate reads it.
         */
        int reqCode = -1;
        /**
         * Tag of the request awaiting an answer; 0 means none, and each handled response sets it
         * back to 0 so a repeated event with the same tag is ignored.
         */
        int pendingRequestId = 0;
        private Timer timer;
        @SuppressLint("HandlerLeak")
        Handler handler = new VcodeHandler(this);
        /**
         * Finishes with result code 1003 and the number in the "mobile" extra.
         */
        void finishWithMobile(Message msg) {
                Intent i = new Intent();
                i.putExtra("mobile", mobile);
                setResult(1003, i);
                finish();
        }
        /**
         * Closes the loading dialog and maps the error code to a message; ALREADY_EXIST depends on
         * the action: sign-up offers a dialog whose positive button opens login, binding or
         * changing the number says the number is taken, any other action gets the internal error
         * toast.
         */
        private void handleVcodeError(VerifyLoginFullResponse resp) {
                if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                }
                if (resp.getCode() == ErrorCode.INVALID_PARAMETERS.getCode()) {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.wrong_vcode));
                } else if (resp.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.network_error));
                } else if (resp.getCode() == ErrorCode.ALREADY_EXIST.getCode()) {
                        if (reqCode == MobileAction.SignupByMobile.ordinal()) {
                                ConfirmDialogFragment cdf = new ConfirmDialogFragment(
                                                this,
                                                getResources().getString(R.string.register),
                                                getResources().getString(R.string.tip_ok_prompt),
                                                getResources().getString(R.string.cancel),
                                                getResources().getString(R.string.to_login),
                                                true);
                                cdf.show(getSupportFragmentManager(), "VcodeActivity");
                        } else if (reqCode == MobileAction.BindMobile.ordinal()
                                        || reqCode == MobileAction.UpdateMobile.ordinal()) {
                                ToastHelper.getInstance().showShort(
                                                getResources().getString(R.string.mobile_already_exist));
                        } else {
                                ToastHelper.getInstance().showShort(
                                                getResources().getString(R.string.internal_error));
                        }
                } else if (resp.getCode() == ErrorCode.NOT_EXIST.getCode()
                                && reqCode == MobileAction.FindPasswordByMobile.ordinal()) {
                        // Only reached for password reset; NOT_EXIST during any other action falls
                        // through to the internal error toast below.
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.mobile_not_exist));
                } else if (resp.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
                        KickoutDialogHelper.showKickoutDialog(this);
                } else {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.internal_error));
                }
        }
        /**
         * Leaves the dialog alone because onEventMainThread closed it before calling here; the two
         * limit codes get long toasts.
         */
        private void handleSendError(VerifyLoginPartialResponse resp) {
                if (resp.getCode() == ErrorCode.INVALID_TIMESTAMP.getCode()) {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.invalid_timestamp));
                } else if (resp.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.network_error));
                } else if (resp.getCode() == ErrorCode.VIOLATE_LIMIT.getCode()) {
                        ToastHelper.getInstance().showLong(
                                        getResources().getString(R.string.violate_limit));
                } else if (resp.getCode() == ErrorCode.OPERATION_TOO_OFTEN.getCode()) {
                        ToastHelper.getInstance().showLong(
                                        getResources().getString(R.string.operation_too_often));
                } else if (resp.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
                        KickoutDialogHelper.showKickoutDialog(this);
                } else {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.internal_error));
                }
        }
        /**
         * Disables the button for 60 seconds: the deadline is now plus 60,000 ms, CountdownTask is
         * due at once and then every second, and CancelTimerTask on the same timer is due at the
         * deadline.
         */
        private void startCountdown() {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.bottle_tip_button_nor);
                nextButton.setTextColor(getResources().getColor(R.color.pracice_button_enabled_color));
                final long deadline = System.currentTimeMillis() + 60 * 1000;
                // Each call makes a new Timer with its own thread. It runs on every onCreate and
                // after every successful send; onDestroy cancels the last one.
                timer = new Timer();
                CountdownTask task = new CountdownTask(this, deadline);
                timer.schedule(task, 0, 1000);
                CancelTimerTask cancelTask = new CancelTimerTask(this, timer);
                timer.schedule(cancelTask, new Date(deadline));
        }
        /**
         * Formats msg.obj into the vcode_countdown string; it changes a view, so it must run on
         * the main thread.
         */
        final void updateCountdown(Message msg) {
        String desp = String.format(getResources().getString(R.string.vcode_countdown), msg.obj);
                nextButton.setText(desp);
        }
        /**
         * The null check lets it be called more than once; clearing the field lets verifyVcode
         * show a new dialog later.
         */
        private void dismissLoading() {
                if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                }
        }
        /**
         * Undoes the disabled look set by startCountdown and shows the send-again label.
         */
        final void resetSendButton(Message msg) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.btn);
                nextButton.setTextColor(getResources().getColorStateList(R.drawable.btn_text));
                nextButton.setText(getResources().getString(R.string.vcode_send_again));
        }
        /**
         * Runs after a successful code check. Sign-up goes to PerfectUserInfoActivity; password
         * reset and binding go to SetPassWordActivity, each with the number, code and action,
         * started with reqCode as request code so onActivityResult can end this screen.
         */
        private void goToNextStep() {
                // Changing the number ends here with a profile request that carries the code. The
                // loading dialog stays up until a ProfileResponse with this tag arrives.
                if (reqCode == MobileAction.UpdateMobile.ordinal()) {
                        User user = new User();
                        user.setMobile(mobile);
                        int ret = AccountManager.getInstance().requestUserProfile(user, null, vcode);
                        // A negative return means no request went out, so the dialog is closed
                        // here rather than by a ProfileResponse.
                        if (ret < 0) {
                                this.dismissLoading();
                                ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
                        } else {
                                pendingRequestId = ret;
                        }
                } else {
                        this.dismissLoading();
                        Intent i;
                        if (reqCode == MobileAction.SignupByMobile.ordinal()) {
                                i = new Intent(getApplicationContext(), PerfectUserInfoActivity.class);
                        } else {
                                i = new Intent(getApplicationContext(), SetPassWordActivity.class);
                        }
                        Bundle b = new Bundle();
                        b.putString("mobile", mobile);
                        b.putString("vcode", vcode);
                        b.putInt("ReqCode", reqCode);
                        i.putExtras(b);
                        startActivityForResult(i, this.reqCode);
                }
        }
        /**
         * Accepts 4 to 8 characters: "123" is rejected with a toast, "1234" passes. Each action
         * maps to its own VerifyCodeType; an unknown reqCode leaves ret at -1 and gives the
         * internal error toast.
         */
        public void verifyVcode() {
                String check = checkEdit.getText().toString();
                if (check == null || "".equals(check) || check.length() < 4 || check.length() > 8) {
                        ToastHelper.getInstance().showShort(
                                        getResources().getString(R.string.err_vcode_invalid));
                        return;
                }
                vcode = check;
                int ret = -1;
                if (reqCode == MobileAction.FindPasswordByMobile.ordinal()) {
                        ret = VerifyCodeLimiter.getInstance().verifyCode(mobile, VerifyCodeType.VCODE_RESET_PASS, vcode);
                } else if (reqCode == MobileAction.BindMobile.ordinal() 
                                || reqCode == MobileAction.UpdateMobile.ordinal()) {
                        ret = VerifyCodeLimiter.getInstance().verifyCode(mobile, VerifyCodeType.VCODE_BIND_MOBILE, vcode);
                } else if (reqCode == MobileAction.SignupByMobile.ordinal()) {
                        ret = VerifyCodeLimiter.getInstance().verifyCode(mobile, VerifyCodeType.VCODE_SIGNUP, vcode);
                }
                // -3 shows the violate-limit text, -2 the too-often text, both long toasts like
                // the matching send errors; any other negative is an internal error.
                if (ret < 0) {
                        if (ret == -3) {
                                ToastHelper.getInstance().showLong(
                                                getResources().getString(R.string.violate_limit));
                        } else if (ret == -2) {
                                ToastHelper.getInstance().showLong(
                                                getResources().getString(R.string.operation_too_often));
                        } else {
                                ToastHelper.getInstance().showShort(
                                                getResources().getString(R.string.internal_error));
                        }
                } else {
                        // A non-negative return is the tag the VerifyLoginFullResponse will carry.
                        pendingRequestId = ret;
                        // A second tap while waiting keeps the one dialog but overwrites
                        // pendingRequestId, so only the latest response is handled.
                        if (loadingDialog == null) {
                                loadingDialog = LoadingDialogFragment.newInstance();
                                loadingDialog.show(getSupportFragmentManager(), "VerifyVCode");
                        }
                }
        }
        /**
         * Positive button of the sign-up ALREADY_EXIST dialog: opens login for a result with code
         * 0, and onActivityResult then ends this screen unless login was cancelled.
         */
        @Override
        public void onPositive() {
                startActivityForResult(new Intent(getApplicationContext(),
                                LoginActivity.class), 0);
        }
        /**
         * Cancelling the dialog leaves the user here to edit the code.
         */
        @Override
        public void onNegative() {
        }
        /**
         * Any result other than RESULT_CANCELED, from login or a next step, ends this screen with
         * RESULT_OK whatever the request code; a cancel keeps it open.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode != RESULT_CANCELED) {
                        setResult(RESULT_OK);
                        finish();
                }
        }
        /**
         * Registers with EventBus before any request can be made, so responses reach the
         * onEventMainThread methods.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                EventBus.getDefault().register(this);
                setContentView(R.layout.activity_vcode);
                nextButton = (Button) findViewById(R.id.next_bt);
                checkEdit = (MyEditText) findViewById(R.id.check_edit);
                promptText = (TextView) findViewById(R.id.text);
                nextButton.setOnClickListener(new VcodeSendClickListener(this));
                String prompt;
                if (savedInstanceState != null) {
                        reqCode = savedInstanceState.getInt("ReqCode");
                        mobile = savedInstanceState.getString("mobile");
                        // A pending request keeps its tag and the loading dialog the system re-created.
                        pendingRequestId = savedInstanceState.getInt("pendingRequestId");
                        // The dialog may have been shown under either tag, so both are tried.
                        loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("VerifyVCode");
                        if (loadingDialog == null) {
                                loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("GetVCode");
                        }
                } else {
                        // First start: the intent must carry extras with "ReqCode" and "mobile";
                        // without extras getInt throws NullPointerException.
                        Bundle extras = getIntent().getExtras();
                        reqCode = extras.getInt("ReqCode");
                        mobile = extras.getString("mobile");
                }
                prompt = getResources().getString(R.string.vcode_prompt1) + mobile;
                promptText.setText(prompt);
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setTitle(getResources().getString(R.string.add_register));
                // Runs on every creation, including re-creation, so the countdown restarts from 60
                // seconds.
                startCountdown();
        }
        /**
         * Forces the first item of the next menu to stay on the action bar.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.next, menu);
                MenuItem item = menu.getItem(0);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
        }
        /**
         * Unregistering stops events reaching a destroyed activity; cancelling the timer ends its
         * thread and any pending countdown tasks. timer is set because onCreate always calls
         * startCountdown.
         */
        @Override
        public void onDestroy() {
                EventBus.getDefault().unregister(this);
                timer.cancel();
                super.onDestroy();
        }
        /**
         * Answers the profile request sent by goToNextStep for a number change; success ends the
         * screen with RESULT_OK, a failure closes the dialog and leaves the screen open for
         * another try.
         */
        public void onEventMainThread(ProfileResponse msg) {
                if (msg.getTag() == pendingRequestId) {
                        pendingRequestId = 0;
                        this.dismissLoading();
                        if (msg.getCode() != ErrorCode.NO_ERROR.getCode()) {
                                if (msg.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
                                        ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
                                } else if (msg.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
                                        KickoutDialogHelper.showKickoutDialog(this);
                                } else {
                                        ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
                                }
                        } else {
                                setResult(RESULT_OK);
                                finish();
                        }
                }
        }
        /**
         * Result of the code check; only the response whose tag equals pendingRequestId is taken.
         * On success the dialog stays up when goToNextStep sends a profile request.
         */
        public void onEventMainThread(VerifyLoginFullResponse msg) {
                if (msg.getTag() == pendingRequestId) {
                        pendingRequestId = 0;
                        if (msg.getCode() != ErrorCode.NO_ERROR.getCode()) {
                                handleVcodeError(msg);
                        } else {
                                goToNextStep();
                        }
                }
        }
        /**
         * Answer to a code send: success restarts the countdown; on failure handleSendError shows
         * why and no countdown is started.
         */
        public void onEventMainThread(VerifyLoginPartialResponse msg) {
                if (msg.getTag() == pendingRequestId) {
                        pendingRequestId = 0;
                        if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                        }
                        if (msg.getCode() != ErrorCode.NO_ERROR.getCode()) {
                                handleSendError(msg);
                        } else {
                                startCountdown();
                        }
                }
        }
        /**
         * Home finishes without setting a result; next submits the code.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                case android.R.id.home:
                        finish();
                        return true;
                case R.id.next:
                        verifyVcode();
                        return true;
                default:
                        return super.onOptionsItemSelected(item);
                }
        }
        /**
         * The page name must be the same in onPageStart and onPageEnd for Umeng analytics to pair
         * them.
         */
        @Override
        public void onPause() {
                super.onPause();
                MobclickAgent.onPageEnd("VcodeActivityScreen");
                MobclickAgent.onPause(this);
        }
        @Override
        public void onResume() {
                super.onResume();
                MobclickAgent.onPageStart("VcodeActivityScreen");
                MobclickAgent.onResume(this);
        }
        /**
         * Keys match those read back in onCreate; pendingRequestId is saved so a response arriving
         * after re-creation is still matched.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                outState.putInt("ReqCode", reqCode);
                outState.putString("mobile", mobile);
                outState.putInt("pendingRequestId", pendingRequestId);
        }
        @Override
        public void onStop() {
                // Dismissed on stop, which may follow the saved state. The pending tag is kept, so
                // a late result is still handled and finds no dialog to close.
                if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        loadingDialog = null;
                }
                super.onStop();
        }
}
