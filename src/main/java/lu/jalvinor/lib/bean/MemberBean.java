package lu.jalvinor.lib.bean;

/**
 * The signed-in user, read with Gson from the server's member JSON and kept as JSON in info.db
 * (key_member). All values are text; gender "0" male, "1" female; role "2" is a tutor.
 */
public class MemberBean {
    /**
     * Full URL once the screens have prefixed the server path.
     */
    String avatar_url;
    String nick_name;
    String introducation;
    String gender;
    String year;
    String month;
    String day;
    String phone;
    String email;
    String role;
    String tutor_id;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getIntroducation() {
        return introducation;
    }

    public String getGender() {
        return gender;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getTutor_id() {
        return tutor_id;
    }

    public void setTutor_id(String tutor_id) {
        this.tutor_id = tutor_id;
    }
}
