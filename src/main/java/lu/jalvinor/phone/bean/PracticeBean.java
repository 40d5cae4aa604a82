package lu.jalvinor.phone.bean;

/**
 * A research or practice entry. Read with Gson from /personal/praclist and written with fastjson,
 * which serialises through the getters. totalTime -1 means not entered; id 0 is a new entry.
 */
public class PracticeBean {
    int id;
    int totalTime;
    String name;
    String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
