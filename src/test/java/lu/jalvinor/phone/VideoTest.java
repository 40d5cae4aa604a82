package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.view.media.PlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] {VideoDao.class, VideoPartDao.class, lu.jalvinor.phone.db.CourseDao.class,
				lu.jalvinor.phone.db.VideoHistoryDao.class, VideoUtil.class}) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	static CourseBean course() {
		CourseBean c = new CourseBean();
		c.setCrs_code(1001);
		c.setCrs_name("Java 编程入门");
		c.setCover_img_url("/picture/course/1001.png");
		return c;
	}

	static void tap(RecyclerView list, int position) {
		View child = list.getLayoutManager().findViewByPosition(position);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	@Test
	public void explorePlay() throws Exception {
		AppTestSupport.loginAs("13800000001", "123456");
		Intent intent = new Intent(app, ClassDetailsActivity.class).putExtra("course", course()).putExtra("isJoin", "");
		ActivityController<ClassDetailsActivity> ctl = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
		final ClassDetailsActivity a = ctl.get();
		final PlayController pc = (PlayController) a.findViewById(R.id.media_controller);
		waitFor("first lesson", () -> PlayController.getTime().get("totalSeconds") > 0);
		System.out.println("TEXTS " + texts(pc, new ArrayList<String>()));
		final RecyclerView list = (RecyclerView) a.findViewById(android.R.id.list);
		System.out.println("LIST " + list.getAdapter().getItemCount() + " children " + list.getChildCount() + " h=" + list.getHeight());
		tap(list, 1);
		waitFor("second lesson", () -> PlayController.getTime().get("totalSeconds") == 95);
		System.out.println("TEXTS " + texts(pc, new ArrayList<String>()));
		ctl.pause();
		Thread.sleep(500);
		System.out.println("CATALOG " + AppTestSupport.post(a, "/course/course_catalog", "id", "1001").get("url_list"));
		System.out.println("MY " + AppTestSupport.post(a, "/course/my_course").toString());
	}
}
