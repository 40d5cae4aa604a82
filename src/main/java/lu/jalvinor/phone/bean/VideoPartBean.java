package lu.jalvinor.phone.bean;

/**
 * One download part of a video: the whole file for an mp4, one .ts segment for an m3u8.
 * Stored in video.db/video_part by VideoPartDao; status 3 = done, 2 = failed or paused.
 */
public class VideoPartBean {
    long secId;
    int secOrder;
    int m3u8Order;
    String url;
    String path;
    /**
     * Total bytes of the part, -1 while unknown.
     */
    long size;
    /**
     * Bytes already on disk.
     */
    long finish;
    int status;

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

    public int getM3u8Order() {
        return m3u8Order;
    }

    public void setM3u8Order(int m3u8Order) {
        this.m3u8Order = m3u8Order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
