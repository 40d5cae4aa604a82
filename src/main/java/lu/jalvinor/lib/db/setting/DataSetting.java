/*
 * Provides a string key-value store on top of MapTableDao. Public callers use setValue, getValue,
 * deleteValue and getAll, and each of these passes straight to the DAO. The typed private helpers
 * convert values to and from text. Instances are built directly with the constructor, as the
 * keeper classes do, or shared through getInstance.
 */
package lu.jalvinor.lib.db.setting;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import lu.jalvinor.lib.db.setting.bean.MapBean;
import lu.jalvinor.lib.db.setting.dao.MapTableDao;

public class DataSetting {

	private static DataSetting mDataSetting;
	/**
	 * Creates one shared instance with double-checked locking. Once it exists, the context passed
	 * on later calls is ignored.
	 */
	public static DataSetting getInstance(Context mContext){
		if (mDataSetting == null){
			synchronized (DataSetting.class){
				if (mDataSetting == null) {
					mDataSetting = new DataSetting(mContext);
				}
			}
		}
		return mDataSetting;
	}

	private MapTableDao mapTabDao;
	public DataSetting(Context context){
		mapTabDao=MapTableDao.getInstance(context);
	}

	private void setString(String key,String value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private void setInt(String key,int value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private void setLong(String key,long value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private void setDouble(String key,double value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private void setFloat(String key,float value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private void setBoolean(String key,boolean value) {
		mapTabDao.setMap(key, String.valueOf(value));
	}

	private String getString(String key, String defaultValue) {
		String value = mapTabDao.getMap(key);
		return value != null ? value : defaultValue;
	}

	private int getInt(String key, int defaultValue) {
		String value = mapTabDao.getMap(key);
		// Each typed getter parses the stored text and uses the default only when the key is
		// absent. Text that does not parse throws; for example, "abc" makes Integer.parseInt throw
		// NumberFormatException. getBoolean is the exception: it returns false for any text other
		// than "true" in any letter case.
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	private long getLong(String key, long defaultValue) {
		String value = mapTabDao.getMap(key);
		return value != null ? Long.parseLong(value) : defaultValue;
	}

	private float getFloat(String key, float defaultValue) {
		String value = mapTabDao.getMap(key);
		return value != null ? Float.parseFloat(value) : defaultValue;
	}

	private double getDouble(String key, double defaultValue) {
		String value = mapTabDao.getMap(key);
		return value != null ? Double.parseDouble(value) : defaultValue;
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		String value = mapTabDao.getMap(key);
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public void setValue(String key, String value) {
		// Null or empty keys are skipped without notice, so nothing is written for them.
		if (!TextUtils.isEmpty(key)) {
			mapTabDao.setMap(key, value);
		}
	}

	public String getValue(String key, String defaultValue) {
		String value = mapTabDao.getMap(key);
		// Returns the default only when the DAO gives null, so an empty stored string comes back
		// as an empty string.
		return value != null ? value : defaultValue;
	}

	public long deleteValue(String key) {
		return mapTabDao.deleteMap(key);
	}

	public List<MapBean> getAll() {
		return mapTabDao.getAllData();
	}
}
