/*
 * Drives the index screen under Robolectric against the stub server. Menu buttons and the menu
 * broadcast swap the fragment held under the tag "fragment". The settings page stores the wifi
 * switch and empties the cache folder. "My classes" goes through the login screen first and
 * switches only when its result comes back. A second test checks that back closes an open side
 * menu before any exit dialog is offered. Each test starts with a fresh server and stops leftover
 * image loads afterwards.
 */
package lu.jalvinor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;

import java.io.File;
import java.time.Duration;

import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.phone.activity.IndexActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.CacheVideoFragment;
import lu.jalvinor.phone.fragment.MyClassFragment;
import lu.jalvinor.phone.fragment.SettingFragment;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.UIEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@After
	public void stopLoadingImages() {
		// Runs after each test, whether it passed or failed, so that image loads the screens
		// started do not run on into the next test.
		AppTestSupport.stopLoadingImages();
	}

	private static Fragment content(IndexActivity index) {
		// Fragment transactions are committed through the main looper, so it is drained first;
		// without that the lookup could still return the previous page.
		shadowOf(Looper.getMainLooper()).idle();
		return index.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	@Test
	public void menuItemsAndTheMenuBroadcastSwitchTheContent() throws Exception {
		AppTestSupport.freshServer();
		// as CacheVideoFragment's and MyClassFragment's buttons start it
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
		// Started with an intent that carries no extras, the index screen opens on the all-classes
		// page.
		assertTrue(content(index) instanceof AllClassFragment);

		index.findViewById(R.id.menu_download_btn).performClick();
		assertTrue(content(index) instanceof CacheVideoFragment);
		index.findViewById(R.id.menu_setting_btn).performClick();
		assertTrue(content(index) instanceof SettingFragment);
		// the wifi row turns the switch, and the stored setting follows the switch
		SwitchButton wifi = (SwitchButton) index.findViewById(R.id.switch_wifi);
		boolean before = wifi.isChecked();
		index.findViewById(R.id.text_setting_wifi).performClick();
		assertEquals(!before, wifi.isChecked());
		// The keeper stores 1 for on and -1 for off. A switch that was on (before = true) is now
		// off, so -1 is expected.
		assertEquals(before ? -1 : 1, WifiKeeper.getMember());
		// clearing the cache empties the cache folder too
		File cached = new File(index.getCacheDir(), "image");
		assertTrue(cached.createNewFile());
		index.findViewById(R.id.setting_clear_cache).performClick();
		// The cache is cleared only after the positive button of the confirmation dialog is
		// pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertFalse(cached.exists());

		// logged out, "my classes" asks for the login first and switches once it answers RESULT_OK
		index.findViewById(R.id.menu_my_c_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The login screen is told which page it was opened from, and the settings page stays
		// shown until the login result arrives.
		assertEquals("settingfragment", asked.intent.getStringExtra("fragment"));
		assertTrue(content(index) instanceof SettingFragment);
		Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((UIEditText) login.findViewById(R.id.username_uet)).setText("13800000001");
		((UIEditText) login.findViewById(R.id.password_uet)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Login is a request to the stub server, so the test polls until the login screen finishes
		// itself.
		AppTestSupport.waitFor("login", login::isFinishing);
		// Hands the login screen's own result code and data back to the index screen, as the
		// system would on return.
		shadowOf(index).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(content(index) instanceof MyClassFragment);

		// LoginActivity's back button sends it to put back the page it was opened from
		index.sendBroadcast(new Intent("lu.jalvinor.index.menu").putExtra("menu", 2));
		shadowOf(Looper.getMainLooper()).idle(); // the broadcast arrives; its switch comes 100 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(content(index) instanceof CacheVideoFragment);
		assertTrue(index.findViewById(R.id.menu_download_btn).isSelected());
		index.sendBroadcast(new Intent("lu.jalvinor.index.menu").putExtra("menu", 0));
		shadowOf(Looper.getMainLooper()).idle(); // the broadcast arrives; its switch comes 100 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(content(index) instanceof AllClassFragment);
		assertTrue(index.findViewById(R.id.menu_all_c_btn).isSelected());
	}

	@Test
	public void backClosesAnOpenMenuFirstThenAsksBeforeLeaving() {
		AppTestSupport.freshServer();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
		index.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
		// The first back only closes the side menu, so no dialog has been shown and the latest
		// dialog is still null.
		index.onBackPressed();
		assertFalse(index.getResideMenu().isOpened());
		assertNull(ShadowDialog.getLatestDialog());

		index.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出云路？", ((TextView) ask.findViewById(R.id.title_tv)).getText().toString());
		// Declining the exit dialog leaves the screen running. A third back shows the dialog
		// again, and its positive button finishes the screen.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(index.isFinishing());
		index.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(index.isFinishing());
	}
}
