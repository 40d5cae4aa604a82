/*
 * Holds one dynamic entry shown during downloads: the int flags choose_if, show_if and
 * download_if, the number and title strings, a size text in much, and the ints p_max and
 * p_progress. It only stores values. The accessors read and write the fields with no checks, and
 * toString prints all eight fields.
 */
package lu.jalvinor.phone.bean;

/**
 * 下载的时候几个动态条目
 */
public class DownBean {

    /**
     * choose_if :0
     * show_if : 0
     * number : 1
     * title : java语言概述
     * much : 12.2M/103.5M
     * download_if :　0
     * p_max : 4
     * p_progress : 1
     */

    int choose_if;
    /**
     * The fields are package-private, so other code in lu.jalvinor.phone.bean can also use them
     * without going through the accessors.
     */
    int show_if;
    String number;
    String title;
    /**
     * Free text such as 12.2M/103.5M in the sample above; nothing here parses it.
     */
    String much;
    int download_if;
    /**
     * p_max and p_progress accept any int, and nothing keeps p_progress within 0..p_max.
     */
    int p_max;
    int p_progress;

    public int getChoose_if() {
        return choose_if;
    }

    public void setChoose_if(int choose_if) {
        this.choose_if = choose_if;
    }

    public int getShow_if() {
        return show_if;
    }

    public void setShow_if(int show_if) {
        this.show_if = show_if;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMuch() {
        return much;
    }

    public void setMuch(String much) {
        this.much = much;
    }

    public int getDownload_if() {
        return download_if;
    }

    public void setDownload_if(int download_if) {
        this.download_if = download_if;
    }

    public int getP_max() {
        return p_max;
    }

    public void setP_max(int p_max) {
        this.p_max = p_max;
    }

    public int getP_progress() {
        return p_progress;
    }

    public void setP_progress(int p_progress) {
        this.p_progress = p_progress;
    }

    @Override
    public String toString() {
        return "DownBean{" +
                "choose_if=" + choose_if +
                ", show_if=" + show_if +
                ", number='" + number + '\'' +
                ", title='" + title + '\'' +
                ", much='" + much + '\'' +
                ", download_if=" + download_if +
                ", p_max=" + p_max +
                ", p_progress=" + p_progress +
                '}';
    }
}
