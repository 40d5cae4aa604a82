/*
 * Records a per-section playback position (the duration column) in the video_history table, where
 * rows are matched by section id and section order. A single lazily created instance keeps the
 * Context. Every method opens a new helper and database, runs one SQL statement built by
 * concatenating column names and values, and closes both in finally, so no connection is held
 * between calls. insert seeds a row with duration 0, setDuration overwrites that value, and
 * getHistory reads it back, returning -1 when nothing is found.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import lu.jalvinor.phone.bean.VideoBean;

public class VideoHistoryDao {

    public final static String TAB_NAME = "video_history";
    public final static String _ID      = "_id";
    public final static String COURSE_ID = "course_id";
    public final static String SEC_ID = "sec_id";
    public final static String SEC_ORDER = "sec_order";
    public final static String DURATION = "duration";//播放时长

    private static VideoHistoryDao videoHistoryDao;
    private Context context;

    private VideoHistoryDao(Context context){
        this.context = context;
    }

    /**
     * The Context from the first call is kept for the life of the instance, and later callers'
     * contexts are ignored; the second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static VideoHistoryDao getInstance(Context context){
        if(videoHistoryDao == null){
            synchronized(VideoHistoryDao.class){
                if(videoHistoryDao == null){
                    videoHistoryDao = new VideoHistoryDao(context);
                }
            }
        }
        return videoHistoryDao;
    }

    /**
     * Builds, for course 5, section 12, order 2, the statement "INSERT INTO
     * video_history(course_id,sec_id,sec_order,duration) VALUES (5,12,2,0);". It returns true only
     * when execSQL throws no SQLException, and false when the database is not open. Duplicates are
     * not checked, so calling it twice for one section stores two rows.
     */
    public synchronized boolean insert(VideoBean bean){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean re = false;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(TAB_NAME).append("(");
            sql.append(COURSE_ID).append(",");
            sql.append(SEC_ID).append(",");
            sql.append(SEC_ORDER).append(",");
            sql.append(DURATION)
                    .append(") VALUES (");
            sql.append(bean.getCourseId()).append(",");
            sql.append(bean.getSecId()).append(",");
            sql.append(bean.getSecOrder()).append(",");
            sql.append("0").append(");");

            try{
                db.execSQL(sql.toString());
                re = true;
            }catch(SQLException e){
                e.printStackTrace();
            }finally{
                db.close();
                helper.close();
            }
        }
        return re;
    }

    /**
     * Not synchronized, unlike insert. If several rows match, moveToFirst reads only the first. It
     * returns -1 when the database is closed, no row matches, or any exception is thrown, so
     * callers must treat -1 as "no history" rather than as a position.
     */
    public long getHistory(long secID, int secOrder){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        long historyDur = -1;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(DURATION);
            sql.append(" from ").append(TAB_NAME);
            sql.append(" WHERE ").append(SEC_ID).append("=").append(secID);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);

            Cursor c = null;
            try{
                c = db.rawQuery(sql.toString(), null);
                if(c.moveToFirst()){
                    historyDur = c.getLong(0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(c != null){
                    c.close();
                }
                db.close();
                helper.close();
            }
        }
        return historyDur;
    }

    /**
     * The return value is true whenever the UPDATE ran without an SQLException, even if no row
     * matched. A section that was never inserted therefore reports success but stores nothing, and
     * getHistory keeps returning -1.
     */
    public boolean setDuration(long duration, long secID, int secOrder){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean re = false;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(TAB_NAME);
            sql.append(" SET ").append(DURATION).append("=").append(duration);
            sql.append(" WHERE ").append(SEC_ID).append("=").append(secID);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);

            try{
                db.execSQL(sql.toString());
                re = true;
            }catch(SQLException e){
                e.printStackTrace();
            }finally{
                db.close();
                helper.close();
            }
        }
        return re;
    }
}
