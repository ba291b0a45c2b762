/*
 * Collects a display name, a password and an optional cropped avatar, then signs up through
 * AccountManager with the mobile number and verification code passed in. The photo dialog's
 * buttons start a capture (request 10) or a gallery pick (11), and both feed a square crop (12)
 * that sets avatarChosen. signup() validates the input and stores the returned request id.
 * onEventMainThread(RegisterResponse) matches responses by that tag and, on success, posts
 * AvatarSaveRunnable when an avatar was chosen; that upload's ProfileResponse then ends the
 * screen. The pending id, the avatar flags and the loading dialog's fragment tag survive
 * recreation through onSaveInstanceState.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.protocol.RegisterResponse;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Last step of signing up by mobile: name, password and an optional avatar. Gets "mobile"
 * and "vcode" from VcodeActivity and finishes with RESULT_OK once signed up.
 */
public class PerfectUserInfoActivity extends ActionBarActivity {
	/**
	 * Read from the starting Intent's extras on first creation and from saved state afterwards.
	 * signup() sends both unchanged.
	 */
	String mobile;
	String verifyCode;

	private ImageView avatarImage;
	private EditText nameEdit;
	private MyEditText passwordEdit;

	/**
	 * Take a photo / pick one / cancel (ShowDialogClickListener shows it); its buttons reach
	 * PerfectUserInfoHandler.
	 */
	PhotoChoiceDialog avatarDialog;
	private LoadingDialogFragment progressDialog;
	/**
	 * Receives messages from avatarDialog's buttons, and also runs AvatarSaveRunnable after
	 * sign-up.
	 */
	private Handler handler = new PerfectUserInfoHandler(this);

	/**
	 * Both are fixed temp paths from StorageUtil, reused on every pick. The camera writes the full
	 * photo to avatarFile and the crop writes to cropAvatarFile, so a new choice overwrites the
	 * previous one.
	 */
	File avatarFile;
	File cropAvatarFile;
	/**
	 * Set once a cropped avatar is there, so it is uploaded after signing up.
	 */
	private boolean avatarChosen = false;
	/**
	 * True only between posting the avatar upload and receiving its ProfileResponse. Any
	 * ProfileResponse that arrives while this is false is ignored.
	 */
	private boolean avatarUploading = false;
	/**
	 * Tag of the outstanding sign-up request, or 0 when there is none. RegisterResponse events
	 * with any other tag are ignored.
	 */
	private int pendingRequestId = 0;

	/**
	 * Square crop of the chosen picture into cropAvatarFile; the result comes back under 12.
	 */
	private void cropAvatar(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Output is 200 by 200. With return-data false, the crop app writes the image to the
		// output file instead of returning a bitmap in the result Intent.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropAvatarFile));
		startActivityForResult(intent, 12);
	}

	private void signup() {
		String name = nameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The same limits as the name and password screens.
		if (name.length() == 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_cannot_be_null));
			return;
		}
		// The limit counts bytes in the default charset, not characters. For example, a
		// 22-character name at 3 bytes each is 66 bytes and is rejected, while a 63-character
		// ASCII name passes.
		if (name.getBytes().length >= 64) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.name_too_long));
			return;
		}
		// The password is not trimmed, so spaces count toward the 6 characters.
		if (password.length() < 6) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_pw));
			return;
		}

		User user = new User();
		user.setMobile(mobile);
		user.setName(name);
		// The return value picks the branch below: negative is a local failure, and positive is
		// the tag that onEventMainThread must match.
		int requestId = AccountManager.getInstance().requestSignup(user, password, verifyCode);
		// 0: already signed in, nothing was sent.
		if (requestId == 0) {
			finishWithResult();
		} else if (requestId < 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		} else {
			pendingRequestId = requestId;
			// Only one loading dialog is shown while waiting. Its "Signup" tag is how onCreate
			// finds it again after recreation.
			if (progressDialog == null) {
				progressDialog = LoadingDialogFragment.newInstance();
				progressDialog.show(getSupportFragmentManager(), "Signup");
			}
		}
	}

	/**
	 * Signed up (with or without the avatar): hands RESULT_OK back down the sign-up screens.
	 */
	void finishWithResult() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The calling screen sees RESULT_OK. Leaving through the up arrow calls finish() without
		// setting a result, so the caller gets the default canceled result.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * msg.obj is the text.
	 */
	void showToast(Message msg) {
		ToastHelper.getInstance().showShort((String) msg.obj);
	}

	void onTakePhotoClicked() {
		avatarDialog.dismiss();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
		startActivityForResult(intent, 10);
	}

	void onPickClicked() {
		avatarDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 11);
	}

	void onCancelClicked() {
		avatarDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 10) {
			cropAvatar(Uri.fromFile(avatarFile));
		} else if (requestCode == 11 && data != null) {
			cropAvatar(data.getData());
		} else if (requestCode == 12) {
			avatarImage.setImageBitmap(BitmapFactory.decodeFile(cropAvatarFile.getPath()));
			avatarChosen = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays registered for the whole life of the activity, so responses that arrive while it
		// is in the background still update its state. onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_perfect_user_info);

		avatarImage = (ImageView) findViewById(R.id.img);
		nameEdit = (EditText) findViewById(R.id.name);
		passwordEdit = (MyEditText) findViewById(R.id.pw);
		avatarImage.setOnClickListener(new ShowDialogClickListener(this));

		avatarDialog = new PhotoChoiceDialog(this, handler);
		avatarFile = new File(StorageUtil.tempFile("avatar.jpg"));
		cropAvatarFile = new File(StorageUtil.tempFile("avatar_crop.jpg"));

		if (savedInstanceState != null) {
			mobile = savedInstanceState.getString("mobile");
			verifyCode = savedInstanceState.getString("vcode");
			// A pending sign-up or avatar upload keeps its tag, the chosen avatar and its re-created dialog.
			pendingRequestId = savedInstanceState.getInt("pendingRequestId");
			avatarChosen = savedInstanceState.getBoolean("avatarChosen");
			avatarUploading = savedInstanceState.getBoolean("avatarUploading");
			// The fragment manager restores the dialog itself. This only re-links the field so
			// that finishWithResult and the error path can dismiss it.
			progressDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("Signup");
			if (avatarChosen) {
				avatarImage.setImageBitmap(BitmapFactory.decodeFile(cropAvatarFile.getPath()));
			}
		} else {
			Bundle extras = getIntent().getExtras();
			mobile = extras.getString("mobile");
			verifyCode = extras.getString("vcode");
		}

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.perfect_user_info));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.complete, menu);
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(RegisterResponse response) {
		if (response.getTag() != pendingRequestId) {
			return;
		}
		// Cleared before the code check, so a repeated response with the same tag is ignored and a
		// new signup() can record a fresh tag.
		pendingRequestId = 0;
		if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Known error codes map to specific toasts. Any other code shows the generic
			// internal-error text.
			if (response.getCode() == ErrorCode.INVALID_VERIFY_CODE.getCode()) {
				ToastHelper.getInstance().showShort(getResources().getString(R.string.wrong_vcode));
			} else if (response.getCode() == ErrorCode.ALREADY_EXIST.getCode()) {
				ToastHelper.getInstance().showShort(getResources().getString(R.string.name_already_exist));
			} else if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
				ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
			} else {
				ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
			}
			return;
		}

		// Signed up. The avatar needs the new session, so it goes now; the loading dialog stays up
		// until its ProfileResponse.
		if (avatarChosen) {
			// Set before posting, so the handler below accepts the ProfileResponse that the upload
			// produces.
			avatarUploading = true;
			handler.post(new AvatarSaveRunnable(this));
		} else {
			finishWithResult();
		}
	}

	/**
	 * Result of the avatar upload; the account exists either way, so this screen ends.
	 */
	public void onEventMainThread(ProfileResponse response) {
		if (!avatarUploading) {
			return;
		}
		avatarUploading = false;
		if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.update_avatar_fail));
		}
		finishWithResult();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.complete:
			signup();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PerfectUserInfoActivityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PerfectUserInfoActivityScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picture itself is not saved, only the avatarChosen flag. onCreate decodes
		// cropAvatarFile again to restore the preview.
		outState.putString("mobile", mobile);
		outState.putString("vcode", verifyCode);
		outState.putInt("pendingRequestId", pendingRequestId);
		outState.putBoolean("avatarChosen", avatarChosen);
		outState.putBoolean("avatarUploading", avatarUploading);
	}
}
