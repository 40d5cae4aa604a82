package lu.jalvinor.phone.bean;

/**
 * A tutor of the current student (Gson, /tutor/list). id is the tutor id.
 */
public class MyTeacherBean {
    int id;
    int applyId;
    String startTime;
    String name;
    String company;
    String title;
    String cycle;
    String endTime;
    /**
     * Relative path on the server.
     */
    String avatar_url;

    public int getId() {
        return id;
    }

    public int getApplyId() {
        return applyId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getCycle() {
        return cycle;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAvatar_url() {
        return avatar_url;
    }
}
