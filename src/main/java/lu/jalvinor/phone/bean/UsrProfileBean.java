/*
 * A plain mutable holder. Each field has a matching getter and setter with no checks, so whatever
 * the caller sets, including nulls and zeros, is what gets written.
 */
package lu.jalvinor.phone.bean;

/**
 * The tutor's profile as sent to /personal/save. Written with fastjson, which reads the getters,
 * so the getter names are the wire keys. gender: 0 male, 1 female, 2 unset; schoolYear 0 = unset.
 */
public class UsrProfileBean {
    String avatarUrl;
    /**
     * A date held as three separate ints. Unset parts stay 0, and nothing checks the day against
     * the month.
     */
    int year;
    int month;
    int day;
    int gender;
    String schoolName;
    int schoolYear;
    /**
     * The getter getIntroducation supplies the key for this field, so renaming that method changes
     * what is sent.
     */
    String introducation;
    /**
     * The id of the chosen education level; 0 when never set.
     */
    int eduDictId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(int schoolYear) {
        this.schoolYear = schoolYear;
    }

    public String getIntroducation() {
        return introducation;
    }

    public void setIntroducation(String introducation) {
        this.introducation = introducation;
    }

    public int getEduDictId() {
        return eduDictId;
    }

    public void setEduDictId(int eduDictId) {
        this.eduDictId = eduDictId;
    }
}
