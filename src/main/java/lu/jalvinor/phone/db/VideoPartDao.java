/*
 * Stores the download parts of each video, one row per part, keyed by secId, sec_order and the
 * part order column, and holding the URL, local path, size, finished byte count and status. The
 * download service reads the part list to start tasks, and each task writes its size, progress and
 * status back one column at a time. A single instance keeps the Context, and each call opens a
 * helper and database and closes them before returning. getInsertSQL and getInsertObj must agree
 * on column order, because both insert methods bind the array's values to the statement's
 * placeholders by position.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.VideoPartBean;

public class VideoPartDao {

    public final static String TAB_NAME = "video_part";
    public final static String SEC_ID   = "secId";
    public final static String SEC_ORDER = "sec_order";
    /**
     * The column name is "u3m8_order" even though the constant is M3U8_ORDER; SQL built from this
     * constant uses that exact string.
     */
    public final static String M3U8_ORDER = "u3m8_order";
    public final static String URL      = "url";
    public final static String PATH     = "path";
    public final static String SIZE     = "size";
    public final static String FINISH   = "finish";
    public final static String STATUS   = "status";

    private static VideoPartDao videoPartDao;
    private Context context;

    private VideoPartDao(Context context){
        this.context = context;
    }

    public static VideoPartDao getInstance(Context context){
        if(videoPartDao == null){
            synchronized(VideoPartDao.class){
                if(videoPartDao == null){
                    videoPartDao = new VideoPartDao(context);
                }
            }
        }
        return videoPartDao;
    }

    /**
     * Inserts one part with bound arguments. It returns false when the database is not open or the
     * insert throws an SQLException.
     */
    public synchronized boolean insert(VideoPartBean bean){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean re = false;
        if(db.isOpen()){
            try{
                db.execSQL(getInsertSQL(), getInsertObj(bean));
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
     * All rows go in one transaction. If any insert throws an SQLException,
     * setTransactionSuccessful is skipped and endTransaction in finally rolls back the rows
     * already executed, so either every part is stored or none is. An empty list commits nothing
     * and returns true. A null list fails at the for loop with an exception that this catch does
     * not handle.
     */
    public synchronized boolean insert(List<VideoPartBean> list){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean re = false;
        if(db.isOpen()){
            try{
                db.beginTransaction();
                for(VideoPartBean p : list){
                    db.execSQL(getInsertSQL(), getInsertObj(p));
                }
                db.setTransactionSuccessful();
                re = true;
            }catch(SQLException e){
                e.printStackTrace();
            }finally{
                db.endTransaction();
                db.close();
                helper.close();
            }
        }
        return re;
    }

    /**
     * Only six columns are listed, so size and finish take whatever the table defines for them
     * until setValue writes them.
     */
    public String getInsertSQL(){
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(TAB_NAME).append("(");
        sql.append(SEC_ID).append(",");
        sql.append(SEC_ORDER).append(",");
        sql.append(M3U8_ORDER).append(",");
        sql.append(URL).append(",");
        sql.append(PATH).append(",");
        sql.append(STATUS)
                .append(") VALUES (?,?,?,?,?,?)");
        return sql.toString();
    }

    /**
     * Index i must match the i-th column in getInsertSQL: secId, sec_order, part order, url, path,
     * status.
     */
    public Object[] getInsertObj(VideoPartBean bean){
        Object[] obj = new Object[6];
        obj[0] = bean.getSecId();
        obj[1] = bean.getSecOrder();
        obj[2] = bean.getM3u8Order();
        obj[3] = bean.getUrl();
        obj[4] = bean.getPath();
        obj[5] = bean.getStatus();
        return obj;
    }

    /**
     * Returns null only when the database is not open; otherwise it returns a list, empty if the
     * section has no parts. The query has no ORDER BY, so callers must not rely on the order of
     * the parts. Columns are read by name through getColumnIndex, so the order of the SELECT list
     * does not matter.
     */
    public synchronized List<VideoPartBean> getVideo(long secID, int secOrder){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<VideoPartBean> list = null;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(SEC_ID).append(",");
            sql.append(SEC_ORDER).append(",");
            sql.append(M3U8_ORDER).append(",");
            sql.append(URL).append(",");
            sql.append(PATH).append(",");
            sql.append(SIZE).append(",");
            sql.append(FINISH).append(",");
            sql.append(STATUS).append(" from ");
            sql.append(TAB_NAME).append(" where ");
            sql.append(SEC_ID).append("=").append(secID);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);

            list = new ArrayList<VideoPartBean>();
            // Section id and order are appended as numbers here, not bound, unlike setValue and
            // getValue.
            Cursor c = db.rawQuery(sql.toString(), null);
            while(c.moveToNext()){
                // 构成bean 返回对象
                VideoPartBean bean = new VideoPartBean();
                bean.setSecId(c.getLong(c.getColumnIndex(SEC_ID)));
                bean.setSecOrder(c.getInt(c.getColumnIndex(SEC_ORDER)));
                bean.setM3u8Order(c.getInt(c.getColumnIndex(M3U8_ORDER)));
                bean.setUrl(c.getString(c.getColumnIndex(URL)));
                bean.setPath(c.getString(c.getColumnIndex(PATH)));
                bean.setSize(c.getLong(c.getColumnIndex(SIZE)));
                bean.setFinish(c.getLong(c.getColumnIndex(FINISH)));
                bean.setStatus(c.getInt(c.getColumnIndex(STATUS)));
                list.add(bean);
            }
            c.close();
            db.close();
            helper.close();
        }
        return list;
    }

    /**
     * key is pasted in as the column name, and the value and the three keys are bound. The
     * download code in this document passes SIZE, FINISH or STATUS, with numbers converted to
     * strings such as "3" or "15240". Success means the statement ran, not that a row matched.
     */
    public synchronized boolean setValue(String key, long secID, int secOrder, int m3u8Order, String value){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean re = false;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(TAB_NAME);
            sql.append(" SET ").append(key).append("=? ");
            sql.append("WHERE ").append(SEC_ID).append("=? ");
            sql.append("AND ").append(SEC_ORDER).append("=? ");
            sql.append("AND ").append(M3U8_ORDER).append("=?;");

            try{
                db.execSQL(sql.toString(), new Object[]{value, secID, secOrder, m3u8Order});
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
     * Example: getValue(FINISH, 12, 2, 0) runs "SELECT finish FROM video_part WHERE secId=? AND
     * sec_order=? AND u3m8_order=?;" with the arguments "12", "2", "0". The result is null when no
     * row matches, the stored value is null, the database is closed, or an SQLException occurs.
     * DownloadTask treats an empty or null result as "start from zero".
     */
    public synchronized String getValue(String key, long secID, int secOrder, int m3u8Order){
        VideoHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String re = null;
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(key);
            sql.append(" FROM ").append(TAB_NAME);
            sql.append(" WHERE ").append(SEC_ID).append("=? ");
            sql.append("AND ").append(SEC_ORDER).append("=? ");
            sql.append("AND ").append(M3U8_ORDER).append("=?;");

            Cursor c = null;
            try{
                c = db.rawQuery(sql.toString(), new String[]{secID + "", secOrder + "", m3u8Order + ""});
                if(c.moveToFirst()){
                    re = c.getString(c.getColumnIndex(key));
                }
            }catch(SQLException e){
                e.printStackTrace();
            }finally{
                if(c != null){
                    c.close();
                }
                db.close();
                helper.close();
            }
        }
        return re;
    }

}
