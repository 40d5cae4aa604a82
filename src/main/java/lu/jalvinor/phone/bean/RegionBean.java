package lu.jalvinor.phone.bean;

import java.io.Serializable;

/**
 * An id/name tag: a career category or direction. Serializable because lists of it travel
 * in Intent extras.
 */
public class RegionBean implements Serializable {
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
