package lu.jalvinor.phone.bean;

import java.io.Serializable;

/**
 * A course with downloaded videos (video.db/course_tab). num and size are not columns:
 * they are counted over the course's videos by the screens that list it.
 * Serializable because it travels in an Intent extra ("bean").
 */
public class CacheCourseBean implements Serializable {
    /**
     * The course code.
     */
    long id;
    String name;
    /**
     * Full URL of the cover.
     */
    String image;
    /**
     * Directory of the course's files.
     */
    String path;
    int num;
    long size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
