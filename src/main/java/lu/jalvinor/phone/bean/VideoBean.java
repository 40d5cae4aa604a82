package lu.jalvinor.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a course: a catalog component, a row of video.db/video, and what the download
 * service is handed through IDownLoadAidl. Parcelable (and deliberately not Serializable, which
 * would make putExtra ambiguous). finish is not a column: it is summed over the video's parts.
 * status: 0 wait, 1 downloading, 2 pause, 3 finish, 4 error. type: 0 mp4, 1 m3u8.
 */
public class VideoBean implements Parcelable {
    /**
     * Row id in video.db; 0 while the video is not stored.
     */
    long id;
    long courseId;
    long secId;
    int secOrder;
    String name;
    /**
     * Seconds; -1 when unknown.
     */
    long duration;
    long size;
    int count;
    String url;
    int type;
    /**
     * AES key of an m3u8 video, Base64.
     */
    String key;
    /**
     * Kept as the playlist's "IV=..." text.
     */
    String iv;
    int status;
    long finish;
    /**
     * The chapter (SectionBean.chpId) the video belongs to.
     */
    int sectionID;
    /**
     * Selection state in the lists, not stored.
     */
    boolean check;

    public VideoBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getSecId() {
        return secId;
    }

    public void setSecId(long secId) {
        this.secId = secId;
    }

    public int getSecOrder() {
        return secOrder;
    }

    public void setSecOrder(int secOrder) {
        this.secOrder = secOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public boolean isCheck() {
        return check;
    }

    public void setIsCheck(boolean check) {
        this.check = check;
    }

    /**
     * An independent plain VideoBean with every field, so the caller can change the copy.
     */
    public VideoBean copy() {
        VideoBean bean = new VideoBean();
        bean.id = id;
        bean.courseId = courseId;
        bean.secId = secId;
        bean.secOrder = secOrder;
        bean.name = name;
        bean.duration = duration;
        bean.size = size;
        bean.count = count;
        bean.url = url;
        bean.type = type;
        bean.key = key;
        bean.iv = iv;
        bean.status = status;
        bean.finish = finish;
        bean.sectionID = sectionID;
        bean.check = check;
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order.
        dest.writeLong(id);
        dest.writeLong(courseId);
        dest.writeLong(secId);
        dest.writeInt(secOrder);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(count);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(iv);
        dest.writeInt(status);
        dest.writeLong(finish);
        dest.writeInt(sectionID);
        dest.writeInt(check ? 1 : 0);
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            VideoBean bean = new VideoBean();
            bean.id = source.readLong();
            bean.courseId = source.readLong();
            bean.secId = source.readLong();
            bean.secOrder = source.readInt();
            bean.name = source.readString();
            bean.duration = source.readLong();
            bean.size = source.readLong();
            bean.count = source.readInt();
            bean.url = source.readString();
            bean.type = source.readInt();
            bean.key = source.readString();
            bean.iv = source.readString();
            bean.status = source.readInt();
            bean.finish = source.readLong();
            bean.sectionID = source.readInt();
            bean.check = source.readInt() != 0;
            return bean;
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
