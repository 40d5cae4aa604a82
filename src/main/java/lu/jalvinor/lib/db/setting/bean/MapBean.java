package lu.jalvinor.lib.db.setting.bean;

import android.database.Cursor;

/**
 * One key/value row of info.db/tab_map. The fields are public because MapTableDao reads them
 * directly.
 */
public class MapBean {
	public String key;
	public String value;

	public MapBean() {
	}

	public MapBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Fills key and value from the current row; the cursor may hold other columns too (_id).
	 */
	public void cursorToBean(Cursor c) {
		key = c.getString(c.getColumnIndex("_key"));
		value = c.getString(c.getColumnIndex("_value"));
	}
}
