/*
 * Creates and opens the SQLite database info.db at schema version 1. It holds one key-value table,
 * and the table and column names are public constants for other classes to use.
 */
package lu.jalvinor.lib.db.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "info.db";

	public static final String TAB_MAP = "tab_map";
	public static final String MAP_KEY = "_key";
	public static final String MAP_VALUE = "_value";

	public SettingHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMapTab(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createMapTab(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Builds the statement CREATE TABLE IF NOT EXISTS tab_map(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, _key VARCHAR, _value VARCHAR). _key has no UNIQUE constraint, so the
		// table itself does not prevent duplicate keys.
		builder.append("CREATE TABLE IF NOT EXISTS ").append(TAB_MAP).append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ").append(MAP_KEY).append(" VARCHAR, ").append(MAP_VALUE).append(" VARCHAR);");
		db.execSQL(builder.toString());
	}
}
