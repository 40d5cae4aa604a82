package lu.jalvinor.phone.bean;

/**
 * A comment the student posts to /tutor/comment. Written with fastjson through the getters;
 * isAnonymous is an int (1 = anonymous) so that its key stays "isAnonymous".
 */
public class CommentBean {
    int level;
    int isAnonymous;
    String content;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
