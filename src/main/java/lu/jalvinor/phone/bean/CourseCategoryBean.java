package lu.jalvinor.phone.bean;

/**
 * A course category (Gson, /course/course_category). cat_id 0 is the "all courses" entry.
 */
public class CourseCategoryBean {
    int cat_id;
    String cat_name;
    int courTotal;

    public int getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getCourTotal() {
        return courTotal;
    }

    public void setCourTotal(int courTotal) {
        this.courTotal = courTotal;
    }
}
