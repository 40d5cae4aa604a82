package lu.jalvinor.phone.bean;

/**
 * One of the student's applications to a tutor (Gson, /apply/list).
 */
public class MyApplyBean {
    int status;
    String content;
    String applyTime;
    int tutorId;
    int applyId;

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public int getTutorId() {
        return tutorId;
    }

    public int getApplyId() {
        return applyId;
    }
}
