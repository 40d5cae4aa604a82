package lu.jalvinor.phone.bean;

/**
 * A student's comment on a tutor (Gson, /tutor/cmtlist).
 */
public class GetCommentBean {
    /**
     * Relative path on the server, starting with "/".
     */
    String avatar;
    String commentTime;
    String name;
    String content;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
