/*
 * Robolectric tests for playing lessons on the course details screen, full screen, choosing
 * lessons to cache, the download list, cached courses and offline play. setUp resets the stub
 * server and databases, reports a wifi connection and registers StatFs figures for external
 * storage. Helpers queue lessons through VideoUtil into VideoDao, bind DownLoadServer by handing
 * its binder to the shadow application, and open each screen as the app does. Tests then wait on
 * dao state, download broadcasts and the texts shown. Several tests hold the lock of the stub
 * server's private store; this stalls the server's answers, so a download can be frozen mid-way
 * while the screen is checked. Lesson arrays are {secId, secOrder, name, url}.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lu.jalvinor.phone.db.VideoDao.VideoStatus.DOWNLOADING;
import static lu.jalvinor.phone.db.VideoDao.VideoStatus.FINISH;
import static lu.jalvinor.phone.db.VideoDao.VideoStatus.PAUSE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.phone.activity.CacheVideoChooseActivity;
import lu.jalvinor.phone.activity.CatchVideoActivity;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.DownLoadVideoActivity;
import lu.jalvinor.phone.activity.FullScreenVideoActivity;
import lu.jalvinor.phone.activity.IndexActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: play a lesson, full screen, choose lessons to cache, manage downloads, cached courses, play offline. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	/**
	 * Both are set in setUp, before each test, and used by the helpers below.
	 */
	private Application app;
	private VideoDao dao;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.freshDatabases();
		dao = VideoDao.getInstance(app);
		network(true);
		// 1000 blocks with 400 free and available; with StatFs blocks of 4096 bytes, that is
		// 600×4096 = 2,457,600 bytes used (2.3M) and 400×4096 = 1,638,400 free (1.6M), as the
		// download screen shows.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
	}

	private void network(boolean wifi) {
		// With wifi, the connected wifi network is active; without it, wifi is disconnected and a
		// connected mobile network becomes active.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(wifi ? info
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
	}

	static CourseBean course() {
		CourseBean c = new CourseBean();
		c.setCrs_code(1001);
		c.setCrs_name("Java 编程入门");
		c.setCover_img_url("/picture/course/1001.png");
		return c;
	}

	/** Queues lessons {secId, secOrder, name, url} of course 1001 as CacheVideoChooseActivity does. */
	private void queue(Object[]... lessons) {
		for (final Object[] l : lessons) {
			VideoBean b = new VideoBean();
			b.setSecId((Integer) l[0]);
			b.setSecOrder((Integer) l[1]);
			b.setName((String) l[2]);
			b.setUrl((String) l[3]);
			// The size is read from the lesson's playlist through GetM3u8Info, as the chooser
			// does, so the rows show real totals.
			b.setSize(new GetM3u8Info().getSize(b.getUrl()));
			VideoUtil.getInstance(app).addVideo(course(), b);
			// Each lesson's row must appear in VideoDao before the next one is queued, which keeps
			// the queue in argument order.
			waitFor("queued", () -> dao.getVideo((Integer) l[0], (Integer) l[1]) != null);
		}
	}

	static final Object[] HELLO = {1012, 0, "1.3 第一个程序", "v_java_hello"}, VARS = {1021, 0, "2.1 变量与类型", "v_java_vars"},
			FLOW = {1022, 0, "2.2 流程控制", "v_java_flow"}, ENV = {1011, 1, "1.2 开发环境搭建", "v_java_env"};

	/** The download service as PhoneApplication keeps it running; bindService reaches its binder. */
	private void service() {
		DownLoadServer s = Robolectric.buildService(DownLoadServer.class).create().get();
		// Registering the binder makes any bindService for DownLoadServer reach this instance,
		// since Robolectric starts no services by itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadServer.class),
				s.onBind(new Intent(app, DownLoadServer.class)));
	}

	/** Lessons downloaded to the end through the running service. */
	private void downloaded(Object[]... lessons) {
		// The service is bound before queueing, so the queued lessons are picked up and
		// downloaded.
		service();
		queue(lessons);
		for (final Object[] l : lessons) waitFor("downloaded", () -> dao.isDownLoad((Integer) l[0], (Integer) l[1]));
	}

	/** The details screen as the course lists open it. */
	private ActivityController<ClassDetailsActivity> details() {
		// An empty isJoin extra opens the screen with the course not joined.
		Intent intent = new Intent(app, ClassDetailsActivity.class).putExtra("course", course()).putExtra("isJoin", "");
		ActivityController<ClassDetailsActivity> c = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
		// The course has five lessons, so five chapter rows mean the catalog has loaded.
		waitFor("chapter list", () -> list(c.get()).getAdapter().getItemCount() == 5);
		return c;
	}

	static RecyclerView list(Activity a) {
		return (RecyclerView) a.findViewById(android.R.id.list);
	}

	/** A tap on a row, a moment after the last one (two quick taps on one row make a double tap). */
	static void tap(RecyclerView list, int position) {
		// Idling 500 ms first keeps consecutive taps apart; otherwise two taps on one row would
		// count as a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> shown(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	/** The texts a user sees under v. */
	static List<String> shown(View v) {
		List<String> texts = new ArrayList<String>();
		// Only TextViews that are shown and not empty count, collected depth-first in child order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(shown(((ViewGroup) v).getChildAt(i)));
		return texts;
	}

	static PlayController controller(Activity a) {
		return (PlayController) a.findViewById(R.id.media_controller);
	}

	/** The controller's play/pause button, first in the bar of the full-screen button. */
	static ImageButton playPause(PlayController pc) {
		// Relies on the controller's layout: the play/pause button is the first child of the bar
		// holding the full-screen button.
		return (ImageButton) ((ViewGroup) pc.getFullScreenButton().getParent()).getChildAt(0);
	}

	static int icon(ImageButton b) {
		// Returns the resource id the button's drawable was created from, such as ic_media_play or
		// ic_media_pause.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** The stub server's store: while it is held, the server's answers wait (a stalled connection). */
	static Object serverStore() throws Exception {
		// store is a private static field, read by reflection; the tests use the object only as a
		// lock and to inspect what the server holds.
		Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(null);
	}

	/** The length in seconds the server holds for a watched lesson of course 1001 of user 13800000002, or null. */
	static Object heldLength(String url) throws Exception {
		// The store is locked while it is read, and the read walks d.users to the user with that
		// phone, then its progress for course 1001 (a Long key), then the url's total.
		synchronized (serverStore()) {
			for (Object u : (List<?>) field(field(serverStore(), "d"), "users"))
				if ("13800000002".equals(field(u, "phone"))) {
					Map<?, ?> watched = (Map<?, ?>) ((Map<?, ?>) field(u, "progress")).get(1001L);
					return watched == null || watched.get(url) == null ? null : field(watched.get(url), "total");
				}
		}
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private DownLoadVideoActivity downloads() {
		// The screen receives the cached course bean from CourseDao, as the cached courses list
		// passes it.
		Intent intent = new Intent(app, DownLoadVideoActivity.class).putExtra("bean", (Serializable) CourseDao.getInstance(app).getCacheCourse(1001));
		final DownLoadVideoActivity a = Robolectric.buildActivity(DownLoadVideoActivity.class, intent).setup().get();
		// Waits until every adapter item has a row laid out and at least one exists.
		waitFor("download rows", () -> list(a).getChildCount() == list(a).getAdapter().getItemCount() && list(a).getChildCount() > 0);
		return a;
	}

	@Test
	public void tappingALessonPlaysItsPlaylistAndPausingPostsTheProgress() throws Exception {
		AppTestSupport.loginAs("13800000002", "123456");
		ActivityController<ClassDetailsActivity> c = details();
		final ClassDetailsActivity a = c.get();
		final PlayController pc = controller(a);
		// The first lesson shows a length of 00:45; tapping row 1 prepares the second lesson with
		// its length of 01:35.
		waitFor("first lesson prepared", () -> shown(pc).contains("00:45"));
		tap(list(a), 1);
		waitFor("tapped lesson prepared", () -> shown(pc).contains("01:35"));
		// Switching lessons posts the first lesson's progress, with its own 45 seconds, not the
		// new lesson's length.
		waitFor("the first lesson's progress, with its own length", () -> Integer.valueOf(45).equals(heldLength("/video/mp4/java_intro.mp4")));
		assertEquals(View.GONE, a.findViewById(R.id.video_view_cover).getVisibility());
		assertEquals(android.R.drawable.ic_media_pause, icon(playPause(pc)));
		// 2.5 s of playback shows 00:02, and pausing leaves nowSeconds at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(shown(pc).toString(), shown(pc).contains("00:02"));
		playPause(pc).performClick();
		assertEquals(android.R.drawable.ic_media_play, icon(playPause(pc)));
		assertEquals(2, (int) PlayController.getTime().get("nowSeconds"));

		c.pause();
		// Pausing the activity posts the current lesson's progress, which the catalog then lists
		// by its url v_java_env.
		waitFor("progress posted", () -> post(a, "/course/course_catalog", "id", "1001").getJSONArray("url_list").toString().contains("v_java_env"));

		// With every lesson marked watched, a freshly opened details screen prepares the last
		// lesson, which is 01:10 long.
		for (String url : new String[] {"/video/mp4/java_intro.mp4", "v_java_hello", "v_java_vars", "v_java_flow"}) {
			post(a, "/course/updateProgress", "crs_id", "1001", "result_uri", url); // every lesson watched
		}
		final PlayController again = controller(details().get());
		waitFor("last lesson prepared", () -> shown(again).contains("01:10"));
	}

	@Test
	public void theFullScreenButtonTurnsTheDetailsToLandscapeWithTheTitleAndBackReturns() throws Exception {
		ActivityController<ClassDetailsActivity> c = details();
		ClassDetailsActivity a = c.get();
		final PlayController pc = controller(a);
		waitFor("first lesson prepared", () -> shown(pc).contains("00:45"));
		pc.getFullScreenButton().performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// The requested orientation is only recorded, so the test switches qualifiers and delivers
		// the configuration change itself.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, a.findViewById(R.id.class_bottom).getVisibility());
		pc.show();
		assertTrue(shown(pc).contains("1.1 课程介绍"));
		// Back while in landscape only returns to portrait and keeps the screen open; the second
		// back finishes it.
		a.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.class_bottom).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** The chooser as the details screen's download button opens it (logged in). */
	private CacheVideoChooseActivity chooser() {
		AppTestSupport.loginAs("13800000002", "123456");
		ClassDetailsActivity a = details().get();
		a.findViewById(R.id.class_download).performClick();
		// The download button starts the chooser for a result, so its Intent is taken from the
		// for-result queue.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		final CacheVideoChooseActivity c = Robolectric.buildActivity(CacheVideoChooseActivity.class, intent).setup().get();
		waitFor("lessons with sizes", () -> list(c).getChildCount() == 5);
		return c;
	}

	@Test
	public void chosenLessonsAreQueuedAndTheServiceDownloadsThem() throws Exception {
		service();
		CacheVideoChooseActivity a = chooser();
		// Row sizes come from the lessons' playlists; 1.1 is an mp4 url and shows 0.0B.
		assertEquals("[返回, 缓存视频, 全选, 1.1 课程介绍, 0.0B, 1.2 开发环境搭建, 14.8K, 1.3 第一个程序, 8.9K, 2.1 变量与类型, 11.9K, 2.2 流程控制, 10.4K, 开始下载]",
				shown(a).toString());
		// Rows 2 and 3 are lessons 1.3 and 2.1, i.e. sections 1012 and 1021.
		tap(list(a), 2);
		tap(list(a), 3);
		a.findViewById(R.id.start_download).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		waitFor("both downloaded", () -> dao.isDownLoad(1012, 0) && dao.isDownLoad(1021, 0));
		assertEquals(2, dao.getVideos(1001).size());
	}

	@Test
	public void theWifiOnlySettingIsHonouredWhenQueueing() throws Exception {
		CacheVideoChooseActivity a = chooser();
		// From here the active network is mobile, so queueing goes through the wifi-only setting.
		network(false);
		tap(list(a), 2);
		try {
			wifiSetting(WifiKeeper.JUST_WIFI);
			a.findViewById(R.id.start_download).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			// With wifi-only set, the dialog refuses, and its negativeButton just closes it,
			// leaving the chooser open with nothing queued.
			assertTrue(shown(d.getWindow().getDecorView()).get(0).startsWith("您已禁止非WIFI网络播放/下载视频"));
			d.findViewById(R.id.negativeButton).performClick();
			assertFalse(a.isFinishing());

			wifiSetting(WifiKeeper.NO_SETTING);
			a.findViewById(R.id.start_download).performClick();
			d = ShadowDialog.getLatestDialog();
			assertTrue(shown(d.getWindow().getDecorView()).get(0).startsWith("您正在使用非WiFi网络播放/下载"));
			// Without the setting, the dialog only warns: nothing is queued until its
			// negativeButton confirms, which also finishes the chooser.
			assertNull(dao.getVideo(1012, 0));
			d.findViewById(R.id.negativeButton).performClick();
			assertTrue(a.isFinishing());
			waitFor("queued", () -> dao.getVideo(1012, 0) != null);
		} finally {
			// The setting is stored, so it is put back even if an assertion fails, to keep later
			// tests from seeing it.
			wifiSetting(WifiKeeper.NO_SETTING);
		}
	}

	/** The "only on wifi" setting, stored as SettingActivity stores it. */
	static void wifiSetting(int value) {
		// setMember sets the value and write stores it.
		WifiKeeper.setMember(value);
		WifiKeeper.getInstance().write();
	}

	@Test
	public void theDownloadListShowsProgressAndALessonPausesAndResumes() throws Exception {
		// Queued before the service is bound, so both lessons wait until the download screen
		// starts one.
		queue(HELLO, VARS);
		service();
		DownLoadVideoActivity a;
		synchronized (serverStore()) {
			a = downloads();
			// the screen starts the last waiting lesson; its segments are on their way
			waitFor("downloading", () -> dao.getVideo(1021, 0).getStatus() == DOWNLOADING);
			assertEquals("[返回, Java 编程入门, 编辑, 1.3 第一个程序, 0.0B/8.9K, 2.1 变量与类型, 0.0B/11.9K, 已用空间2.3M,剩余空间1.6M]",
					shown(a).toString());
			tap(list(a), 1);
			// Tapping the downloading row pauses it while the server is still stalled.
			assertEquals(PAUSE, dao.getVideo(1021, 0).getStatus());
		}
		// the other lesson goes on; the paused one stays as it was
		waitFor("first lesson", () -> dao.isDownLoad(1012, 0));
		assertEquals(PAUSE, dao.getVideo(1021, 0).getStatus());
		assertEquals(0, dao.getVideoFinishSize(1021, 0));
		waitFor("row finished", () -> shown(list(a)).contains("8.9K"));

		tap(list(a), 1);
		waitFor("resumed to the end", () -> dao.isDownLoad(1021, 0));
		// 12160 bytes is the whole lesson: 12160 / 1024 = 11.875, shown as 11.9K.
		assertEquals(12160, dao.getVideoFinishSize(1021, 0));
		waitFor("row finished", () -> shown(list(a)).toString().equals("[1.3 第一个程序, 8.9K, 2.1 变量与类型, 11.9K]"));
		View row = list(a).getLayoutManager().findViewByPosition(1);
		// A finished row shows a full progress bar of 1000 and hides its checkbox.
		assertEquals(1000, ((ProgressBar) row.findViewById(R.id.cache_progressbar)).getProgress());
		assertEquals(View.GONE, row.findViewById(R.id.checkbox_right).getVisibility());
	}

	@Test
	public void downloadsStartWithTheInterruptedLessonThenTakeTheListInOrder() throws Exception {
		queue(HELLO, VARS, FLOW);
		// Marking 1021 as DOWNLOADING makes it look interrupted, as after an app restart.
		dao.setVideoStatus(DOWNLOADING, 1021, 0);
		final Set<Long> finished = new LinkedHashSet<Long>();
		// The receiver listens on the course-specific action and keeps FINISH notices in arrival
		// order (LinkedHashSet), so the order is checked as well as the count.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				VideoBean b = intent.getParcelableExtra("bean");
				if (b.getStatus() == FINISH) finished.add(b.getSecId());
			}
		}, new IntentFilter("lu.jalvinor.download.notify.1001"));
		service();
		downloads();
		waitFor("all downloaded", () -> finished.size() == 3);
		// The interrupted lesson finishes first, then the others in queue order.
		assertEquals("[1021, 1012, 1022]", finished.toString());
	}

	@Test
	public void cachedCoursesOpenTheirDownloadsWhereDeletingRemovesFilesAndTheLastOneEmptiesTheList() throws Exception {
		downloaded(HELLO, VARS);
		final CatchVideoActivity cached = Robolectric.buildActivity(CatchVideoActivity.class, new Intent(app, CatchVideoActivity.class)).setup().get();
		final ListView courses = (ListView) cached.findViewById(R.id.cache_video_listview);
		waitFor("cached course", () -> courses.isShown() && courses.getChildCount() == 1);
		// 20.8K is the two lessons' 8.9K and 11.9K added.
		assertEquals("[Java 编程入门, 已缓存2个视频, 20.8K]", shown(courses).toString());
		shadowOf(courses).performItemClick(0);
		Intent open = shadowOf(cached).getNextStartedActivityForResult().intent;

		List<File> files = new ArrayList<File>();
		// files holds the part files of HELLO and then VARS, so the first belongs to HELLO and the
		// last to VARS.
		for (Object[] l : new Object[][] {HELLO, VARS})
			for (VideoPartBean p : VideoPartDao.getInstance(app).getVideo((Integer) l[0], 0)) files.add(new File(p.getPath()));
		service();
		final DownLoadVideoActivity a = Robolectric.buildActivity(DownLoadVideoActivity.class, open).setup().get();
		waitFor("rows", () -> list(a).getChildCount() == 2);
		// right_button enters edit mode, so the tap selects row 0 (1.3) instead of playing it.
		a.findViewById(R.id.right_button).performClick();
		tap(list(a), 0);
		a.findViewById(R.id.delete_all).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(dao.getVideo(1012, 0));
		assertFalse(files.get(0).exists());
		assertTrue(files.get(files.size() - 1).exists());
		// The main looper is idled so the list redraws before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[返回, Java 编程入门, 编辑, 2.1 变量与类型, 11.9K, 已用空间2.3M,剩余空间1.6M]", shown(a).toString());

		a.findViewById(R.id.right_button).performClick();
		a.findViewById(R.id.choose_all).performClick();
		a.findViewById(R.id.delete_all).performClick();
		for (File f : files) assertFalse(f.exists());
		assertTrue(dao.getVideos(1001).isEmpty());
		assertNull(CourseDao.getInstance(app).getCacheCourse(1001));
		assertTrue(a.isFinishing());
		// The result of the finished download screen is relayed to the cached courses screen,
		// which then shows its empty state.
		shadowOf(cached).receiveResult(open, shadowOf(a).getResultCode(), null);
		waitFor("empty state", () -> cached.findViewById(R.id.goto_download).isShown());
		cached.findViewById(R.id.goto_download).performClick();
		Intent home = shadowOf(cached).getNextStartedActivity();
		// goto_download opens SecondIndexActivity on page 1, and left_button opens it on page 2;
		// the class name and page are compared as one string.
		assertEquals(SecondIndexActivity.class.getName() + 1, home.getComponent().getClassName() + home.getIntExtra("showPage", 0));
		cached.findViewById(R.id.left_button).performClick();
		assertEquals(2, shadowOf(cached).getNextStartedActivity().getIntExtra("showPage", 0));
	}

	@Test
	public void theHomeMenuShowsCachedCoursesAndOpensTheirDownloads() throws Exception {
		downloaded(HELLO);
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The download menu button shows the cached courses list inside the home screen itself.
		home.getWindow().getDecorView().findViewById(R.id.menu_download_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView courses = (ListView) home.findViewById(R.id.cache_video_listview);
		waitFor("cached course", () -> courses.isShown() && courses.getChildCount() == 1);
		assertEquals("[Java 编程入门, 已缓存1个视频, 8.9K]", shown(courses).toString());
		shadowOf(courses).performItemClick(0);
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(1001, ((CacheCourseBean) open.getSerializableExtra("bean")).getId());
	}

	@Test
	public void withTheServerStoppedAFinishedLessonPlaysFromItsLocalFilesInBothPlayers() throws Exception {
		// Both lessons of section 1011 are downloaded.
		downloaded(ENV, new Object[] {1011, 0, "1.1 课程介绍", "/video/mp4/java_intro.mp4"}); // the section's other lesson too
		ClassDetailsActivity d = details().get();
		final PlayController pc = controller(d);
		waitFor("first lesson prepared", () -> shown(pc).contains("00:45"));
		StubServer.stop();
		try {
			tap(list(d), 1);
			// the local playlist M3U8Util writes counts each of the 10 segments as 10 s (online: 95 s)
			waitFor("local lesson prepared", () -> shown(pc).contains("01:40"));

			DownLoadVideoActivity a = downloads();
			tap(list(a), 0);
			// Tapping a finished row starts FullScreenVideoActivity, which is built from that
			// Intent and plays from the local files.
			FullScreenVideoActivity full = Robolectric.buildActivity(FullScreenVideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			final PlayController fpc = controller(full);
			waitFor("full screen from the local files", () -> shown(fpc).contains("01:40"));
			assertTrue(shown(fpc).contains("1.2 开发环境搭建"));
			assertEquals(android.R.drawable.ic_media_pause, icon(playPause(fpc)));
			// In full screen, the full-screen button closes the activity.
			fpc.getFullScreenButton().performClick();
			assertTrue(full.isFinishing());
		} finally {
			// The server is restarted even on failure, so later tests can reach it.
			StubServer.start();
		}
	}

	@Test
	public void deletingTheDownloadingLessonGoesOnWithTheNextAndEditModeKeepsTheRowsUpToDate() throws Exception {
		queue(HELLO, VARS, FLOW);
		service();
		DownLoadVideoActivity a;
		synchronized (serverStore()) {
			a = downloads();
			// With three lessons queued, the screen starts 1022 while the stalled server holds its
			// segments.
			waitFor("downloading", () -> dao.getVideo(1022, 0).getStatus() == DOWNLOADING);
			a.findViewById(R.id.right_button).performClick(); // the downloading lesson and a waiting one go
			// Row 2 (1022, downloading) and row 0 (1012, waiting) are selected for deletion.
			tap(list(a), 2);
			tap(list(a), 0);
			a.findViewById(R.id.delete_all).performClick();
			a.findViewById(R.id.right_button).performClick(); // editing while the one left downloads
		}
		// The check waits both for 1021 to finish and for no DownloadTask frame on any thread, so
		// no late segment answer runs after the assertions.
		waitFor("the one left downloaded, every segment's word given", () -> dao.isDownLoad(1021, 0) && Thread.getAllStackTraces().values()
				.stream().noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith(".download.DownloadTask"))));
		// Leaving edit mode lets the rows show the final state; the finished row then opens the
		// player instead of toggling a checkbox.
		a.findViewById(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[2.1 变量与类型, 11.9K]", shown(list(a)).toString());
		tap(list(a), 0); // finished: it plays
		assertEquals(FullScreenVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FINISH, dao.getVideo(1021, 0).getStatus());
	}

	/** A list one row high: scrolled to its end, the last row is drawn by the recycled holder of the first. */
	@Test
	@Config(qualifiers = "h200dp")
	public void whenTheNetworkDropsTheScrolledDownloadListKeepsEachRowsOwnLesson() throws Exception {
		Object[] intro = {1011, 0, "1.1 课程介绍", "/video/mp4/java_intro.mp4"};
		queue(HELLO, VARS, FLOW, ENV, intro);
		// All lessons but HELLO are paused, so only 1012 downloads.
		for (Object[] l : new Object[][] {VARS, FLOW, ENV, intro}) dao.setVideoStatus(PAUSE, (Integer) l[0], (Integer) l[1]);
		service();
		synchronized (serverStore()) {
			Intent intent = new Intent(app, DownLoadVideoActivity.class).putExtra("bean", (Serializable) CourseDao.getInstance(app).getCacheCourse(1001));
			final DownLoadVideoActivity a = Robolectric.buildActivity(DownLoadVideoActivity.class, intent).setup().get();
			waitFor("downloading", () -> list(a).getAdapter().getItemCount() == 5 && dao.getVideo(1012, 0).getStatus() == DOWNLOADING);
			for (int i = 0; i < 8; i++) {
				// Eight half-row scrolls reach the end of the list, so the one visible row is the
				// last lesson, drawn by a recycled holder.
				list(a).scrollBy(0, list(a).getChildAt(0).getHeight() / 2);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
				shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
			// Both networks are reported down and the connectivity broadcast is sent, which pauses
			// the running download.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PAUSE, dao.getVideo(1012, 0).getStatus());
			// The visible row still shows its own lesson, 1.1 with 0.0B/0.0B, and not the paused
			// download that was in the recycled holder before.
			assertEquals("[1.1 课程介绍, 0.0B/0.0B]", shown(list(a)).toString());
		}
	}
}
