package lu.jalvinor.phone.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.base.BaseRequest;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.util.Encrypt;

public class M3U8Util {
	private Context context;

	public M3U8Util(Context context) {
		this.context = context;
	}

	/**
	 * get file list from network to cache
	 * 
	 * @param bean
	 */
	public void getFiles(final VideoBean bean) {
		// All network and database work runs on a new thread, so getFiles returns at once and
		// callers learn of the result only through the broadcast.
		new Thread() {
			public void run() {
				List<VideoPartBean> beans = new ArrayList<VideoPartBean>();

				String result = BaseRequest.getInstance().getM3U8(bean.getUrl());
				Pattern pattern = Pattern.compile("http://[\\w|\\.|/|\\-|\\?|=|&]*ts");
				Matcher matcher = pattern.matcher(result);
				int m3u8Order = 0;
				while (matcher.find()) {
					String url = matcher.group();

					VideoPartBean b = new VideoPartBean();
					b.setSecId(bean.getSecId());
					b.setSecOrder(bean.getSecOrder());
					b.setUrl(url);
					// Numbers segments in the order they appear in the playlist: first match 0,
					// second 1, and so on.
					b.setM3u8Order(m3u8Order++);

					// Expects the course cache record to exist already (VideoUtil.addVideo creates
					// it first); each part path is course dir / md5 of video name / md5 of segment
					// URL.
					String coursePath = CourseDao.getInstance(context).getCacheCourse(bean.getCourseId()).getPath();
					b.setPath(FileUtils.getPath(coursePath, Encrypt.md5(bean.getName())) + "/" + Encrypt.md5(b.getUrl()));

					beans.add(b);
				}

				// If there are no segments, or the key URL, key bytes or IV cannot be found,
				// nothing is stored and no broadcast is sent.
				if (beans.size() >= 1) {
					pattern = Pattern.compile("http://[\\w|\\.|/|\\-|\\?|=|&]*video_m3u8_encrypt_key[\\w|\\.|/|\\-|\\?|=|&]*");
					matcher = pattern.matcher(result);
					if (matcher.find()) {
						String keyUrl = matcher.group();

						byte[] key = BaseRequest.getInstance().getM3U8Key(keyUrl);
						if (key != null) {
							// Key bytes are kept as Base64 text on the bean; getVideoURI decodes
							// them back to raw bytes.
							String keyStr = new String(Base64.encode(key, Base64.DEFAULT));
							bean.setKey(keyStr);

							// Takes "IV=" plus exactly 34 characters, the HLS form 0x followed by
							// 32 hex digits; the whole match, prefix included, is stored so it can
							// be appended to the key line as is.
							pattern = Pattern.compile("IV=[\\w|\\.|/|\\-|\\?|=|&]{34}");
							matcher = pattern.matcher(result);
							if (matcher.find()) {
								String iv = matcher.group();
								bean.setIv(iv);
								bean.setSize(new GetM3u8Info().getSize(bean.getUrl()));
								
								// The video and its parts are inserted before the broadcast so the
								// receiver can find them.
								VideoDao.getInstance(context).insert(bean,beans);
								
								Intent intent = new Intent("lu.jalvinor.phone.AUTO_DOWNLOAD");
								intent.putExtra("bean", bean);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}
						}
					}

				}
			}
		}.start();
	}

	/**
	 * generate m3u8 files and get url for playing
	 * 
	 * @param bean
	 * @return the local playlist url, or null if a file could not be written
	 */
	public String getVideoURI(VideoBean bean) {
		String url = null;

		// The key file has a fixed name, so each call overwrites the previous video's key; if an
		// existing file cannot be deleted, null is returned.
		File keyFile = new File(context.getCacheDir(), "FGHJKLERTYU");
		if (!keyFile.exists() || keyFile.delete()) {
			OutputStream writer = null;
			try {
				writer = new FileOutputStream(keyFile);
				// Needs a non-null key, which only a completed getFiles sets.
				writer.write(Base64.decode(bean.getKey().getBytes(), Base64.DEFAULT));
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return url;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return url;
		}

		VideoDao.getInstance(context);
		VideoPartDao partDao = VideoPartDao.getInstance(context);
		StringBuilder urlSB = new StringBuilder();
		urlSB.append("#EXTM3U").append("\r");
		urlSB.append("#EXT-X-TARGETDURATION:10").append("\r");
		urlSB.append("#EXT-X-VERSION:3").append("\r");
		urlSB.append("#EXT-X-MEDIA-SEQUENCE:0").append("\r");
		urlSB.append("#EXT-X-KEY:METHOD=AES-128,URI=").append("\"file://").append(keyFile.getPath()).append("\",");
		urlSB.append(bean.getIv()).append("\r");
		urlSB.append("#EXT-X-DISCONTINUITY").append("\r");
		List<VideoPartBean> videoBeans = partDao.getVideo(bean.getSecId(), bean.getSecOrder());
		for (VideoPartBean b : videoBeans) {
			// Every segment is given a fixed 10-second duration, matching the target duration
			// above.
			urlSB.append("#EXTINF:10,").append("\r");
			urlSB.append("file://").append(b.getPath()).append("\r");
		}
		urlSB.append("#EXT-X-ENDLIST").append("\r");

		File file = new File(context.getCacheDir(), "GWYUGDUW");
		if (!file.exists() || file.delete()) {
			OutputStream writer = null;
			try {
				writer = new FileOutputStream(file);
				writer.write(urlSB.toString().getBytes());
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return url;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The URL is set only after the playlist was written; if the old file could not be
			// deleted it stays null.
			url = "file://" + file.getPath();
		}
		return url;
	}
}
