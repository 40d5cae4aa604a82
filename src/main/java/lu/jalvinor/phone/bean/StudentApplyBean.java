/*
 * Gson fills the fields by name and the class exposes only getters, so each entry stays as it was
 * parsed.
 */
package lu.jalvinor.phone.bean;

/**
 * An application shown to the tutor (Gson, a result.resultList like MyStudentsBean).
 * gender: 0 male, 1 female.
 */
public class StudentApplyBean {
    int apply_id;
    /**
     * A plain int whose values are not interpreted in this class; Gson leaves it 0 when the key is
     * missing.
     */
    int status;
    String apply_time;
    String name;
    int gender;
    String age;
    String edu;
    String school;
    String major;

    public int getApply_id() {
        return apply_id;
    }

    public int getStatus() {
        return status;
    }

    public String getApply_time() {
        return apply_time;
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
}
