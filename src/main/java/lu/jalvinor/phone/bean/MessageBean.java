package lu.jalvinor.phone.bean;

/**
 * An inbox message (Gson, /personal/msglist). For type 1 the content is
 * "name gender age edu school major", separated by spaces.
 */
public class MessageBean {
    int type;
    int applyId;
    int tutor_id;
    String content;
    String msgTime;

    public int getType() {
        return type;
    }

    public int getApplyId() {
        return applyId;
    }

    public int getTutor_id() {
        return tutor_id;
    }

    public String getContent() {
        return content;
    }

    public String getMsgTime() {
        return msgTime;
    }
}
