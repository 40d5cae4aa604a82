/*
 * The read-only result of parsing a student list. Gson fills the fields by name and the class
 * offers only getters, so an entry stays as it was parsed.
 */
package lu.jalvinor.phone.bean;

/**
 * A student of the current tutor (Gson, /tutorTeacher/myStudents). gender: 0 male, 1 female.
 */
public class MyStudentsBean {
    int apply_id;
    String start_time;
    String name;
    int gender;
    /**
     * Age is kept as text, not a number, and is shown as the server sent it.
     */
    String age;
    String edu;
    String school;
    String major;
    String end_time;
    String cycle;

    public int getApply_id() {
        return apply_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getEdu() {
        return edu;
    }

    public String getSchool() {
        return school;
    }

    public String getMajor() {
        return major;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCycle() {
        return cycle;
    }
}
