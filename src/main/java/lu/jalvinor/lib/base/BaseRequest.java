/*
 * Sends HTTP requests with a new Apache client per call. postJson posts to the API under
 * Constant.BASE_URL, carrying and refreshing the session cookie kept by LoginKeeper. The private
 * get fetches raw bytes for video info and m3u8 lists under Constant.MEDIA_URL, or for a key at a
 * given URL. Failures do not throw: postJson returns an empty string, get returns null, and the
 * two m3u8 text methods turn null into an empty string.
 */
package lu.jalvinor.lib.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.util.Constant;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求: 接口地址为 Constant.BASE_URL + 路径, 会话Cookie由 LoginKeeper 保存. 失败时返回 ""
 */
public class BaseRequest {

	private static final BaseRequest instance = new BaseRequest();

	private BaseRequest() {
	}

	public static BaseRequest getInstance() {
		return instance;
	}

	/**
	 * POST entity 到 BASE_URL + url, 带上保存的Cookie, 收到新的会话Cookie时保存
	 */
	public String postJson(String url, HttpEntity entity, boolean isFile) {
		try {
			HttpPost post = new HttpPost(Constant.BASE_URL + url);
			post.setEntity(entity);
			// Uploads get a 60 s read timeout and other posts 15 s; the connect timeout is 10 s
			// for every client.
			DefaultHttpClient client = client(isFile ? 60000 : 15000);
			LoginKeeper keeper = LoginKeeper.getInstance();
			// When LoginKeeper has no instance, the request goes out without a cookie and no
			// cookie is saved afterwards.
			Cookie cookie = keeper == null ? null : keeper.getCookie();
			if (cookie != null) {
				client.getCookieStore().addCookie(cookie);
			}
			HttpResponse response = client.execute(post);
			// The body is read before the status check; any non-200 status then yields an empty
			// string, just like a network failure.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			if (keeper != null && response.getFirstHeader("Set-Cookie") != null) {
				List<Cookie> cookies = client.getCookieStore().getCookies();
				if (!cookies.isEmpty()) {
					synchronized (this) {
						// The last cookie in the store is taken as the session cookie; saving is
						// synchronized on the singleton so that parallel posts do not write it at
						// the same time.
						keeper.saveCookie(cookies.get(cookies.size() - 1));
					}
				}
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 视频信息(各清晰度的大小), url 为课程中的视频地址 */
	public String getM3U8Info(String url) {
		byte[] body = get(Constant.MEDIA_URL + "/video/api/video_info?vid=" + url);
		return body == null ? "" : new String(body);
	}

	/** 下载用的m3u8列表 */
	public String getM3U8(String url) {
		byte[] body = get(Constant.MEDIA_URL + "/video/api/video_m3u8?modetype=1&vid=" + url);
		return body == null ? "" : new String(body);
	}

	/** m3u8的解密key */
	public byte[] getM3U8Key(String keyUrl) {
		return get(keyUrl);
	}

	private byte[] get(String url) {
		HttpUriRequest request = new HttpGet(url);
		try {
			HttpResponse response = client(15000).execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private DefaultHttpClient client(int timeout) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		return client;
	}
}
