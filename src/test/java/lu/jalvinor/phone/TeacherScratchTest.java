package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import lu.jalvinor.phone.activity.TeacherMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeacherScratchTest {
	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 2200);
		Bitmap b = Bitmap.createBitmap(720, 2200, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/teachers/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void pull() throws Exception {
		lu.jalvinor.phone.activity.TeacherListActivity a = Robolectric.buildActivity(lu.jalvinor.phone.activity.TeacherListActivity.class,
				new Intent().putExtra("careerId", 0).putExtra("title", "x")).setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshListView p = (com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.teacher_list);
		waitFor("rows", () -> p.getRefreshableView().getAdapter().getCount() > 3);
		System.out.println("H " + p.getHeight() + " count " + p.getRefreshableView().getAdapter().getCount() + " last " + p.getRefreshableView().getLastVisiblePosition());
		p.getRefreshableView().setSelection(p.getRefreshableView().getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		p.getRefreshableView().measure(View.MeasureSpec.makeMeasureSpec(p.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(p.getHeight(), View.MeasureSpec.EXACTLY));
		p.getRefreshableView().layout(0, 0, p.getWidth(), p.getHeight());
		System.out.println("H " + p.getHeight() + " count " + p.getRefreshableView().getAdapter().getCount() + " last " + p.getRefreshableView().getLastVisiblePosition());
		long t = android.os.SystemClock.uptimeMillis();
		float x = 100;
		p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 500, 0));
		for (int y = 480; y >= 0; y -= 20) p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, 0, 0));
		System.out.println("state refreshing=" + p.isRefreshing() + " mode " + p.getCurrentMode());
	}

	@Test
	public void detail() throws Exception {
		AppTestSupport.loginAs("13800000001", "123456");
		for (int t = 1; t <= 6; t++) {
			Intent i = new Intent().putExtra("tutorId", t).putExtra("title", "x").putExtra("applyId", 0);
			TeacherMessageActivity a = Robolectric.buildActivity(TeacherMessageActivity.class, i).setup().get();
			LinearLayout parent = (LinearLayout) a.findViewById(R.id.parent_layout);
			TextView name = (TextView) a.findViewById(R.id.teacher_name);
			waitFor("state", () -> parent.getChildCount() > 0 && name.getText().length() > 0);
			shot(a, "detail" + t);
		}
	}
}
