/*
 * Tests the video download path: queueing lessons through VideoUtil, the DownLoadServer service
 * driven through its AIDL binder, splitting playlists into part rows, and the VideoDao and
 * VideoPartDao state queries. setUp resets the stub server and the databases, so every test starts
 * with no video rows. A queued lesson's row is polled for, since addVideo stores it away from the
 * calling thread. Downloaded files are checked byte for byte against a direct fetch from the
 * server. Recorder keeps copies of the beans the service reports, under a lock, because those
 * calls can come from other threads.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.download.M3U8Util;
import lu.jalvinor.phone.download.VideoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the download service through its own binder, the playlist parsing and the video database. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Application app;
	private VideoDao dao;
	private IDownLoadAidl binder;
	/**
	 * Copies of every bean passed to Recorder.updateUI; reads and writes synchronize on this list.
	 */
	private final List<VideoBean> reported = new ArrayList<VideoBean>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		app = RuntimeEnvironment.getApplication();
		// Clears the stored videos, parts and courses left by earlier tests.
		AppTestSupport.freshDatabases();
		dao = VideoDao.getInstance(app);
	}

	/**
	 * The course 1001 bean that queue and the VideoDao test pass to addVideo.
	 */
	static CourseBean course() {
		CourseBean c = new CourseBean();
		c.setCrs_code(1001);
		c.setCrs_name("Java 编程入门");
		c.setCover_img_url("/picture/course/1001.png");
		return c;
	}

	/** Queues a lesson of course 1001 as CacheVideoChooseActivity does (size from the info probe) and waits for its row. */
	private VideoBean queue(long secId, int order, String name, String url) {
		VideoBean b = new VideoBean();
		b.setSecId(secId);
		b.setSecOrder(order);
		b.setName(name);
		b.setUrl(url);
		// The size comes from a probe of the url, so the first test can compare the bytes on disk
		// with it.
		b.setSize(new GetM3u8Info().getSize(url));
		VideoUtil.getInstance(app).addVideo(course(), b);
		long end = System.currentTimeMillis() + 10000;
		while (dao.getVideo(secId, order) == null && System.currentTimeMillis() < end) Thread.yield();
		return dao.getVideo(secId, order);
	}

	/** Creates the service (it is not running: the queueing broadcasts found no one) and binds as DownLoadVideoActivity does. */
	private void bind(DACallback callback) throws Exception {
		// The service is only created, never started; onBind is then called on it directly.
		DownLoadServer service = Robolectric.buildService(DownLoadServer.class).create().get();
		// asInterface on a binder from the same process returns the stub itself, so calls run
		// in-process without marshalling.
		binder = IDownLoadAidl.Stub.asInterface(service.onBind(new Intent(app, DownLoadServer.class)));
		binder.registerCallback(callback);
	}

	private class Recorder extends DACallback.Stub {
		public VideoBean getNextDownLoad() {
			// Offers no next lesson to the service.
			return null;
		}

		public void updateUI(VideoBean bean) {
			synchronized (reported) {
				// A copy is kept because the service may keep changing the bean it passed.
				reported.add(bean.copy());
			}
		}
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns end of stream, -1.
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void aQueuedLessonDownloadsThroughTheBinderIntoTheAppStorageAndEndsFinished() throws Exception {
		// A playlist lesson, split into segment parts.
		VideoBean queued = queue(1012, 0, "1.3 第一个程序", "v_java_hello");
		assertEquals(VideoDao.VideoStatus.WAIT, queued.getStatus());
		// a segment was partly fetched before (as a stopped download leaves it): it is fetched again from its start
		VideoPartDao.getInstance(app).setValue(VideoPartDao.FINISH, 1012, 0, 0, "100");
		bind(new Recorder());
		// The binder reports loading as soon as changeDownload returns.
		binder.changeDownload(queued);
		assertTrue(binder.isLoading());
		waitFor("lesson finished", () -> dao.isDownLoad(1012, 0));

		List<VideoPartBean> parts = VideoPartDao.getInstance(app).getVideo(1012, 0);
		// This playlist has 6 segments, one part row each.
		assertEquals(6, parts.size());
		String courseDir = CourseDao.getInstance(app).getCacheCourse(1001).getPath();
		// The course cache folder lies under the app's download root.
		assertTrue(courseDir.startsWith(FileUtils.rootPath.getPath()));
		long total = 0;
		for (VideoPartBean p : parts) {
			assertTrue(p.getPath().startsWith(courseDir));
			byte[] onDisk = Files.readAllBytes(new File(p.getPath()).toPath());
			// The url is the failure message, so a mismatch names the segment.
			assertArrayEquals(p.getUrl(), fetch(p.getUrl()), onDisk);
			total += onDisk.length;
		}
		// The sum of all parts equals the probed size, so the earlier 100 bytes were not counted
		// twice.
		assertEquals(queued.getSize(), total);
		assertEquals(total, dao.getVideo(1012, 0).getFinish());
		waitFor("the service idles", () -> !binder.isLoading());
		synchronized (reported) {
			// The last state reported to the callback is FINISH.
			assertEquals(VideoDao.VideoStatus.FINISH, reported.get(reported.size() - 1).getStatus());
		}
	}

	@Test
	public void aStopRequestStopsTheDownloadAndChangeDownloadResumesItWhereItStopped() throws Exception {
		// A single-file mp4 lesson, stored as one part.
		VideoBean queued = queue(1011, 0, "1.1 课程介绍", "/video/mp4/java_intro.mp4");
		final CountDownLatch started = new CountDownLatch(1), stopped = new CountDownLatch(1);
		bind(new Recorder() {
			@Override
			public void updateUI(VideoBean bean) {
				if (bean.getFinish() <= 0) return; // a state change, on the caller's thread
				// The first report with bytes releases the test thread and then holds the download
				// thread, so the stop lands mid-file.
				started.countDown();
				try {
					stopped.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		binder.changeDownload(queued);
		assertTrue(started.await(10, TimeUnit.SECONDS));
		VideoBean loading = dao.getVideo(1011, 0);
		assertEquals(VideoDao.VideoStatus.DOWNLOADING, loading.getStatus());
		// stopDownload returns true and loading ends before the held thread is released.
		assertTrue(binder.stopDownload(loading));
		assertFalse(binder.isLoading());
		stopped.countDown();
		// Gives the released download thread time to wind down before its progress is read.
		Thread.sleep(500);
		long part = dao.getVideoFinishSize(1011, 0);
		// The stored progress lies strictly between nothing and the bound the test uses for the
		// whole file.
		assertTrue(part > 0 && part < 92160);
		assertFalse(dao.isDownLoad(1011, 0));

		// A non-blocking callback, so the resumed download can run to the end.
		binder.registerCallback(new Recorder());
		// Resumes from the row as stored, with its partial progress.
		binder.changeDownload(dao.getVideo(1011, 0));
		waitFor("lesson finished", () -> dao.isDownLoad(1011, 0));
		String path = VideoPartDao.getInstance(app).getVideo(1011, 0).get(0).getPath();
		// The resumed file matches the server's file as a whole.
		assertArrayEquals(fetch("http://127.0.0.1/video/mp4/java_intro.mp4"), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void m3u8UtilKeepsSegmentsInOrderKeyAndIvAndWritesAPlayableLocalPlaylist() throws Exception {
		VideoBean v = queue(1021, 0, "2.1 变量与类型", "v_java_vars");
		// The raw playlist is fetched to check that the IV stored for the lesson appears in it.
		String playlist = new String(fetch("http://127.0.0.1/video/api/video_m3u8?modetype=1&vid=v_java_vars"), StandardCharsets.UTF_8);
		List<VideoPartBean> parts = VideoPartDao.getInstance(app).getVideo(1021, 0);
		assertEquals(8, parts.size());
		for (int i = 0; i < parts.size(); i++) {
			// Part order runs 0..7 and each part's url ends in its own index.
			assertEquals(i, parts.get(i).getM3u8Order());
			assertEquals("http://127.0.0.1/video/hls/v_java_vars/" + i + ".ts", parts.get(i).getUrl());
		}
		byte[] key = fetch("http://127.0.0.1/video/api/video_m3u8_encrypt_key?vid=v_java_vars");
		// The stored key is the Base64 form of the key bytes the server returns.
		assertArrayEquals(key, Base64.decode(v.getKey(), Base64.DEFAULT));
		assertTrue(v.getIv().matches("IV=0x[0-9a-f]{32}") && playlist.contains(v.getIv()));
		assertEquals(1, v.getType());

		String uri = new M3U8Util(app).getVideoURI(v);
		String local = new String(Files.readAllBytes(new File(uri.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
		// The local playlist separates lines with a carriage return.
		String[] lines = local.split("\r");
		assertTrue(lines[4], lines[4].matches("#EXT-X-KEY:METHOD=AES-128,URI=\"file://.+\"," + v.getIv()));
		// Pulls the key file path out of the quoted URI.
		File keyFile = new File(lines[4].replaceAll(".*URI=\"file://([^\"]+)\".*", "$1"));
		assertArrayEquals(key, Files.readAllBytes(keyFile.toPath()));
		List<String> segments = new ArrayList<String>();
		for (String line : lines) if (line.startsWith("file://") ) segments.add(line);
		assertEquals(8, segments.size());
		// The last segment line points at part 7's local file.
		assertEquals("file://" + parts.get(7).getPath(), segments.get(7));
		assertEquals("#EXT-X-ENDLIST", lines[lines.length - 1]);
	}

	@Test
	public void videoDaoStatesAndQueries() throws Exception {
		// Status 0 for this row; it is paused below.
		VideoBean a = mp4(1011, 0, 0);
		mp4(1012, 0, VideoDao.VideoStatus.DOWNLOADING);
		mp4(1021, 0, VideoDao.VideoStatus.FINISH);
		// A video with no part rows.
		VideoBean orphan = new VideoBean();
		orphan.setCourseId(1001);
		orphan.setSecId(1022);
		assertTrue(dao.insert(orphan));
		assertTrue(dao.isDownLoad(1021, 0));
		assertFalse(dao.isDownLoad(1011, 0));
		VideoPartDao parts = VideoPartDao.getInstance(app);
		parts.setValue(VideoPartDao.FINISH, 1011, 0, 0, "100");
		// The finish size is read from the part rows.
		assertEquals(100, dao.getVideoFinishSize(1011, 0));
		assertEquals(100, dao.getVideo(1011, 0).getFinish());
		// only waiting or downloading videos that have parts are handed out
		dao.setVideoStatus(VideoDao.VideoStatus.PAUSE, 1011, 0);
		// 1011 is paused, so 1012, downloading with a part, is handed out. The orphan has no parts
		// and is never handed out.
		assertEquals(1012, dao.getNoDownLoad().getSecId());
		dao.setVideoStatus(VideoDao.VideoStatus.PAUSE, 1012, 0);
		assertNull(dao.getNoDownLoad());

		dao.setVideoStatus(VideoDao.VideoStatus.DOWNLOADING, 1012, 0);
		// A static call: every row not FINISH ends PAUSE, including the orphan.
		VideoDao.pauseAllVideo();
		assertEquals(VideoDao.VideoStatus.PAUSE, dao.getVideo(1012, 0).getStatus());
		assertEquals(VideoDao.VideoStatus.PAUSE, dao.getVideo(1022, 0).getStatus());
		assertEquals(VideoDao.VideoStatus.FINISH, dao.getVideo(1021, 0).getStatus());
		// queueing a paused lesson again sets it waiting, without a second row
		VideoUtil.getInstance(app).addVideo(course(), a);
		assertEquals(VideoDao.VideoStatus.WAIT, dao.getVideo(1011, 0).getStatus());
		// Four rows: the three mp4 videos and the orphan.
		assertEquals(4, dao.getVideos(1001).size());
		assertEquals(4, CourseDao.getInstance(app).getVideoNumber(1001));
		// 3000 is three mp4 rows of size 1000; the orphan adds nothing.
		assertEquals(3000, CourseDao.getInstance(app).getVideoSize(1001));

		// Deleting a video also removes its part rows.
		assertTrue(dao.deleteVideo(a));
		assertNull(dao.getVideo(1011, 0));
		assertTrue(parts.getVideo(1011, 0).isEmpty());
		assertEquals(3, dao.getVideos(1001).size());
	}

	@Test
	public void aLessonWhoseFileTheServerLacksEndsInErrorNotFinished() throws Exception {
		// The server has no such file, so the download cannot succeed.
		VideoBean queued = queue(1013, 0, "1.4 练习", "/video/mp4/missing.mp4");
		bind(new Recorder());
		binder.changeDownload(queued);
		waitFor("the service idles", () -> !binder.isLoading());
		// The lesson ends in ERROR rather than FINISH.
		assertEquals(VideoDao.VideoStatus.ERROR, dao.getVideo(1013, 0).getStatus());
	}

	/** A stored mp4 video of course 1001 with one part, size 1000 (as VideoUtil stores it). */
	private VideoBean mp4(long secId, int order, int status) {
		VideoBean v = new VideoBean();
		v.setCourseId(1001);
		v.setSecId(secId);
		v.setSecOrder(order);
		v.setName("lesson " + secId);
		v.setUrl("/video/mp4/l" + secId + ".mp4");
		v.setSize(1000);
		v.setStatus(status);
		VideoPartBean p = new VideoPartBean();
		p.setSecId(secId);
		p.setSecOrder(order);
		p.setUrl(v.getUrl());
		// The part's path lies in the app's cache folder; no file is written there.
		p.setPath(new File(app.getCacheDir(), "l" + secId).getPath());
		// The video row and its part are inserted together.
		assertTrue(dao.insert(v, Arrays.asList(p)));
		return v;
	}
}
