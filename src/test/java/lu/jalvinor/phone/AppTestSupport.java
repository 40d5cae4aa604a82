package lu.jalvinor.phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared steps of the tests: the stub server, waiting for the app's requests, plain requests. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stub server once and gives it a fresh store; nobody is logged in (the keepers' statics outlive a test). */
	public static void freshServer() {
		StubServer.start();
		StubServer.reset();
		LoginKeeper.getInstance().remove();
		LoginKeeper.setMember(null);
	}

	/** The DAOs are singletons holding the first context: gives each test its own database (and its own in-app broadcasts, whose receivers the earlier tests' download services left). */
	public static void freshDatabases() throws Exception {
		for (Class<?> c : new Class<?>[] {VideoDao.class, VideoPartDao.class, CourseDao.class, VideoHistoryDao.class, VideoUtil.class, LocalBroadcastManager.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	/** Images and requests the screens still load would land in the next test's start-up, before it has an application: call after each test. */
	public static void stopLoadingImages() {
		waitForRequests();
		ImageLoader.getInstance().stop();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until every request of the app has answered (a screen may send several, in any order). */
	public static void waitForRequests() {
		waitFor("requests", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(YLRequest.class.getName() + "$"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Logs in through the server as LoginActivity does: the session cookie and the member are kept by LoginKeeper. */
	public static MemberBean loginAs(String phone, String password) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JSONObject answer = post(activity, "/userApp/user_login", "username", phone, "password", password);
		try {
			MemberBean member = new Gson().fromJson(answer.getJSONObject("result").toString(), MemberBean.class);
			LoginKeeper.setMember(member);
			LoginKeeper.getInstance().write();
			return member;
		} catch (Exception e) {
			throw new AssertionError("login " + phone + ": " + answer, e);
		}
	}

	/** Posts through the app's own YLRequest and returns the answer. */
	public static JSONObject post(Activity activity, String path, String... keyValues) {
		final String[] answer = new String[1];
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		new YLRequest(activity) {
			@Override
			public void onFinish(String doGet) {
				answer[0] = doGet;
			}
		}.postNoDialog(path, map);
		waitFor(path, () -> answer[0] != null);
		try {
			return new JSONObject(answer[0]);
		} catch (Exception e) {
			throw new AssertionError(path + " answered " + answer[0], e);
		}
	}
}
