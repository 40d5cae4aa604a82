package lu.jalvinor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import lu.jalvinor.phone.activity.LaunchActivity;
import lu.jalvinor.phone.activity.NoviceHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README "Start"), not a test: starts the stub server and runs the app from
 * LaunchActivity as Android would, twice (a first start, then a later one), following each screen
 * that opens and writing a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private final File dir = new File("target/screens");
	private int shots;

	@Test
	public void start() throws Exception {
		AppTestSupport.freshServer();
		dir.mkdirs();
		run("first");
		run("later");
	}

	/** One start from the launcher icon, followed until no further screen opens. */
	private void run(String name) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("lu.jalvinor.phone", LaunchActivity.class.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		while (true) {
			Activity activity = controller.get();
			settle();
			shot(name, activity);
			if (activity instanceof NoviceHelpActivity) {
				// the user pages through the guide and taps 立即体验 on its last page
				ViewPager pager = (ViewPager) activity.findViewById(R.id.help_viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				settle();
				shot(name, activity);
				activity.findViewById(R.id.start_btn).performClick();
			} else {
				// the splash's 2 s
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				System.out.println("[start] " + name + " start ends on " + activity.getClass().getSimpleName());
				// the user leaves the app before the next start
				controller.pause().stop().destroy();
				return;
			}
			controller.pause().stop();
			if (activity.isFinishing()) {
				controller.destroy();
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, next).setup();
		}
	}

	/** Lets the screen's requests and images answer (about a second). */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void shot(String run, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%d-%s-%s.png", ++shots, run, activity.getClass().getSimpleName()));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] screen " + file.getAbsolutePath());
	}
}
