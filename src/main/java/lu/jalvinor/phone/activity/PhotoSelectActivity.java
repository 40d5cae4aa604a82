/*
 * Shows a panel that slides in, offering to take a photo with the camera or pick one from the
 * album, and returns the chosen photo's path. Either choice hides the panel and starts a PhotoTool
 * with request codes 1, 2 and 3 for album, camera and crop. onActivityResult passes each result to
 * that tool. When the tool reports it is done, the path goes back in the "uri" extra with
 * RESULT_OK.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.umeng.analytics.MobclickAgent;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.PhotoTool;

/**
 * 图片选择类
 * 
 */

public class PhotoSelectActivity extends Activity {

	private final int ALBUM = 1;
	private final int CAMERA = 2;
	private final int CROP = 3;

	private PhotoTool photoTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 4.4以上全屏显示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the window is made fullscreen.
			int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			Window window = getWindow();
			window.setFlags(flag, flag);
		}

		setContentView(R.layout.activity_select_photo);
		initView();
	}

	private void initView() {

		Animation anim_in = AnimationUtils.loadAnimation(this,
				R.anim.in_from_bottom);
		// The panel with id tag1 plays the in_from_bottom animation when the page opens.
		findViewById(R.id.tag1).setAnimation(anim_in);
		anim_in.start();
	}

	/**
	 * 拍摄
	 * 
	 * @param v
	 */
	public void getPhotoFromCamera(View v) {
		hintSelectView();
		// Each choice creates a fresh PhotoTool, and onActivityResult forwards results to it.
		photoTool = new PhotoTool(this, ALBUM, CAMERA, CROP);
		photoTool.getPhotoFromCamera();
	}

	/**
	 * 相册
	 * 
	 * @param v
	 */
	public void getPhotoFromAlbum(View v) {
		hintSelectView();
		photoTool = new PhotoTool(this, ALBUM, CAMERA, CROP);
		photoTool.getPhotoFromAlbum();
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		finish();
	}

	private void hintSelectView() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.out_from_bottom);
		findViewById(R.id.tag1).setAnimation(anim);
		anim.start();
		// The panel is hidden right after its exit animation is started.
		findViewById(R.id.tag1).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker recreated by the system while the camera or album was open has no PhotoTool yet;
		// its files lie at fixed paths, so a new one carries on where the old one stopped.
		if (photoTool == null) {
			photoTool = new PhotoTool(this, ALBUM, CAMERA, CROP);
		}
		// Any cancel from the camera, album or crop step closes the picker without calling
		// setResult, so the caller receives RESULT_CANCELED.
		if (resultCode == RESULT_CANCELED) {
			finish();
		} else if (photoTool.onActivityResult(requestCode, resultCode, data)) {

			// A false return from PhotoTool leaves the picker open for the next result; true means
			// getPhotoPath holds the finished photo.
			Intent intent = new Intent();
			intent.putExtra("uri", photoTool.getPhotoPath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
