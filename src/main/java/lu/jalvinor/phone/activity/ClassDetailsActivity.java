/*
 * Shows one course's detail screen: a video player above a three-tab pager, with back, download
 * and favourite buttons. The course and its favourite state arrive in the launching Intent.
 * Fragments from the pager adapter ask for playback through PlayVideo, which records where the old
 * clip stopped and passes the new clip to playVideo after a network and Wi-Fi-setting check.
 * Full-screen state is driven by both the player's button and the orientation sensor, which
 * coordinate through isClick and targetDirection, and onConfigurationChanged resizes the player
 * for each orientation. Favourite changes, playback progress and an update check are posted to the
 * server through YLRequest.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import lu.jalvinor.lib.util.Constant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.ClassDetailPagerAdapter;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.util.SystemUiHider;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/***
 * 说明：课程详情
 * 
 */
public class ClassDetailsActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Index i is the title of pager page i, so page selection and title clicks map directly onto
	 * this array.
	 */
	private TextView[] textViews = new TextView[3]; // 分类菜单TextView数组
	private View line, classBottom;

	private int currIndex = 0; // 当前显示页
	private int screenWidth; // 屏幕宽度
	/**
	 * Blocks repeated download taps. Set when a download starts, and cleared when a result for
	 * request_code comes back or when the user is sent to log in instead.
	 */
	private boolean isShow = false;

	private VideoBean videoBean;
	/**
	 * Position of the previous clip as reported by playView, sent by updateProgress(0) when the
	 * clip changes.
	 */
	private int nowtime;

	private ImageView videoViewCover;

	private OrientationEventListener orientationListener; // 视频播放全屏控制

	public static final int request_code = 17;

	private ImageView courseBack, courseDownload, courseStar;

	private ViewPager viewPager; // viewpager
	private CourseBean courseBean; // 课程bean
	private ClassDetailPagerAdapter viewPagerAdapter; // viewpager adapter
	private VideoView mVideoView;
	private ImageButton fullScreenButton;

	private PlayController mMediaController;

	private SystemUiHider mSystemUiHider;

	/**
	 * "已收藏" means the course is collected; any other value counts as not collected, and cancelling
	 * sets it to an empty string.
	 */
	private String isJoin;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_class_details);
		// Read before super.onCreate so the course is already available to any setup the
		// superclass runs.
		courseBean = (CourseBean) getIntent().getSerializableExtra("course");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		classBottom = findViewById(R.id.class_bottom);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mSystemUiHider = SystemUiHider.getInstance(this, mVideoView, SystemUiHider.FLAG_HIDE_NAVIGATION);
		mMediaController = (PlayController) findViewById(R.id.media_controller);
		fullScreenButton = mMediaController.getFullScreenButton();
		videoViewCover = (ImageView) findViewById(R.id.video_view_cover);
		textViews[0] = (TextView) findViewById(R.id.first_tv);
		textViews[1] = (TextView) findViewById(R.id.second_tv);
		textViews[2] = (TextView) findViewById(R.id.third_tv);

		courseBack = (ImageView) findViewById(R.id.class_back);
		courseDownload = (ImageView) findViewById(R.id.class_download);
		courseStar = (ImageView) findViewById(R.id.class_star);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void initView() {

		mSystemUiHider.setup();

		// The cover image stays over the player until onPrepared hides it.
		ImageLoader.getInstance().displayImage(Constant.MEDIA_URL + courseBean.getCover_img_url(), videoViewCover);

		isJoin = getIntent().getStringExtra("isJoin");

		// The launcher must supply isJoin, because equals is called on it here, in the star click
		// handler and in addToCollection.
		if (isJoin.equals("已收藏")) {
			courseStar.setImageResource(R.drawable.icon_class_star);
		} else {
			courseStar.setImageResource(R.drawable.icon_class_star_empty);
		}
		// 设置播放器
		mVideoView.setMediaController(mMediaController);

		// initTextBar must run before changeToPortrait, because it sets screenWidth, which the
		// player height is derived from.
		initTextBar();
		initViewPager();
		// 设置播放器为非全屏，保持竖屏
		changeToPortrait();
		// 登录后默认添加到收藏
		addToCollection();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void setListener() {
		textViews[0].setOnClickListener(this);
		textViews[1].setOnClickListener(this);
		textViews[2].setOnClickListener(this);
		courseBack.setOnClickListener(this);
		courseDownload.setOnClickListener(this);
		courseStar.setOnClickListener(this);
		// Once the first frame can play, the cover is hidden; it is never shown again in this
		// code.
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
				videoViewCover.setVisibility(View.GONE);
			}
		});
		fullScreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setScreenSwitch();

			}
		});

		// 根据传感器方向设置视频播放屏幕状态
		orientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {

				// 设置竖屏
				if (((rotation >= 0) && (rotation <= 40)) || (rotation >= 330)) {
					if (!isClick) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						// 拒绝竖屏
						if (targetDirection == 1) {
							isClick = false;
							targetDirection = 0;
						}
					}
				} else if (((rotation >= 230) && (rotation <= 310))) {
					if (!isClick) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						// 拒绝横屏
						if (targetDirection == -1) {
							isClick = false;
							targetDirection = 0;
						}
					}
				}
			}
		};
		// 启动监听
		orientationListener.enable();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.first_tv:
			viewPager.setCurrentItem(0);

			break;
		case R.id.second_tv:
			viewPager.setCurrentItem(1);
			break;
		case R.id.third_tv:
			viewPager.setCurrentItem(2);
			break;
		case R.id.class_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.class_download: // 离线缓存
			Map<String, String> map = new HashMap<String, String>();
			map.put("download", "DOWNLOAD");
			MobclickAgent.onEvent(context, "download_event", map);
			// 判断网络及登录状态
			if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
				UIToast.showCentral(context, "请检查网络连接");
				return;
			}
			if (!isShow) {
				isShow = true;
				if (LoginKeeper.getInstance().isLogin()) {
					viewPagerAdapter.toDownload();
				} else {
					isShow = false;
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
				}
			}

			break;
		case R.id.class_star:
			if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
				UIToast.showCentral(context, "请检查网络连接");
				return;
			}
			if (LoginKeeper.getInstance().isLogin()) {
				// The icon changes at once, but isJoin flips only when the request finishes. The
				// next tap reads isJoin to decide between collecting and cancelling.
				if (isJoin.equals("已收藏")) {
					courseStar.setImageResource(R.drawable.icon_class_star_empty);
					cancelCourseCollect();
				} else {
					courseStar.setImageResource(R.drawable.icon_class_star);
					courseCollect();
				}

			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加到缓存列表中
		if (request_code == requestCode) {
			isShow = false;
			if (resultCode == RESULT_OK) {

				UIToast.show(context, "已加入缓存列表，请到“离线缓存”查看");
			}
		}

	}

	/**
	 * 在生命周期中启用和禁用orientation listener
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// The update check runs on every resume, not just once per launch.
		checkUpdate();
		orientationListener.enable();
		// 恢复播放
		mVideoView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 提交播放进度
		updateProgress(1);
		MobclickAgent.onPause(context);
		// 禁用方向监听
		orientationListener.disable();
		// 暂停播放
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void checkUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_type", "1");
		new YLRequest(this) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					PackageManager manager = getPackageManager();
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					String version = info.versionName;
					if (jsonObject.getInt("code") != 1) {
						return;
					}
					JSONObject result_obj = jsonObject.optJSONObject("result");
					String get_version = result_obj.getString("version");
					int get_isUpdate = result_obj.getInt("is_update");

					// Only is_update 1 leads to action. A differing version with is_update 0 does
					// nothing. Any JSON or package lookup failure is printed and the check is
					// skipped.
					if (!get_version.equals(version) || get_isUpdate != 0) {
						if (get_isUpdate == 1) {
							UmengUpdateAgent.forceUpdate(ClassDetailsActivity.this.context);
							UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

								@Override
								public void onClick(int status) {
									switch (status) {
									// When the update dialog reports status 6 during a forced
									// update, the whole process exits.
									case 6:
										// 强制更新时拒绝则退出
										System.exit(0);
										break;
									}

								}
							});

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.postNoDialog("/userApp/checkUpdate", map);

	}

	/**
	 * 初始化顶部tab
	 */
	private void initTextBar() {
		line = findViewById(R.id.line);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		display.getMetrics(localDisplayMetrics);
		screenWidth = localDisplayMetrics.widthPixels;
		// The indicator line is one tab wide; for example, a 1080-pixel screen gives a 360-pixel
		// line.
		int tabLineLength = localDisplayMetrics.widthPixels / 3;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
		lp.width = tabLineLength;
		line.setLayoutParams(lp);
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new ClassDetailPagerAdapter(getSupportFragmentManager(), courseBean, new PlayVideo(), context);
		viewPager.setAdapter(viewPagerAdapter);
		// currIndex must match the starting page, or the first onPageScrolled would place the
		// indicator line under the wrong tab.
		currIndex = 1;
		viewPager.setCurrentItem(1);
		textViews[1].setTextColor(Color.parseColor("#ce3a46"));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * isClick marks an orientation requested by the button; targetDirection is 1 when portrait was
	 * asked for and -1 for landscape.
	 */
	private boolean isClick = false;
	private int targetDirection;

	/**
	 * 改变屏幕横竖屏状态
	 */
	private void setScreenSwitch() {
		// If the configuration is neither landscape nor portrait, isClick is still set, but
		// targetDirection keeps its old value.
		isClick = true;
		Configuration mConfiguration = ClassDetailsActivity.this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			targetDirection = 1;
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			targetDirection = -1;
		}
	}

	/**
	 * 课程收藏
	 * 
	 */
	public void courseCollect() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("crs_id", "" + courseBean.getCrs_code());
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				// The response body is not checked: any finished request marks the course
				// collected.
				isJoin = "已收藏";
				showToastbgblack(ClassDetailsActivity.this.context, "已收藏");
			}

		}.postNoDialog("/course/collection", map);

	}

	/**
	 * 退订收藏课程
	 * 
	 */
	public void cancelCourseCollect() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("crs_id", "" + courseBean.getCrs_code());
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				isJoin = "";
				showToastbgblack(ClassDetailsActivity.this.context, "已取消收藏");
			}

		}.postNoDialog("/course/cancel_collection", map);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
			if (currIndex == position) {
				// With a 360-pixel line, currIndex 1 and a drag toward page 2 at offset 0.5,
				// leftMargin is 360 + 180 = 540.
				lp.leftMargin = (int) (currIndex * line.getWidth() + line.getWidth() * positionOffset);
			} else if (currIndex > position) {
				// When dragging back from page 1 to page 0 at offset 0.75, the margin is 360 -
				// 0.25 × 360 = 270. If position is past currIndex, the margin stays unchanged.
				lp.leftMargin = (int) (currIndex * line.getWidth() - (1 - positionOffset) * line.getWidth());
			}
			line.setLayoutParams(lp);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {

			currIndex = arg0;
			// arg0 becomes currIndex + 1, so the index used below is simply the selected page. All
			// titles are reset to grey before the selected one is coloured.
			arg0 = currIndex + 1;

			for (TextView textView : textViews) {
				textView.setTextColor(Color.parseColor("#333333"));
			}
			textViews[arg0 - 1].setTextColor(Color.parseColor("#ce3a46"));

		}
	}

	@Override
	public void onBackPressed() {
		Configuration mConfiguration = ClassDetailsActivity.this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setScreenSwitch();
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	private class PlayVideo implements ClassMenuFragment.PlayVideoListener {

		@Override
		public void playView(VideoBean videoBean, int nowTime) {

			// nowTime is where the old video was left. Its progress is posted while the player
			// still holds it, so with its own length; playback of the new one is requested after.
			ClassDetailsActivity.this.nowtime = nowTime;
			if (ClassDetailsActivity.this.videoBean == null) {
				ClassDetailsActivity.this.videoBean = videoBean;
			} else if (!ClassDetailsActivity.this.videoBean.getUrl().equals(videoBean.getUrl())) {
				updateProgress(0);
				ClassDetailsActivity.this.videoBean = videoBean;
			}
			playVideo(false, videoBean);

		}

	}

	private void playVideo(boolean isForcibly, final VideoBean videoBean) {

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		UIDialog.Builder builder = new UIDialog.Builder(context);

		// 非WIFI网络播放设置
		int isWifi = WifiKeeper.getMember();
		// With no network at all, both dialogs are skipped and playback is attempted directly.
		if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
			// 非WIFI时，按设置提示或禁止播放
			if (!wifi.isConnected() && !isForcibly && isWifi == WifiKeeper.JUST_WIFI) {
				builder.setTitle(getSpan("您已禁止非WIFI网络播放/下载视频。\n如要播放/下载，请先更改系统设置"));
				builder.setNegativeButton("确定", null);
				builder.create().show();
				return;
			} else if (!wifi.isConnected() && !isForcibly && (isWifi == WifiKeeper.NO_SETTING || isWifi == WifiKeeper.NO_WIFI)) {

				builder.setTitle(getSpan("您正在使用非WiFi网络播放/下载，\n会产生手机流量，是否继续?"));
				builder.setPositiveButton("取消", null);
				builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The repeat call passes isForcibly true, which skips both Wi-Fi checks,
						// so the dialog is not shown again.
						playVideo(true, videoBean);
					}
				});
				builder.create().show();
				return;
			}
		}

		// The controller is given the clip before the path is set and playback starts.
		mMediaController.setVideoBean(videoBean);
		mVideoView.setVideoPath(videoBean.getUrl());
		mVideoView.requestFocus();
		mVideoView.start();

	}

	private SpannableString getSpan(String msg) {
		SpannableString span = new SpannableString(msg);
		// Shrinks the whole message to 80% of the dialog's normal title size.
		span.setSpan(new RelativeSizeSpan((float) 0.8), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;

	}

	// 监听底层屏幕方向变化
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Clearing the full-screen flag and calling changeToPortrait restores the bottom panel
			// and the aspect-based player height.
			getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			changeToPortrait();
			// 按钮设置为全屏
			fullScreenButton.setImageResource(R.drawable.icon_video_full_screen);
			mMediaController.setCanShowTitle(false);
		} else {
			mSystemUiHider.hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 按钮设置为非全屏
			fullScreenButton.setImageResource(R.drawable.icon_video_full_screen_no);
			mMediaController.setCanShowTitle(true);
			Display display = getWindow().getWindowManager().getDefaultDisplay();

			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			display.getMetrics(localDisplayMetrics);

			// In landscape the player fills the full display height and the
			// bottom panel is hidden.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, localDisplayMetrics.heightPixels);
			classBottom.setVisibility(View.GONE);

			mVideoView.setLayoutParams(params);

			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH);
		}

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 改变屏幕至非全屏
	 */
	public void changeToPortrait() {

		int height;
		// A height of 0 means no video size is known yet. The height is scaled to screenWidth with
		// multiplication done first, so integer division loses less precision.
		if (mVideoView.getVideoHeight() == 0) {
			height = 0;
		} else {
			height = screenWidth * mVideoView.getVideoHeight() / mVideoView.getVideoWidth();
		}
		if (height < 10) {
			// Falls back to 16:9 when no usable height was found. For example, 1080 × 9 / 16 =
			// 607; a 640×360 clip on the same screen also gives 607.
			height = screenWidth * 9 / 16;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		classBottom.setVisibility(View.VISIBLE);

		mSystemUiHider.show();

		mVideoView.setLayoutParams(params);

		mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE);

	}

	/**
	 * 观看课程后，默认添加到收藏课程
	 */
	public void addToCollection() {

		if (LoginKeeper.getInstance().isLogin()) {
			// The icon is filled at once, while isJoin updates only when courseCollect's request
			// finishes.
			if (!isJoin.equals("已收藏")) {
				courseCollect();
				courseStar.setImageResource(R.drawable.icon_class_star);
			}
		}
	}

	/**
	 * 记录播放时间
	 */

	private void updateProgress(int state) {

		Map<String, String> map = new HashMap<String, String>();

		Map<String, Integer> time = PlayController.getTime();
		int totalSeconds = time.get("totalSeconds");
		int nowSeconds = 0;
		// State 1 (onPause) sends the live position from PlayController; any other state sends
		// nowtime, the position of the clip being replaced.
		if (state == 1) {
			nowSeconds = time.get("nowSeconds");
		} else {
			nowSeconds = nowtime;
		}
		String url;
		long course_id;
		long sec_id;
		// If anything fails here, for example because no clip has played yet and videoBean is
		// null, nothing is posted.
		try {
			url = videoBean.getUrl();
			course_id = courseBean.getCrs_code();
			sec_id = videoBean.getSecId();
		} catch (Exception e) {

			return;
		}
		String result_uri = "";

		try {
			result_uri = url.split("vid=")[1];
		} catch (Exception e) {
			String[] uris = url.split("/");
			for (int i = 3; i < uris.length; i++) {
				result_uri += "/" + uris[i];
			}
		}

		map.put("crs_id", "" + course_id);
		map.put("sec_id", "" + sec_id);
		map.put("result_uri", result_uri);
		map.put("totalSeconds", totalSeconds + "");
		map.put("nowSeconds", nowSeconds + "");

		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

			}
		}.postNoDialog("/course/updateProgress", map);
	}
}
