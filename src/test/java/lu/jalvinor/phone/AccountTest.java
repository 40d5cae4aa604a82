/*
 * Drives the account screens under Robolectric against the stub server, typing into views by id
 * and pumping the main looper with waitFor until the app's background requests answer. Robolectric
 * records started activities without launching them, so follow and waitForStart take the Intent a
 * screen started and build the next screen from it, and results are handed back by hand with
 * receiveResult. Each test begins from a fresh server store with no one logged in and PushKeeper's
 * member set to 0. serverUser reads the stub server's private store by reflection to check push
 * fields that no endpoint returns.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.PhoneResetPasswordActivity;
import lu.jalvinor.phone.activity.PrivacyInfoActivity;
import lu.jalvinor.phone.activity.RegisterActivity;
import lu.jalvinor.phone.activity.ResetPasswordActivity;
import lu.jalvinor.phone.activity.SettingActivity;
import lu.jalvinor.phone.activity.UserMessageActivity;
import lu.jalvinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts through the real screens: register, log in, QQ login, reset password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs after every test so image loads and requests a screen left pending don't run into the
	 * next test's start-up.
	 */
	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	@Before
	public void setUp() {
		// freshServer already clears LoginKeeper's cookie and member, so the remove below repeats
		// that logout.
		AppTestSupport.freshServer();
		// the keepers are static and outlive a test: start each one logged out, push never set
		LoginKeeper.getInstance().remove();
		PushKeeper.setMember(0);
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void registerFromTheLoginScreenLogsTheNewMemberIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// follow clicks the register button, waits until RegisterActivity has been started and
		// builds it from that Intent, so any extras the login screen put in are kept.
		Activity register = follow(login, R.id.right_button, RegisterActivity.class);
		type(register, R.id.username_uet, "13912345678");
		click(register, R.id.code_btn);
		// The SMS request answers on another thread, so its toast only shows once waitFor has
		// idled the main looper.
		waitForToast("验证码短信已发送");
		// After a send the code button is expected to stay disabled.
		assertFalse(register.findViewById(R.id.code_btn).isEnabled());

		// Opening the privacy page doesn't finish the register screen, so typing into it goes on
		// below.
		Activity privacy = follow(register, R.id.privacy_btn, PrivacyInfoActivity.class);
		assertEquals("隐私政策", ((TextView) privacy.findViewById(android.R.id.title)).getText().toString());

		// The code comes from the stub server's record for this phone, so the test doesn't depend
		// on which code was generated.
		type(register, R.id.code_uet, StubServer.lastSmsCode("13912345678"));
		type(register, R.id.password_uet, "secret1");
		click(register, R.id.register_btn);
		// Success is seen only as the register screen finishing after the app logs the new member
		// in.
		waitFor("auto login after register", register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The login screen finishes only after this result reaches it.
		shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, null); // the login screen ends logged in
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(LoginKeeper.getInstance().isLogin());
		assertEquals("13912345678", LoginKeeper.getMember().getPhone());

		Activity profile = Robolectric.buildActivity(UserMessageActivity.class, new Intent()).setup().get();
		// The profile masks the middle four digits: 13912345678 shows as 139****5678.
		waitFor("profile", () -> text(profile, R.id.text_user_phone).equals("139****5678"));
	}

	@Test
	public void loginStoresTheMemberPostsThePushChannelAndReturnsOk() throws Exception {
		// The login helper first stores the channel id "ch-7" in the "baidupush" preferences,
		// which the server-side checks below expect to find.
		login("13800000001", "123456");
		assertEquals("小明同学", LoginKeeper.getMember().getNick_name());
		assertNotNull(LoginKeeper.getInstance().getCookie());
		// Code 1 from this request is taken to mean that the stored cookie is sent with later
		// requests.
		assertEquals(1, post(Robolectric.buildActivity(Activity.class).setup().get(), "/userApp/user_profile").getInt("code"));
		// The push channel reaches the server after the login screen has finished, so it is polled
		// rather than read once.
		waitFor("push channel on the server", () -> "ch-7".equals(serverUser("13800000001", "channelId")));
		// serverUser returns the store field as it is: a String for deviceType, an Integer for
		// pushEnabled.
		assertEquals("3", serverUser("13800000001", "deviceType"));
		assertEquals(1, serverUser("13800000001", "pushEnabled"));
	}

	@Test
	public void qqLoginIsCancelledAndTheUserStaysOnTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		click(login, R.id.login_qq);
		// Idling the looper runs whatever the QQ click posted before checking that nothing was
		// started or stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(LoginKeeper.getInstance().isLogin());
		assertNull(LoginKeeper.getInstance().getCookie());
	}

	@Test
	public void resetPasswordFromForgotPasswordThenOnlyTheNewPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		Activity reset = follow(login, R.id.re_password, ResetPasswordActivity.class);
		type(reset, R.id.username_uet, "13800000002");
		click(reset, R.id.next_btn);
		// The next screen is started only after the server answers, so the Intent is polled rather
		// than read at once.
		Intent next = waitForStart(reset, PhoneResetPasswordActivity.class);
		Activity phoneReset = Robolectric.buildActivity(PhoneResetPasswordActivity.class, next).setup().get();
		// The phone typed on the first screen travels in the Intent and is shown on the second.
		assertEquals("13800000002", text(phoneReset, R.id.phone));

		type(phoneReset, R.id.code_uet, StubServer.lastSmsCode("13800000002"));
		type(phoneReset, R.id.password_uet, "newpass1");
		click(phoneReset, R.id.update_btn);
		waitFor("reset", phoneReset::isFinishing);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		// Handing phoneReset's own result code back is what closes the forgot-password screen.
		shadowOf(reset).receiveResult(next, shadowOf(phoneReset).getResultCode(), null);
		assertTrue(reset.isFinishing());

		// Code 0 for the old password shows it no longer works; the login helper then proves the
		// new one does.
		assertEquals(0, post(login, "/userApp/user_login", "username", "13800000002", "password", "123456").getInt("code"));
		login("13800000002", "newpass1");
	}

	@Test
	public void logoutFromTheProfileAndFromTheSettingsShowsLoggedOut() {
		// loginAs logs in with a direct request and skips the login screen.
		loginAs("13800000001", "123456");
		Activity profile = Robolectric.buildActivity(UserMessageActivity.class, new Intent()).setup().get();
		waitFor("profile", () -> text(profile, R.id.text_nick_name).equals("小明同学"));
		// Logging out from the profile finishes it at once, with no dialog and no wait.
		click(profile, R.id.exit);
		assertTrue(profile.isFinishing());
		assertFalse(LoginKeeper.getInstance().isLogin());
		assertNull(LoginKeeper.getInstance().getCookie());
		Activity setting = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
		// A settings screen built after logout shows the login label on the same button.
		assertEquals("立即登录", text(setting, R.id.exit));

		loginAs("13800000001", "123456");
		Activity setting2 = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
		assertEquals("退出登录", text(setting2, R.id.exit));
		click(setting2, R.id.exit);
		// Logout from settings asks for confirmation: clicking the positive button of the latest
		// dialog confirms, and the label changes in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("立即登录", text(setting2, R.id.exit));
		assertFalse(LoginKeeper.getInstance().isLogin());
		assertNull(LoginKeeper.getInstance().getCookie());
	}

	// ------------------------------------------------------------ rules

	@Test
	public void loginButtonNeedsAUsernameAndA6To16CharacterPassword() {
		// The button is enabled only for a non-empty username and a password of 6 to 16 characters
		// inclusive: 5 and 17 characters leave it disabled, 6 and 16 enable it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		Button button = (Button) login.findViewById(R.id.login_btn);
		assertFalse(button.isEnabled());
		type(login, R.id.username_uet, "13800000001");
		type(login, R.id.password_uet, "12345");
		assertFalse(button.isEnabled());
		type(login, R.id.password_uet, "123456");
		assertTrue(button.isEnabled());
		type(login, R.id.password_uet, "1234567890123456");
		assertTrue(button.isEnabled());
		type(login, R.id.password_uet, "12345678901234567");
		assertFalse(button.isEnabled());
		// The password is set back to a valid one first, so only the empty username can be what
		// disables the button.
		type(login, R.id.password_uet, "123456");
		type(login, R.id.username_uet, "");
		assertFalse(button.isEnabled());
	}

	@Test
	public void wrongPasswordAndUnknownUserStayLoggedOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// A wrong password for a known phone and an unknown phone must give the same toast.
		for (String[] account : new String[][] { { "13800000001", "654321" }, { "13000000000", "123456" } }) {
			// Clearing the toasts keeps waitForToast from matching the toast left by the previous
			// round.
			ShadowToast.reset();
			type(login, R.id.username_uet, account[0]);
			type(login, R.id.password_uet, account[1]);
			click(login, R.id.login_btn);
			waitForToast("账号或密码错误");
			assertFalse(login.isFinishing());
			assertFalse(LoginKeeper.getInstance().isLogin());
		}
	}

	@Test
	public void registerRefusesAKnownPhoneABadPhoneASpacedPasswordAndAWrongCode() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		type(register, R.id.username_uet, "13800000001");
		click(register, R.id.code_btn);
		waitForToast("用户已存在");
		// After the refusal the code button is enabled again, so the user can retry.
		assertTrue(register.findViewById(R.id.code_btn).isEnabled());

		type(register, R.id.username_uet, "14812345678");
		click(register, R.id.code_btn);
		// A badly formed phone is refused when the button is clicked: the toast is checked with no
		// wait for a request.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

		type(register, R.id.username_uet, "13912345670");
		click(register, R.id.code_btn);
		waitForToast("验证码短信已发送");
		// Picks a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(register, R.id.code_uet, "000000".equals(StubServer.lastSmsCode("13912345670")) ? "111111" : "000000");
		type(register, R.id.password_uet, "sec ret1");
		click(register, R.id.register_btn);
		// A password containing a space is also refused at the click, before any request.
		assertEquals("密码不能含空格", ShadowToast.getTextOfLatestToast());
		type(register, R.id.password_uet, "secret1");
		click(register, R.id.register_btn);
		waitForToast("注册失败");
		assertFalse(register.isFinishing());
		assertFalse(LoginKeeper.getInstance().isLogin());
	}

	@Test
	public void resetRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
		Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent()).setup().get();
		type(reset, R.id.username_uet, "13000000000");
		click(reset, R.id.next_btn);
		waitForToast("获取失败");
		// For an unknown phone no next screen is started.
		assertNull(shadowOf(reset).getNextStartedActivity());

		// Sends the reset code with a direct request, then builds the phone-reset screen with the
		// "phone" extra that screen reads, skipping the first step.
		post(reset, "/userApp/sendCode", "username", "13800000003", "pagecode", "0");
		String code = StubServer.lastSmsCode("13800000003");
		Intent intent = new Intent(reset, PhoneResetPasswordActivity.class).putExtra("phone", "13800000003");
		Activity phoneReset = Robolectric.buildActivity(PhoneResetPasswordActivity.class, intent).setup().get();
		type(phoneReset, R.id.code_uet, "000000".equals(code) ? "111111" : "000000");
		type(phoneReset, R.id.password_uet, "newpass1");
		click(phoneReset, R.id.update_btn);
		waitForToast("重置失败");
		assertFalse(phoneReset.isFinishing());
		// Code 1 with the old password shows the failed reset left the password unchanged.
		assertEquals(1, post(reset, "/userApp/user_login", "username", "13800000003", "password", "123456").getInt("code"));
	}

	// ------------------------------------------------------------ steps

	/** Logs in through LoginActivity as the "me" page starts it, with a push channel id stored. */
	private static void login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// commit writes synchronously, so the channel id is stored before the login click reads
		// it.
		login.getSharedPreferences("baidupush", 0).edit().putString("channelId", "ch-7").commit();
		type(login, R.id.username_uet, phone);
		type(login, R.id.password_uet, password);
		click(login, R.id.login_btn);
		// A finished login screen with RESULT_OK is the sign of success; a failed login leaves it
		// open.
		waitFor("login " + phone, login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginKeeper.getInstance().isLogin());
	}

	/**
	 * setText fires the field's TextWatchers, which is how the login button gets enabled or
	 * disabled in the rules test.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		// performClick runs the listener even on a disabled view, so this check stops a test from
		// clicking what a user couldn't; the message names the view by its resource entry name.
		assertTrue("enabled " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForToast(String text) {
		// Only the latest toast is compared, so an older matching toast doesn't count once another
		// has appeared.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks and starts the screen the click opened, with the Intent the app passed. */
	private static Activity follow(Activity from, int id, Class<? extends Activity> to) {
		click(from, id);
		return Robolectric.buildActivity(to, waitForStart(from, to)).setup().get();
	}

	private static Intent waitForStart(Activity from, Class<?> to) {
		// A one-element array lets the lambda hand back the Intent it found.
		Intent[] started = new Intent[1];
		// Each getNextStartedActivity call takes the next recorded Intent off Robolectric's queue,
		// so the first non-null one is kept.
		waitFor("start " + to.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** A field of the stub server's user with this phone: no endpoint reads the push channel back. */
	private static Object serverUser(String phone, String name) throws Exception {
		// store is a static field of StubServer, so it is read with a null owner.
		Object store = field(StubServer.class, null, "store");
		// Walks store, then its field d, then d's users list.
		for (Object user : (List<?>) field(null, field(null, store, "d"), "users")) {
			if (phone.equals(field(null, user, "phone"))) {
				return field(null, user, name);
			}
		}
		// Null when no user has this phone.
		return null;
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		// When a class is given the field is looked up on it, for static fields with a null owner;
		// otherwise on the owner's runtime class. getDeclaredField doesn't search superclasses.
		Field f = (type != null ? type : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
