/*
 * Plays one video full screen from the VideoBean passed as the "bean" extra, and finishes at once
 * when that extra is missing. The SystemUiHider wraps the video view, and its visibility callback
 * drives the PlayController: the controls show when system UI appears and hide when it goes. A
 * Handler re-hides the system UI three seconds after each visibility change. Here the controller's
 * full-screen button closes the activity instead of entering full screen.
 */
package lu.jalvinor.phone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.util.SystemUiHider;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;

/**
 * 全屏视频Activity
 * 
 * @see SystemUiHider
 */
public class FullScreenVideoActivity extends BaseActivity {

	// System UI Hider 工具
	private SystemUiHider mSystemUiHider;
	/**
	 * Delay in milliseconds before mHideRunnable hides the system UI again.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;

	private VideoView mVideoView;
	private PlayController mMediaController;
	private ImageButton fullScreenIB;
	// Handler (定时隐藏)
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// 隐藏系统UI
			mSystemUiHider.hide();
		}
	};

	private VideoBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_full_screen_video;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mMediaController = (PlayController) findViewById(R.id.media_controller);
		fullScreenIB = mMediaController.getFullScreenButton();

		// 获取SystemUi Hider
		mSystemUiHider = SystemUiHider.getInstance(this, mVideoView,
				HIDER_FLAGS);

	}

	@Override
	protected void initView() {
		// setup has to run before hide, and both depend on the hider built in findView.
		mSystemUiHider.setup();
		mSystemUiHider.hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenIB.setImageResource(R.drawable.icon_video_full_screen_no);
		// Without a bean there is no URL to play, so the activity finishes without touching the
		// player.
		mBean = getIntent().getParcelableExtra("bean");
		if (mBean == null) {
			finish();
		} else {
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH);
			mMediaController.setVideoBean(mBean);
			mMediaController.setCanShowTitle(true);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setVideoPath(mBean.getUrl());
			mVideoView.requestFocus();
			mVideoView.start();
		}
	}

	@Override
	protected void setListener() {
		mSystemUiHider
				.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
					@Override
					public void onVisibilityChange(boolean visible) {
						// Every visibility change restarts the hide timer, so system UI the user
						// brings up disappears again after AUTO_HIDE_DELAY_MILLIS.
						delayedHide(AUTO_HIDE_DELAY_MILLIS);
						if (visible) {
							delayedHide(AUTO_HIDE_DELAY_MILLIS);
							mMediaController.show();
						} else {
							mMediaController.hide();
						}
					}
				});

		fullScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Removing the pending runnable first keeps at most one hide queued. Repeated calls therefore
	 * push the deadline back instead of stacking several hides.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes every touch event that reaches the activity itself.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
