/*
 * Holds one recommended tutor card for display. Every field is a plain property with no logic, so
 * the code that fills the card decides which fields are set and leaves nulls or zeros in the rest.
 */
package lu.jalvinor.phone.bean;

import java.util.List;

/**
 * A recommended tutor card, filled by hand from /tutor/getRecommendTutors.
 * career_list holds up to three teaching ways and tch_way the joined career names, as the
 * fragment fills them.
 */
public class HotTeacherBean {
    /**
     * The tutor's id, kept apart from applyId; 0 if the filling code never sets it.
     */
    int tutor_id;
    /**
     * An application id carried beside the tutor id; 0 when not set.
     */
    int applyId;
    String name;
    String label;
    String title;
    String company;
    /**
     * Relative path on the server.
     */
    String recommend_pic;
    String recommend_words;
    /**
     * Stores the reference passed to the setter, not a copy. The class comment gives at most three
     * entries, but nothing here limits the size.
     */
    List<String> career_list;
    /**
     * A single display string built from the careers. It is kept separately from career_list, so
     * the two can disagree if only one of them is updated.
     */
    String tch_way;

    public int getTutor_id() {
        return tutor_id;
    }

    public void setTutor_id(int tutor_id) {
        this.tutor_id = tutor_id;
    }

    public int getApplyId() {
        return applyId;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getRecommend_words() {
        return recommend_words;
    }

    public void setRecommend_words(String recommend_words) {
        this.recommend_words = recommend_words;
    }

    public List<String> getCareer_list() {
        return career_list;
    }

    public void setCareer_list(List<String> career_list) {
        this.career_list = career_list;
    }

    public String getTch_way() {
        return tch_way;
    }

    public void setTch_way(String tch_way) {
        this.tch_way = tch_way;
    }
}
