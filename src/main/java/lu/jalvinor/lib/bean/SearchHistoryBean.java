package lu.jalvinor.lib.bean;

/**
 * One search term, kept as a Gson list in info.db (key_search_member).
 */
public class SearchHistoryBean {
    String course_name;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }
}
