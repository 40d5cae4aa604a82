// Stand-in for the app's backend server (API under /yunlu-app and its image/video hosts):
// a plain JDK HTTP server on 127.0.0.1:8090 over the in-memory Store. Not the real server.
package lu.jalvinor.stubserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL layout (the same handlers answer on http://127.0.0.1:8090, with or without a leading
 * /yunlu-app, and on http://127.0.0.1 port 80 when that port can be bound):
 * <ul>
 * <li>API: POST /yunlu-app/{userApp,course,tutor,...}/... (form or multipart), answers {code,msg,result}</li>
 * <li>images: /picture/**.png (generated), uploads: /upload/{avatar,card}/N.jpg|png</li>
 * <li>HLS: /video/api/video_m3u8?modetype=M&amp;vid=V, /video/api/video_m3u8_encrypt_key?vid=V,
 * /video/hls/V/N.ts, size probe /video/api/video_info?vid=V</li>
 * <li>mp4: the component url itself, e.g. /video/mp4/java_intro.mp4 (Range supported)</li>
 * </ul>
 */
public class StubServer {
	public static final int PORT = 8090;
	public static final String ROOT = "http://127.0.0.1:" + PORT;

	static final Set<String> API_GROUPS = new HashSet<String>(Arrays.asList("userApp", "thirdController", "feedback",
			"course", "career", "region", "tutor", "apply", "personal", "tutorTeacher", "pay"));

	static final String RUNNING = "stubserver.running";
	static HttpServer server, mediaServer;
	static ExecutorService pool;
	static volatile Store store;
	static volatile String mediaHost = ROOT;
	static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	/** Starts the server on 127.0.0.1:8090 (and, for playlist URLs without a port, on port 80); idempotent. */
	public static synchronized void start() {
		if (server != null) return;
		// Robolectric loads this class once per sandbox: a server of another sandbox holds the port, stop it
		Object other = System.getProperties().get(RUNNING);
		if (other instanceof AutoCloseable) {
			try {
				((AutoCloseable) other).close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		if (store == null) reset();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot bind 127.0.0.1:" + PORT, e);
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(pool);
		server.start();
		System.getProperties().put(RUNNING, (AutoCloseable) StubServer::stop);
		int mediaPort = Integer.getInteger("stubserver.mediaPort", 80);
		mediaHost = ROOT;
		if (mediaPort > 0 && mediaPort != PORT) {
			try {
				mediaServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mediaPort), 50);
				mediaServer.createContext("/", StubServer::handle);
				mediaServer.setExecutor(pool);
				mediaServer.start();
				mediaHost = "http://127.0.0.1" + (mediaPort == 80 ? "" : ":" + mediaPort);
			} catch (IOException e) {
				mediaServer = null;
				System.out.println("[stub-server] port " + mediaPort + " unavailable (" + e.getMessage()
						+ "): playlists name " + ROOT + ", which the app's M3U8Util cannot match, so HLS downloads find no segments");
			}
		}
		System.out.println("[stub-server] listening on " + ROOT + " (API " + ROOT + "/yunlu-app), playlist media host " + mediaHost);
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		if (mediaServer != null) mediaServer.stop(0);
		if (pool != null) pool.shutdownNow();
		server = mediaServer = null;
		System.getProperties().remove(RUNNING);
		pool = null;
	}

	/** Reloads the store from the seed: sessions, SMS codes, uploads and every change are dropped. */
	public static synchronized void reset() {
		store = new Store(readSeed());
	}

	/** The last SMS code the server made for this phone (it is also printed to stdout). */
	public static String lastSmsCode(String phone) {
		return store == null ? null : store.lastSmsCode(phone);
	}

	/** The host (no port when port 80 is served) that playlists put in front of key and segment paths. */
	public static String mediaHost() {
		return mediaHost;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
		Thread.currentThread().join();
	}

	/** seed.json: -Dstubserver.seed=FILE, else the class path, else stubs/server/... under the working directory. */
	static String readSeed() {
		try {
			String prop = System.getProperty("stubserver.seed");
			if (prop != null) return new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
			InputStream in = StubServer.class.getResourceAsStream("seed.json");
			if (in != null) {
				try {
					return new String(readAll(in), StandardCharsets.UTF_8);
				} finally {
					in.close();
				}
			}
			File f = new File("stubs/server/lu/jalvinor/stubserver/seed.json");
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: seed.json not found", e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/yunlu-app/")) path = path.substring("/yunlu-app".length());
			Store.Req r = new Store.Req();
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			String[] parts = path.split("/");
			if (parts.length > 2 && API_GROUPS.contains(parts[1])) api(ex, path, r);
			else media(ex, path, r);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void api(HttpExchange ex, String path, Store.Req r) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, type, r);
		else parseForm(new String(body, StandardCharsets.UTF_8), r.p);
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String c : cookies)
				for (String kv : c.split(";"))
					if (kv.trim().startsWith("JSESSIONID=")) r.sid = kv.trim().substring("JSESSIONID=".length());
		Object answer = store.api(path, r);
		if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSid + "; Path=/");
		if (answer == null) answer = Store.fail(404, "没有这个接口: " + path);
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(answer);
		send(ex, answer instanceof Map && Integer.valueOf(404).equals(((Map<?, ?>) answer).get("code")) ? 404 : 200,
				"application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static final Pattern SEGMENT = Pattern.compile("/video/hls/([\\w.\\-]+)/(\\d+)\\.ts");

	static void media(HttpExchange ex, String path, Store.Req r) throws IOException {
		readAll(ex.getRequestBody());
		Store s = store;
		String vid = r.s("vid");
		Store.Component hls = vid.isEmpty() || Store.isMp4(vid) ? null : s.component(vid);
		Matcher m = SEGMENT.matcher(path);
		if (path.startsWith("/picture/") && path.endsWith(".png")) {
			byte[] png = images.get(path);
			if (png == null) images.put(path, png = Media.png(path));
			sendBytes(ex, "image/png", png);
		} else if (path.startsWith("/upload/")) {
			Store.Upload u = s.upload(path);
			if (u == null) notFound(ex);
			else sendBytes(ex, u.type, u.data);
		} else if (path.equals("/video/api/video_info")) {
			String json = hls == null ? "{\"result\":0,\"data\":{}}" : Media.info(hls.duration);
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/video/api/video_m3u8") && hls != null) {
			byte[] text = Media.playlist(mediaHost, vid, hls.duration).getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/vnd.apple.mpegurl", text);
		} else if (path.equals("/video/api/video_m3u8_encrypt_key") && hls != null) {
			sendBytes(ex, "application/octet-stream", Media.key(vid));
		} else if (m.matches()) {
			Store.Component c = s.component(m.group(1));
			int n = Integer.parseInt(m.group(2));
			if (c == null || Store.isMp4(c.url) || n >= Media.segments(c.duration)) notFound(ex);
			else sendBytes(ex, "video/mp2t", Media.segment(c.url, n));
		} else if (Store.isMp4(path) && s.component(path) != null) {
			sendBytes(ex, "video/mp4", Media.mp4(path, s.component(path).duration));
		} else {
			notFound(ex);
		}
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Whole body with Content-Length, or one "Range: bytes=a-[b]" part with 206. */
	static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** application/x-www-form-urlencoded, UTF-8; a bare key counts as an empty value. */
	static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/** multipart/form-data: text parts become parameters, parts with a filename become uploads. */
	static void parseMultipart(byte[] body, String contentType, Store.Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd >= 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
				if (n.find()) {
					if (f.find()) {
						Store.Upload u = new Store.Upload();
						u.data = content;
						boolean png = content.length > 1 && content[0] == (byte) 0x89 && content[1] == 'P'
								|| f.group(1).toLowerCase().endsWith(".png");
						u.type = png ? "image/png" : "image/jpeg";
						r.files.put(n.group(1), u);
					} else {
						r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
