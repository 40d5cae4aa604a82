package lu.jalvinor.lib.bean;

import java.util.List;

/**
 * The video info that BaseRequest.getM3U8Info returns in data.videoinfo (Gson): one entry per
 * mode of the video.
 */
public class VideoInfoBean {
    List<VideoBean> videos;

    public List<VideoBean> getVideos() {
        return videos;
    }

    /**
     * One mode of the video. modetype 1 is the m3u8 mode; segsize is its size in bytes.
     */
    public static class VideoBean {
        int modetype;
        long segsize;

        public int getModetype() {
            return modetype;
        }

        public long getSegsize() {
            return segsize;
        }
    }
}
