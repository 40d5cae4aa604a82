/*
 * Holds the avatar_url, realName and shortComment strings of an oAuthUser object, with plain
 * accessors and a toString that prints all three.
 */
package lu.jalvinor.phone.bean;

/**
 * "oAuthUser": {
 * "avatar_url": "http://static.example/vsp/images/default-photo.png",
 * "realName": "未知(root)",
 * "shortComment": ""
 * }
 */
public class TeacherMessageBean {
    /**
     * The field names follow the JSON keys exactly, underscore included. Renaming them would break
     * any mapping that matches by field name.
     */
    String avatar_url;
    String realName;
    String shortComment;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getShortComment() {
        return shortComment;
    }

    public void setShortComment(String shortComment) {
        this.shortComment = shortComment;
    }

    @Override
    public String toString() {
        return "TeacherMessageBean{" +
                "avatar_url='" + avatar_url + '\'' +
                ", realName='" + realName + '\'' +
                ", shortComment='" + shortComment + '\'' +
                '}';
    }
}
