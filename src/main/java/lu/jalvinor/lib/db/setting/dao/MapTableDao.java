/*
 * Keeps string key/value pairs in the tab_map table opened through SettingHelper, behind a single
 * lazily created instance. setMap inserts through addMap when getMapCountWithkey finds no row for
 * the key and then calls updateMap, which gives upsert behaviour; getMap, deleteMap, getAllData
 * and clear read, remove or empty rows. Each data access fetches its own database from the helper
 * instead of holding one in a field, and all data methods are synchronized on the instance, so
 * they run one at a time.
 */
package lu.jalvinor.lib.db.setting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.db.setting.SettingHelper;
import lu.jalvinor.lib.db.setting.bean.MapBean;

public class MapTableDao {

	/**
	 * Volatile so that the double-checked test in getInstance never sees a reference to a
	 * half-built instance from another thread.
	 */
	private static volatile MapTableDao mapTableDao;

	private SettingHelper dbHelper;

	private MapTableDao(Context context) {
		dbHelper = new SettingHelper(context);
	}

	/**
	 * Only the Context passed on the first call builds the helper; later calls return the same
	 * instance and ignore their argument.
	 */
	public static MapTableDao getInstance(Context context) {
		if (mapTableDao == null) {
			synchronized (MapTableDao.class) {
				if (mapTableDao == null) {
					mapTableDao = new MapTableDao(context);
				}
			}
		}
		return mapTableDao;
	}

	/**
	 * A null value is stored as the empty string, so getMap returning null means no row was found
	 * rather than a stored null.
	 */
	public synchronized void setMap(String key, String val) {
		if (val == null) {
			val = "";
		}
		MapBean map_bean = new MapBean(key, val);

		// addMap always reports -1, so an update follows every insert attempt
		if (addMap(map_bean) < 1) {
			updateMap(map_bean);
		}
	}

	public synchronized String getMap(String key) {
		return getMapByKey(key);
	}
	
	/**
	 * Returns the number of rows removed, 0 when the key was absent, or -1 if the delete threw or
	 * the database was not open.
	 */
	public synchronized long deleteMap(String key) {
		return deleteMapBykey(key);
	}

	/**
	 * Runs the insert only when getMapCountWithkey reports no row for the key, so a key never
	 * gains a second row through this path.
	 */
	private synchronized long addMap(MapBean map_bean) {
		long result = -1;
		int count = getMapCountWithkey(map_bean.key);
		if (count <= 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				if (db.isOpen()) {
					StringBuilder sb = new StringBuilder();
					sb.append("INSERT INTO ").append("tab_map").append("(");
					sb.append("_key").append(",");
					sb.append("_value").append(") VALUES (?,?)");
					// Key and value are bound as arguments, so quotes or other SQL characters in
					// them are stored literally.
					db.execSQL(sb.toString(), new Object[] { map_bean.key, map_bean.value });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * Rewrites the value of every row whose _key matches and returns how many rows changed, or -1
	 * if the update threw.
	 */
	private synchronized long updateMap(MapBean map_bean) {
		long result = -1;
		SQLiteDatabase wDatabase = dbHelper.getWritableDatabase();
		try {
			if (wDatabase.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("_key", map_bean.key);
				values.put("_value", map_bean.value);
				result = wDatabase.update("tab_map", values, "_key = ?",
						new String[] { map_bean.key });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wDatabase != null) {
				wDatabase.close();
			}
		}
		return result;
	}

	private synchronized String getMapByKey(String key) {
		String value = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select _value from tab_map where _key=?", new String[] { key });
			if (c.moveToFirst()) {
				value = c.getString(0);
			}
			c.close();
			db.close();
		}
		return value;
	}

	/**
	 * A failed query leaves count at 0, so addMap then attempts the insert.
	 */
	private synchronized int getMapCountWithkey(String key) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(*) FROM ").append("tab_map");
			sb.append(" WHERE ").append("_key").append("=?");
			Cursor c = null;
			try {
				c = db.rawQuery(sb.toString(), new String[] { key });
				if (c.moveToNext()) {
					count = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return count;
	}

	private synchronized long deleteMapBykey(String key) {
		long result = -1;
		SQLiteDatabase wDatabase = dbHelper.getWritableDatabase();
		try {
			if (wDatabase.isOpen()) {
				result = wDatabase.delete("tab_map", "_key = ?",
						new String[] { key });
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (wDatabase != null) {
				wDatabase.close();
			}
		}
		return result;
	}

	/**
	 * Each row becomes a MapBean through cursorToBean; if reading throws midway, the rows read so
	 * far are still returned.
	 */
	public synchronized List<MapBean> getAllData() {
		List<MapBean> allDate = new ArrayList<MapBean>();
		SQLiteDatabase rDatabase = dbHelper.getReadableDatabase();
		if (rDatabase.isOpen()) {
			String sql = "select * from tab_map";
			Cursor cursor = rDatabase.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					MapBean map_bean = new MapBean();
					map_bean.cursorToBean(cursor);
					allDate.add(map_bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				if (rDatabase.isOpen()) {
					rDatabase.close();
				}
			}
		}
		return allDate;
	}

	/**
	 * On success the result is 0, since a DELETE yields no result rows to count; -1 means the
	 * statement threw or the database was not open.
	 */
	public synchronized long clear() {
		long result = -1;
		Cursor cursor = null;
		SQLiteDatabase rDatabase = dbHelper.getReadableDatabase();
		try {
			if (rDatabase.isOpen()) {
				String sql = "DELETE FROM tab_map";
				// getCount forces the statement to run
				cursor = rDatabase.rawQuery(sql, null);
				result = cursor.getCount();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rDatabase != null) {
				rDatabase.close();
			}
		}
		return result;
	}

}
