/*
 * A plain holder for the application a student sends to a tutor. Every field has a getter and a
 * setter that neither check nor convert, so whatever the caller sets is what gets serialised,
 * nulls and zeros included. The fields are package-private, so classes in this package can also
 * write them directly without going through the setters.
 */
package lu.jalvinor.phone.bean;

import java.util.List;

/**
 * The student's application to a tutor, sent to /tutor/setUserProfile. Written with fastjson
 * through the getters, so the getter names are the wire keys. sex: 0 male, 1 female, 2 unset.
 */
public class ApplyMessageBean {
    /**
     * The tutor being applied to; an unset bean carries 0.
     */
    int tutorId;
    String avatar_url;
    String name;
    /**
     * Uses the 0/1/2 coding from the class comment, and nothing here rejects other values.
     */
    int sex;
    /**
     * A date split into three ints. Any part left unset is 0, and no range check is made.
     */
    int year;
    int month;
    int day;
    String school;
    String major;
    /**
     * School year as a number; 0 when never set.
     */
    int school_year;
    String phone;
    String introduction;
    /**
     * The education level chosen from a dictionary, sent as its id; 0 when never set.
     */
    int edu_dict_id;
    /**
     * Practice entries go out nested in the same request, and by PracticeBean an entry with id 0
     * is a new one. This is null when never set. The setter keeps the caller's list rather than a
     * copy, so later changes to that list show up here.
     */
    List<PracticeBean> practiceLists;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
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

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public int getSchool_year() {
        return school_year;
    }

    public void setSchool_year(int school_year) {
        this.school_year = school_year;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getEdu_dict_id() {
        return edu_dict_id;
    }

    public void setEdu_dict_id(int edu_dict_id) {
        this.edu_dict_id = edu_dict_id;
    }

    public List<PracticeBean> getPracticeLists() {
        return practiceLists;
    }

    public void setPracticeLists(List<PracticeBean> practiceLists) {
        this.practiceLists = practiceLists;
    }
}
