/*
 * Singleton that queues videos for caching and deletes them again. addVideo makes sure a course
 * cache record with its own directory exists, then insertToDB either resets a known video to WAIT,
 * stores an MP4 as a single part, or hands any other URL to M3U8Util, which stores and announces
 * it on its own thread. An AUTO_DOWNLOAD broadcast is sent only when insertToDB reports the video
 * as queued. Deletion removes the part files first, while their paths can still be read from the
 * database, and then the video records.
 */
package lu.jalvinor.phone.download;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoDao.VideoStatus;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.util.Encrypt;

public class VideoUtil {
	private static VideoUtil videoUtil = null;
	private Context context = null;

	private VideoUtil(Context context) {
		this.context = context;
	}

	/**
	 * The context of the first caller is kept for all later calls.
	 */
	public static VideoUtil getInstance(Context context) {
		if (videoUtil == null) {
			synchronized (VideoUtil.class) {
				if (videoUtil == null) {
					videoUtil = new VideoUtil(context);
				}
			}
		}
		return videoUtil;
	}

	private boolean isMP4(String url) {
		Pattern pattern = Pattern.compile("([^\\s]+(\\.(?i)(mp4|MP4))$)");
		Matcher matcher = pattern.matcher(url.toLowerCase());
		return matcher.matches();
	}

	/**
	 * add videos into DB
	 * 
	 * @param courseBean 
	 * @param videoBeans
	 */
	public void addVideos(CourseBean courseBean, List<VideoBean> videoBeans){
		for(VideoBean b:videoBeans){
			addVideo(courseBean,b);
		}
	}
	
	/**
	 * add video into DB
	 * 
	 * @param courseBean
	 * @param videoBean
	 */
	public void addVideo(CourseBean courseBean, VideoBean videoBean) {
		CourseDao courseDao = CourseDao.getInstance(context);
		CacheCourseBean cBean = courseDao.getCacheCourse(courseBean.getCrs_code());
		// Check, lock, check again, so two threads adding videos of one new course create only one
		// course record.
		if (cBean == null) {
			synchronized (VideoUtil.class) {
				cBean = courseDao.getCacheCourse(courseBean.getCrs_code());
				if (cBean == null) {
					cBean = new CacheCourseBean();
					cBean.setId(courseBean.getCrs_code());
					cBean.setName(courseBean.getCrs_name());
					cBean.setPath(FileUtils.getPath(Encrypt.md5(courseBean.getCrs_name())));
					cBean.setImage(Constant.MEDIA_URL + courseBean.getCover_img_url());
					courseDao.insert(cBean);
				}
			}
		}
		// Set before insertToDB because M3U8Util reads the course id to find the course directory.
		videoBean.setCourseId(courseBean.getCrs_code());

		if (insertToDB(cBean.getPath(), videoBean)) {
			Intent intent = new Intent("lu.jalvinor.phone.AUTO_DOWNLOAD");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * 
	 * @param path
	 * @param bean
	 */
	private boolean insertToDB(String path, VideoBean bean) {
		// Stays true for an existing video, so the broadcast fires even when its status is left
		// unchanged.
		boolean isAdd = true;

		VideoDao dao = VideoDao.getInstance(context);
		VideoBean dbBean = dao.getVideo(bean.getSecId(), bean.getSecOrder());
		if (dbBean != null) {
			if (dbBean.getStatus() == VideoStatus.PAUSE || dbBean.getStatus() == VideoStatus.ERROR)
				dao.setVideoStatus(VideoStatus.WAIT, bean.getSecId(), bean.getSecOrder());
		} else if (isMP4(bean.getUrl())) {
			// Type 0 marks an MP4 stored as one part, type 1 an HLS video.
			bean.setType(0);
			VideoPartBean b = new VideoPartBean();
			b.setSecId(bean.getSecId());
			b.setSecOrder(bean.getSecOrder());
			b.setUrl(bean.getUrl());
			b.setPath(FileUtils.getPath(path, Encrypt.md5(bean.getName())) + "/" + Encrypt.md5(bean.getUrl()));

			List<VideoPartBean> beans = new ArrayList<VideoPartBean>();
			beans.add(b);

			isAdd = dao.insert(bean, beans);

		} else {
			bean.setType(1);
			new M3U8Util(context).getFiles(bean);
			// False because M3U8Util inserts and broadcasts by itself once its thread finishes.
			isAdd = false;
		}

		return isAdd;
	}

	/**
	 * delete videos from DB and SD card
	 * 
	 * @param bean
	 */
	public boolean deleteVideos(VideoBean bean) {
		if (bean == null)
			return false;

		// Files go first, since deleteFiles looks up the part paths in the database.
		deleteFiles(bean);

		VideoDao.getInstance(context).deleteVideo(bean);

		return true;
	}

	/**
	 * delete files from SD card
	 * 
	 * @param bean
	 */
	private void deleteFiles(VideoBean bean) {
		List<VideoPartBean> pBeans = VideoPartDao.getInstance(context).getVideo(bean.getSecId(), bean.getSecOrder());

		for (VideoPartBean b : pBeans) {
			File file = new File(b.getPath());
			// Only the part files are removed, not their directories; a failed delete is retried
			// at exit.
			if (!file.delete()) {
				file.deleteOnExit();
			}
		}
	}
}
