/*
 * Drives the app's start path under Robolectric against a fresh stub server. launch() builds the
 * splash from a launcher intent, advances the main looper to just before and then just past its 2
 * s mark, and returns the intent the splash started. The first test follows a first start through
 * the guide to the home screen, then launches again to check that a later start goes straight
 * home. The second test checks which home page opens for a "showPage" extra, both at creation and
 * through newIntent.
 */
package lu.jalvinor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import lu.jalvinor.phone.activity.LaunchActivity;
import lu.jalvinor.phone.activity.NoviceHelpActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	/**
	 * Runs before each test, so every test starts from a fresh stub server.
	 */
	@Before
	public void server() {
		AppTestSupport.freshServer();
	}

	/** Starts the app from the launcher icon; the splash's next screen after its 2 s. */
	private static Intent launch() {
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("lu.jalvinor.phone", LaunchActivity.class.getName());
		// created is read before setup and shown after it, so the 2 s delay is bracketed wherever
		// setup posted it. For example, created=100 and shown=130 idles 1969 ms to 2099, one ms
		// short; the next step idles 31 ms to 2130.
		long created = SystemClock.uptimeMillis();
		Activity splash = Robolectric.buildActivity(LaunchActivity.class, icon).setup().get();
		long shown = SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - shown));
		assertNull("nothing opens before the 2 s", shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 2000 - SystemClock.uptimeMillis()));
		// The splash finishes itself when it starts the next screen.
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static ViewPager pager(Activity home) {
		return (ViewPager) home.findViewById(R.id.viewpager);
	}

	@Test
	public void firstStartShowsTheGuideThenTheHomeLaterStartsGoHome() {
		Intent next = launch();
		assertEquals(NoviceHelpActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(NoviceHelpActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.help_viewpager);
		View start = guide.findViewById(R.id.start_btn);
		// The start button stays hidden until the pager reaches its last page.
		assertEquals(View.GONE, start.getVisibility());
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(SecondIndexActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SecondIndexActivity> home = Robolectric.buildActivity(SecondIndexActivity.class, next).setup();
		assertEquals(0, pager(home.get()).getCurrentItem());
		// Destroying the home makes the next launch() a later start rather than a return to a
		// running app.
		home.pause().stop().destroy();

		next = launch();
		assertEquals(SecondIndexActivity.class.getName(), next.getComponent().getClassName());
		// Only the later start is asserted to carry the "launch" extra with the value "launch".
		assertEquals("launch", next.getStringExtra("launch"));
	}

	@Test
	public void homeShowsThePageItsCallerAsksFor() {
		// CatchVideoActivity's back button asks for page 2, its "go download" for page 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondIndexActivity.class);
		// showPage 2 opens page 2 and colours the tab_my_info tab #ce3a46.
		ActivityController<SecondIndexActivity> home = Robolectric
				.buildActivity(SecondIndexActivity.class, intent.putExtra("showPage", 2)).setup();
		assertEquals(2, pager(home.get()).getCurrentItem());
		assertEquals(Color.parseColor("#ce3a46"), ((TextView) home.get().findViewById(R.id.tab_my_info)).getCurrentTextColor());

		// newIntent on the running home switches to page 1 and returns the previous tab to
		// #666666.
		home.newIntent(new Intent(intent).putExtra("showPage", 1));
		assertEquals(1, pager(home.get()).getCurrentItem());
		assertEquals(Color.parseColor("#ce3a46"), ((TextView) home.get().findViewById(R.id.tab_all_class)).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), ((TextView) home.get().findViewById(R.id.tab_my_info)).getCurrentTextColor());

		// An out-of-range page such as 5 falls back to page 0.
		home.newIntent(new Intent(intent).putExtra("showPage", 5));
		assertEquals(0, pager(home.get()).getCurrentItem());
	}
}
