package lu.jalvinor.phone.bean;

/**
 * An education level (dictionary entry): Gson from /apply/edulist, or by hand from /personal/get.
 */
public class EduBean {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
