/*
 * Creates video.db at schema version 1 with four tables: course_tab, video, video_part and
 * video_history, each with an index on its section id and order except course_tab. onCreate runs
 * only when the file has no schema yet, and onUpgrade does nothing, so the tables of an existing
 * file are left as they are. The video table takes its column names from VideoDao, while the other
 * tables use literal names that VideoDao's video_part queries repeat.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoHelper extends SQLiteOpenHelper{
    /**
     * Changing this name opens a different file, which starts empty.
     */
    public static final String DB_NAME = "video.db";
    public VideoHelper(Context context){
        // A null factory gives the default cursors; the version of 1 is compared with the stored
        // version to decide whether onCreate or onUpgrade runs.
        super(context,DB_NAME,null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // None of the tables declares a foreign key, so the order of creation carries no
        // constraint.
        createCourseTab(sqLiteDatabase);
        createVideoTab(sqLiteDatabase);
        createVideoPartTab(sqLiteDatabase);
        createVideoHistoryTab(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    private void createCourseTab(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("course_tab");
        // The VARCHAR primary key is not a rowid alias, so course ids are text that the caller
        // must supply rather than generated values.
        sql.append("(").append("_id").append(" VARCHAR").append(" PRIMARY KEY, ");
        sql.append("name").append(" VARCHAR, ");
        sql.append("image").append(" VARCHAR, ");
        sql.append("path").append(" VARCHAR);");
        db.execSQL(sql.toString());
    }


    private void createVideoTab(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(VideoDao.TAB_NAME);
        // INTEGER PRIMARY KEY AUTOINCREMENT makes _id a rowid alias whose values are not reused
        // after deletes.
        sql.append("(").append(VideoDao._ID).append(" INTEGER").append(" PRIMARY KEY AUTOINCREMENT, ");
        sql.append(VideoDao.COURSE_ID).append(" VARCHAR, ");
        sql.append(VideoDao.SEC_ID).append(" INTEGER, ");
        sql.append(VideoDao.SEC_ORDER).append(" INTEGER, ");
        sql.append(VideoDao.NAME).append(" VARCHAR, ");
        sql.append(VideoDao.DURATION).append(" INTEGER, ");
        sql.append(VideoDao.SIZE).append(" INTEGER, ");
        sql.append(VideoDao.COUNT).append(" INTEGER, ");
        sql.append(VideoDao.URL).append(" VARCHAR, ");
        sql.append(VideoDao.TYPE).append(" INTEGER, ");
        sql.append(VideoDao.KEY).append(" VARCHAR, ");
        sql.append(VideoDao.IV).append(" VARCHAR, ");
        sql.append(VideoDao.STATUS).append(" INTEGER);");
        db.execSQL(sql.toString());
        // Clears the builder so that it can be reused for the index statement.
        sql.delete(0,sql.length());
        // This index serves the secId and sec_order lookups in VideoDao; it is not unique, so
        // duplicate pairs can be stored.
        sql.append("CREATE INDEX ").append("video_id_order").append(" on ").append(VideoDao.TAB_NAME);
        sql.append("(").append(VideoDao.SEC_ID).append(",").append(VideoDao.SEC_ORDER).append(");");
        db.execSQL(sql.toString());
    }

    private void createVideoPartTab(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("video_part");
        sql.append("(").append("_id").append(" INTEGER").append(" PRIMARY KEY AUTOINCREMENT, ");
        sql.append("secId").append(" INTEGER, ");
        sql.append("sec_order").append(" INTEGER, ");
        sql.append("u3m8_order").append(" INTEGER, ");
        sql.append("url").append(" VARCHAR, ");
        sql.append("path").append(" VARCHAR, ");
        sql.append("size").append(" INTEGER, ");
        // VideoDao sums this column to report how much of a video has been downloaded.
        sql.append("finish").append(" INTEGER, ");
        sql.append("status").append(" INTEGER);");

        db.execSQL(sql.toString());
        sql.delete(0,sql.length());
        sql.append("CREATE INDEX ").append("video_part").append("_id_order").append(" on ").append("video_part");
        sql.append("(").append("secId").append(",").append("sec_order").append(");");
        db.execSQL(sql.toString());
    }
    private void createVideoHistoryTab(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("video_history");
        sql.append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("course_id").append(" VARCHAR, ");
        sql.append("sec_id").append(" INTEGER, ");
        sql.append("sec_order").append(" INTEGER, ");
        // This table spells the section column sec_id, unlike secId in video and video_part, so
        // queries against it must use that spelling.
        sql.append("duration").append(" INTEGER);");

        db.execSQL(sql.toString());
        sql.delete(0,sql.length());
        sql.append("CREATE INDEX ").append("video_h").append("_id_order").append(" on ").append("video_history");
        sql.append("(").append("sec_id").append(",").append("sec_order").append(");");
        db.execSQL(sql.toString());
    }
}
