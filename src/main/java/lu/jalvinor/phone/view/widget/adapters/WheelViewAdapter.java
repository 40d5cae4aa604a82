package lu.jalvinor.phone.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index item index
     * @param convertView view to recycle
     * @param parent parent view
     * @return wheel item view
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets an empty item view
     *
     * @param convertView view to recycle
     * @param parent parent view
     * @return empty view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Registers an DataSetObserver to observe data set changes.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an DataSetObserver previously registered with registerDataSetObserver(DataSetObserver) from the data set change notifications.
     *
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
