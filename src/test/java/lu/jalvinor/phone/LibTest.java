/*
 * Exercises the network and storage layer against the stub server without any app screen. It
 * covers SMS-code registration and login, and the session cookie that LoginKeeper stores for later
 * requests. It also covers refused logins and when LoginKeeper and SearchHistory persist or lose
 * data. Last, it checks how YLRequest's loading dialog behaves when requests overlap or the screen
 * changes. Each test gets a fresh server and a bare Activity as the request context. Requests go
 * through AppTestSupport.post or through an anonymous YLRequest whose onFinish collects the raw
 * answers.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.stubserver.StubServer;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lib layer against the stub server: requests, the session cookie, the keepers. */
@RunWith(RobolectricTestRunner.class)
public class LibTest {

	/**
	 * A bare, fully set-up activity that only serves as the context for requests; setUp builds a
	 * new one for each test.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void registerLoginAndTheStoredCookieIdentifiesTheUser() throws Exception {
		String phone = "13912345678";
		assertEquals(1, post(activity, "/userApp/sendCode", "username", phone, "pagecode", "1").getInt("code"));
		// The stub server records the code it would have sent by SMS, so registration can use it.
		String code = StubServer.lastSmsCode(phone);
		assertEquals(1, post(activity, "/userApp/user_register", "username", phone, "password", "secret1",
				"code", code, "uid", "0").getInt("code"));

		JSONObject login = post(activity, "/userApp/user_login", "username", phone, "password", "secret1");
		assertEquals(1, login.getInt("code"));
		// A successful login leaves the session cookie in LoginKeeper, and the profile request
		// below depends on it to identify the user.
		Cookie cookie = LoginKeeper.getInstance().getCookie();
		assertNotNull(cookie);

		JSONObject profile = post(activity, "/userApp/user_profile");
		assertEquals(1, profile.getInt("code"));
		assertEquals(phone, profile.getJSONObject("result").getString("phone"));

		LoginKeeper.getInstance().remove();
		// optInt yields 0 when the answer has no code, so this holds whether the server refuses
		// with another code or with none at all.
		assertNotEquals(1, post(activity, "/userApp/user_profile").optInt("code"));
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		String phone = "13912345679";
		post(activity, "/userApp/sendCode", "username", phone, "pagecode", "1");
		post(activity, "/userApp/user_register", "username", phone, "password", "secret1",
				"code", StubServer.lastSmsCode(phone), "uid", "0");
		JSONObject wrong = post(activity, "/userApp/user_login", "username", phone, "password", "secret2");
		assertNotEquals(1, wrong.getInt("code"));
		assertTrue(wrong.has("msg"));
		assertNotEquals(1, post(activity, "/userApp/user_login", "username", "13000000000", "password", "secret1").getInt("code"));
		// None of the refused logins left a cookie in the keeper.
		assertNull(LoginKeeper.getInstance().getCookie());
		// registering the same phone again is refused with the message the register screen checks
		assertEquals("phone already exits", post(activity, "/userApp/sendCode", "username", phone, "pagecode", "1").getString("msg"));
	}

	@Test
	public void loginKeeperKeepsMemberAndCookieAcrossAFreshRead() {
		MemberBean member = new MemberBean();
		member.setNick_name("小明");
		LoginKeeper.setMember(member);
		LoginKeeper.getInstance().write();
		// An anonymous subclass whose instance initializer sets domain and path, since the cookie
		// constructor used here takes only a name and a value.
		LoginKeeper.getInstance().saveCookie(new org.apache.http.impl.cookie.BasicClientCookie("JSESSIONID", "abc") {
			{
				setDomain("127.0.0.1");
				setPath("/");
			}
		});
		// Dropping the in-memory member forces the next getMember to read back what write() and
		// saveCookie() stored.
		LoginKeeper.setMember(null);
		assertEquals("小明", LoginKeeper.getMember().getNick_name());
		assertTrue(LoginKeeper.getInstance().isLogin());
		assertEquals("abc", LoginKeeper.getInstance().getCookie().getValue());

		LoginKeeper.getInstance().remove();
		assertTrue(!LoginKeeper.getInstance().isLogin());
		assertNull(LoginKeeper.getInstance().getCookie());
	}

	@Test
	public void searchHistoryPersistsOnlyAfterWriteAndClears() {
		List<SearchHistoryBean> list = SearchHistory.getMember();
		SearchHistoryBean bean = new SearchHistoryBean();
		bean.setCourse_name("java");
		list.add(bean);
		// The entry was only added to the in-memory list and never written. So the read that
		// follows clearing the member comes back empty.
		SearchHistory.setMember(null);
		assertTrue(SearchHistory.getMember().isEmpty());

		SearchHistory.getMember().add(bean);
		SearchHistory.getInstance().write();
		SearchHistory.setMember(null);
		assertEquals("java", SearchHistory.getMember().get(0).getCourse_name());

		// remove() clears the stored list as well, so a fresh read is empty again.
		SearchHistory.getInstance().remove();
		assertTrue(SearchHistory.getMember().isEmpty());
	}

	@Test
	public void requestsWithTheLoadingDialogGetTheParsedResultAndADialogOfTheirOwnScreen() throws Exception {
		List<String> answers = new ArrayList<String>();
		// two at once: the first answer closes the shared dialog, the second is still parsed
		postWithDialog(activity, answers);
		postWithDialog(activity, answers);
		waitFor("two answers", () -> answers.size() == 2);
		// the user cancels the dialog (back key) and leaves the screen; the next screen shows its own
		postWithDialog(activity, answers);
		// Cancelling stands in for the back key. The request still finishes, and its answer is
		// still collected.
		ShadowDialog.getLatestDialog().cancel();
		waitFor("third answer", () -> answers.size() == 3);
		activity.finish();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		postWithDialog(next, answers);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The dialog's context wraps an activity, so its base context names the screen that owns
		// it. That screen must be the new activity, not the finished one.
		assertSame(next, ((ContextWrapper) shown.getContext()).getBaseContext());
		waitFor("fourth answer", () -> answers.size() == 4);
		// Every collected body is parsed as JSON and must carry the version the stub reports.
		for (String answer : answers) assertEquals("1.0", new JSONObject(answer).getString("version"));
	}

	/** A request with the loading dialog (YLRequest.post), as a screen sends it. */
	private static void postWithDialog(Activity a, final List<String> answers) {
		new YLRequest(a) {
			@Override
			public void onFinish(String doGet) {
				// onFinish receives the raw body. The list is shared by all requests of the test,
				// so the test can poll its size.
				answers.add(doGet);
			}
		}.post("/userApp/checkUpdate", new HashMap<String, String>());
	}
}
