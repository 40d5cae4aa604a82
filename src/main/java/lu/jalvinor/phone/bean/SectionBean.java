/*
 * Carries a chapter's id, name and sort index, and implements Parcelable so the object can travel
 * in a Bundle or Intent. writeToParcel writes an int, a String and a long in that order. CREATOR
 * reads them back in the same order through the setters.
 */
package lu.jalvinor.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionBean implements Parcelable {
    private int chpId;
    private String chpName;
    private long chpSortIndex;

    public int getChpId() {
        return chpId;
    }

    public void setChpId(int chpId) {
        this.chpId = chpId;
    }

    public String getChpName() {
        return chpName;
    }

    public void setChpName(String chpName) {
        this.chpName = chpName;
    }

    public long getChpSortIndex() {
        return chpSortIndex;
    }

    public void setChpSortIndex(long chpSortIndex) {
        this.chpSortIndex = chpSortIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chpId);
        dest.writeString(chpName);
        // The read order in createFromParcel must match this write order exactly, or the fields
        // come back shifted.
        dest.writeLong(chpSortIndex );
    }

    /**
     * Android finds the unparceler through this public static field named CREATOR.
     */
    public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
        @Override
        public SectionBean createFromParcel(Parcel source) {
            SectionBean bean = new SectionBean();
            bean.setChpId(source.readInt());
            bean.setChpName(source.readString());
            bean.setChpSortIndex(source.readLong());
            return bean;
        }

        @Override
        public SectionBean[] newArray(int size) {
            return new SectionBean[size];
        }
    };
}
