package lu.jalvinor.phone.bean;

/**
 * A collected course, filled by hand from /course/my_course. present is the learnt percentage
 * as text; chapter and section name where the learner stopped.
 */
public class MyClassBean {
    String crs_code;
    String crs_name;
    String cover_img_url;
    String present;
    String chapter;
    String section;

    public String getCrs_code() {
        return crs_code;
    }

    public void setCrs_code(String crs_code) {
        this.crs_code = crs_code;
    }

    public String getCrs_name() {
        return crs_name;
    }

    public void setCrs_name(String crs_name) {
        this.crs_name = crs_name;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
