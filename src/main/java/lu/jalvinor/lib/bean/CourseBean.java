/*
 * Holds one course record as plain mutable fields with getters and setters. It implements
 * Serializable so instances can be written to streams or passed where serialization is required.
 * Every field except the course code is kept as text, so callers convert values such as the lesson
 * total themselves.
 */
package lu.jalvinor.lib.bean;

import java.io.Serializable;

public class CourseBean implements Serializable {
    String cover_img_url;
    String network;
    /**
     * The only numeric field. As a primitive long it reads 0 until set, while the String fields
     * start as null.
     */
    long crs_code;
    String crs_name;
    String isJoin;
    String number;
    String total_lesson;

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public long getCrs_code() {
        return crs_code;
    }

    public void setCrs_code(long crs_code) {
        this.crs_code = crs_code;
    }

    public String getCrs_name() {
        return crs_name;
    }

    public void setCrs_name(String crs_name) {
        this.crs_name = crs_name;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTotal_lesson() {
        return total_lesson;
    }

    public void setTotal_lesson(String total_lesson) {
        this.total_lesson = total_lesson;
    }

    @Override
    public String toString() {
        // Prints every field wrapped in single quotes, including the numeric code, and shows unset
        // String fields as null.
        return "AllClassListBean{" +
                "cover_img_url='" + cover_img_url + '\'' +
                ", network='" + network + '\'' +
                ", crs_code='" + crs_code + '\'' +
                ", crs_name='" + crs_name + '\'' +
                ", isJoin='" + isJoin + '\'' +
                ", number='" + number + '\'' +
                ", total_lesson='" + total_lesson + '\'' +
                '}';
    }
}
