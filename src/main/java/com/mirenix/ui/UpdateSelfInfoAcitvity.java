/*
 * Shows the signed-in user's avatar, name, mobile and intro, read from AccountManager, and sends a
 * click on each row to its listener. Results from the edit screens come back in onActivityResult,
 * where each request code and its matching result code update one row. An avatar goes through
 * three requests: the photo dialog starts the camera (10) or the gallery (11), either result goes
 * to the square crop (12), and a successful crop shows the loading dialog and posts a
 * SelfInfoCheckTask. saveCroppedAvatar uploads the file, and onEventMainThread treats the next
 * ProfileResponse as that upload's result for as long as the dialog is up.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signed-in user's own info. Each row opens its edit screen (name 1000, mobile 1002, password
 * 1004, intro 1006) and shows what comes back; the avatar is taken or picked, cropped and
 * uploaded here.
 */
public class UpdateSelfInfoAcitvity extends ActionBarActivity {
	private NetworkImageView avatarImage;
	private TextView nameText;
	private TextView mobileText;
	private TextView introText;

	/**
	 * Take a photo / pick one / cancel; its buttons reach UpdateSelfInfoHandler.
	 */
	PhotoChoiceDialog avatarDialog;
	/**
	 * Receives the photo dialog's button events and runs the SelfInfoCheckTask posted after a
	 * crop, both on the main thread.
	 */
	private Handler handler = new UpdateSelfInfoHandler(this);
	private LoadingDialogFragment loadingDialog;

	/**
	 * The camera writes into this file, and saveCroppedAvatar later overwrites it with the
	 * re-encoded JPEG that gets uploaded.
	 */
	private File avatarFile;
	/**
	 * The crop screen writes its output here.
	 */
	private File cropAvatarFile;

	/**
	 * Created together with checkTask in scheduleCheck and cleared in cancelCheck; both are null
	 * when no check is scheduled.
	 */
	private Handler checkHandler;
	private SelfInfoCheckTask checkTask;

	private void showAvatar() {
		User user = AccountManager.getInstance().getCurrentUser();
		String url = user.getAvatar();
		// A null or empty URL shows the bundled default image instead of making a network request.
		if (url == null || url.equals("")) {
			avatarImage.setImageResource(R.drawable.avatar_default);
		} else {
			avatarImage.setImageUrl(url, ImageManager.getImageLoader());
		}
	}

	private void showMobile() {
		mobileText.setText(AccountManager.getInstance().getCurrentUser().getMobile());
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Square crop of the chosen picture into cropAvatarFile; the result comes back under 12.
	 */
	private void cropAvatar(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Together with aspectX/aspectY of 1, this asks for a 200 by 200 square.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false, the crop writes to EXTRA_OUTPUT instead of returning a bitmap in
		// the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropAvatarFile));
		startActivityForResult(intent, 12);
	}

	void onTakePhotoClicked() {
		avatarDialog.dismiss();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to avatarFile, so its result needs no data and
		// onActivityResult crops straight from that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
		startActivityForResult(intent, 10);
	}

	void onPickPhotoClicked() {
		avatarDialog.dismiss();
		// The picked image's URI comes back as the result data under request code 11.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 11);
	}

	void onCancelClicked() {
		avatarDialog.dismiss();
	}

	/**
	 * Runs SelfInfoCheckTask again shortly; it does so while no user is logged in yet.
	 */
	void scheduleCheck() {
		if (checkHandler == null) {
			checkHandler = new Handler();
			checkTask = new SelfInfoCheckTask(this);
		}
		// The check runs 200 ms later on the main thread; every call posts the same task again.
		checkHandler.postDelayed(checkTask, 200L);
	}

	void cancelCheck() {
		if (checkHandler != null) {
			// Drops any pending run; nulling both fields makes the next scheduleCheck build a new
			// handler and task.
			checkHandler.removeCallbacks(checkTask);
			checkHandler = null;
			checkTask = null;
		}
	}

	/**
	 * Re-encodes the cropped avatar as JPEG into avatarFile and uploads it; the loading dialog
	 * stays up until the ProfileResponse of the upload.
	 */
	void saveCroppedAvatar() {
		Bitmap bitmap = BitmapFactory.decodeFile(cropAvatarFile.getPath());
		try {
			if (bitmap != null) {
				FileOutputStream stream = new FileOutputStream(avatarFile);
				// JPEG quality is 80; compress returns false when the write does not succeed.
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				stream.close();
				// A tag of 0 or more means the upload was sent; returning here leaves the dialog
				// up until onEventMainThread gets the response.
				if (written && AccountManager.getInstance().uploadAvatar(avatarFile.getPath()) >= 0) {
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on every failure: a crop that cannot be decoded, an IOException, a failed
		// compress or a negative upload tag.
		dismissLoading();
		ToastHelper.getInstance().showShort(getResources().getString(R.string.update_avatar_fail));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001, 1003 and 1007 are the edit screens' result codes, and each carries the new value
		// as a string extra.
		if (requestCode == 1000 && resultCode == 1001) {
			nameText.setText(data.getStringExtra("name"));
		} else if (requestCode == 1002 && resultCode == 1003) {
			mobileText.setText(data.getStringExtra("mobile"));
		} else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			// A changed or newly bound number is in the profile by now.
			showMobile();
		} else if (requestCode == 1006 && resultCode == 1007) {
			introText.setText(data.getStringExtra("intro"));
		} else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			// The camera's output file is cropped directly, because a capture with EXTRA_OUTPUT
			// carries no URI in its result.
			cropAvatar(Uri.fromFile(avatarFile));
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
			// The data check matters because a pick result without data has no URI to crop.
			cropAvatar(data.getData());
		} else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			// The dialog must exist before the upload starts, because onEventMainThread ignores
			// every ProfileResponse while it is null.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogFragment.newInstance();
				loadingDialog.show(getSupportFragmentManager(), "UpdateAvatar");
			}
			// Posted rather than run here, so the work happens after onActivityResult returns.
			handler.post(new SelfInfoCheckTask(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_update_self_info);
		// An avatar upload still pending when the screen was re-created keeps its re-created dialog.
		loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("UpdateAvatar");

		avatarImage = (NetworkImageView) findViewById(R.id.img);
		nameText = (TextView) findViewById(R.id.name);
		mobileText = (TextView) findViewById(R.id.mobile);
		introText = (TextView) findViewById(R.id.intro);
		avatarImage.setDefaultImageResId(R.drawable.avatar_default);
		avatarImage.setErrorImageResId(R.drawable.avatar_default);

		findViewById(R.id.avatar_layout).setOnClickListener(new ShowEditDialogClickListener(this));
		findViewById(R.id.name_layout).setOnClickListener(new NameClickListener(this));
		findViewById(R.id.mobile_layout).setOnClickListener(new MobileBindClickListener(this));
		findViewById(R.id.password_layout).setOnClickListener(new PasswordClickListener(this));
		findViewById(R.id.intro_layout).setOnClickListener(new UpdateIntroClickListener(this));

		avatarDialog = new PhotoChoiceDialog(this, handler);
		// The file names are fixed, so each avatar attempt overwrites the files from the previous
		// one.
		avatarFile = new File(StorageUtil.tempFile("avatar.jpg"));
		cropAvatarFile = new File(StorageUtil.tempFile("avatar_crop.jpg"));

		// The current user is dereferenced without a check, so this screen requires a signed-in
		// user.
		User user = AccountManager.getInstance().getCurrentUser();
		showAvatar();
		nameText.setText(user.getName());
		showMobile();
		introText.setText(user.getIntro());

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.self_info));
	}

	@Override
	public void onDestroy() {
		// A check still scheduled after destruction would otherwise run against this finished
		// activity.
		cancelCheck();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Only the avatar upload is awaited here (its tag is AccountManager's); the edit screens
	 * handle their own responses.
	 */
	public void onEventMainThread(ProfileResponse response) {
		// Responses are not matched by tag: a ProfileResponse that arrives while the dialog is up
		// is taken as the avatar upload's result.
		if (loadingDialog == null) {
			return;
		}
		dismissLoading();
		if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
			// Reads the avatar URL again from AccountManager's current user.
			showAvatar();
		} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.update_avatar_fail));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name given to the analytics calls here must match the one in onResume.
		MobclickAgent.onPageEnd("UpdateSelfInfoAcitvityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateSelfInfoAcitvityScreen");
		MobclickAgent.onResume(this);
	}
}
