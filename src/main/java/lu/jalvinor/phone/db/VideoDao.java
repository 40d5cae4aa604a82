/*
 * Stores downloadable video records in the video table of the database that VideoHelper opens, and
 * reads, updates and deletes them by section id plus section order. Each database method opens its
 * own helper and database and, when the database is open, closes both before returning, so no
 * connection is kept between calls. Rows in video_part share the same secId and sec_order pair:
 * the list form of insert writes both tables in one transaction, deleteVideo removes both, and
 * getVideo adds the summed finish of the parts. The status column drives a download queue that
 * getNoDownLoad reads and pauseAllVideo halts. Access goes through a lazily created singleton
 * whose Context sits in a static field.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;

public class VideoDao{
    /**
     * Set by the constructor and read by every method, including the static pauseAllVideo, so
     * getInstance must have run before pauseAllVideo is called.
     */
    private static Context context;
    /**
     * These names are also used by VideoHelper to create the table, so a rename changes both the
     * schema and every query here; an existing database file keeps its old columns because
     * onUpgrade does nothing.
     */
    public static final String TAB_NAME = "video";
    public static final String _ID = "_id";
    public static final String COURSE_ID = "course_id";
    public static final String SEC_ID = "secId";
    public static final String SEC_ORDER = "sec_order";
    public static final String NAME = "name";
    public static final String DURATION = "duration";//时长
    public static final String SIZE = "size";
    public static final String COUNT = "count";//分割数
    public static final String URL = "url";
    public static final String TYPE = "_type";
    public static final String KEY = "key";
    public static final String IV = "iv";
    public static final String STATUS = "status";
    /**
     * Codes stored in the status column. getNoDownLoad relies on their order: it treats status
     * < PAUSE as WAIT or DOWNLOADING. Renumbering them breaks that check and the rows already
     * stored.
     */
    public class VideoStatus{
        public static final int WAIT = 0;
        public static final int DOWNLOADING = 1;
        public static final int PAUSE = 2;
        public static final int FINISH = 3;
        public static final int ERROR = 4;
    }

    private static VideoDao videoDao = null;
    private VideoPartDao partDao;
    /**
     * Private so that instances come only from getInstance; the part DAO is kept only to build
     * video_part insert statements inside this class's transaction.
     */
    private VideoDao(Context context){
        this.context = context;
        partDao = VideoPartDao.getInstance(context);
    }
    /**
     * Double-checked locking creates the instance once; the Context passed on the first call is
     * the one kept, and the argument of later calls is ignored.
     */
    public static VideoDao getInstance(Context context){
        if(videoDao == null){
            synchronized (VideoDao.class){
                if(videoDao == null){
                    videoDao = new VideoDao(context);
                }
            }
        }
        return videoDao;
    }

    /**
     * Writes one video row with no parts; it returns true only when the insert ran without an
     * SQLException, and false when it failed or the database was not open.
     */
    public synchronized boolean insert(VideoBean bean){
        boolean ret = false;
        SQLiteOpenHelper helper= new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            // The order of these twelve values must match the column list in getInsertVideoSQL,
            // from course_id through status.
            Object[] obj = new Object[]{bean.getCourseId(),bean.getSecId(),bean.getSecOrder(),bean.getName(),bean.getDuration(),
                    bean.getSize(), bean.getCount(),bean.getUrl(),bean.getType(),bean.getKey(),bean.getIv(),bean.getStatus()};
            try{
                db.execSQL(getInsertVideoSQL(), obj);
                ret = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                db.close();
                helper.close();
            }
        }
        return ret;
    }

    /**
     * The video row and every part row go in one transaction: an SQLException anywhere skips
     * setTransactionSuccessful, so endTransaction rolls all of them back and false is returned. An
     * empty list writes only the video row.
     */
    public synchronized boolean insert(VideoBean bean,List<VideoPartBean> beanList){
        boolean ret = false;
        SQLiteOpenHelper helper= new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            Object[] obj = new Object[]{bean.getCourseId(),bean.getSecId(),bean.getSecOrder(),bean.getName(),bean.getDuration(),
                    bean.getSize(), bean.getCount(),bean.getUrl(),bean.getType(), bean.getKey(),bean.getIv(),bean.getStatus()};
            try{
                db.beginTransaction();
                db.execSQL(getInsertVideoSQL(), obj);
                for (VideoPartBean part : beanList){
                    // The part statements run on this same database handle, which is what places
                    // them inside the open transaction.
                    db.execSQL(partDao.getInsertSQL(),partDao.getInsertObj(part));
                }
                db.setTransactionSuccessful();
                ret = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                // endTransaction commits only if setTransactionSuccessful was reached, and it has
                // to run before close.
                db.endTransaction();
                db.close();
                helper.close();
            }
        }
        return ret;
    }

    /**
     * _id is left out of the column list, so SQLite assigns it through AUTOINCREMENT; the twelve
     * placeholders are bound positionally by both insert methods.
     */
    private String getInsertVideoSQL(){
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(TAB_NAME).append("(");
        sql.append(COURSE_ID).append(",");
        sql.append(SEC_ID).append(",");
        sql.append(SEC_ORDER).append(",");
        sql.append(NAME).append(",");
        sql.append(DURATION).append(",");
        sql.append(SIZE).append(",");
        sql.append(COUNT).append(",");
        sql.append(URL).append(",");
        sql.append(TYPE).append(",");
        sql.append(KEY).append(",");
        sql.append(IV).append(",");
        sql.append(STATUS).append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        return sql.toString();
    }

    /**
     * Returns the first row whose secId and sec_order match, with finish filled in from the parts,
     * or null when no row matches or the database is not open.
     */
    public synchronized VideoBean getVideo(long secId, int secOrder){
        VideoBean bean = null;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(_ID).append(",");
            sql.append(COURSE_ID).append(",");
            sql.append(SEC_ID).append(",");
            sql.append(SEC_ORDER).append(",");
            sql.append(NAME).append(",");
            sql.append(DURATION).append(",");
            sql.append(SIZE).append(",");
            sql.append(COUNT).append(",");
            sql.append(STATUS).append(",");
            sql.append(URL).append(",");
            sql.append(TYPE).append(",");
            sql.append(KEY).append(",");
            sql.append(IV).append("");
            sql.append(" from ").append(TAB_NAME);
            sql.append(" WHERE ");
            // Both keys are long and int, so the appended text holds only digits and the query
            // needs no bind arguments.
            sql.append(SEC_ID).append("=").append(secId);
            sql.append(" AND ");
            sql.append(SEC_ORDER).append("=").append(secOrder);
            Cursor cursor = null;
            try{
                cursor = db.rawQuery(sql.toString(),null);
                // Only the first match is read; the index on this pair is not unique, so further
                // rows with the same pair are ignored.
                if(cursor.moveToFirst()){
                    bean = new VideoBean();
                    bean.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
                    bean.setCourseId(cursor.getLong(cursor.getColumnIndex(COURSE_ID)));
                    bean.setSecId(cursor.getLong(cursor.getColumnIndex(SEC_ID)));
                    bean.setSecOrder(cursor.getInt(cursor.getColumnIndex(SEC_ORDER)));
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                    bean.setDuration(cursor.getLong(cursor.getColumnIndex(DURATION)));
                    bean.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    bean.setCount(cursor.getInt(cursor.getColumnIndex(COUNT)));
                    bean.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                    bean.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                    bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                    bean.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
                    bean.setIv(cursor.getString(cursor.getColumnIndex(IV)));

                }
            }catch (Exception e){
                // A read failure is only printed; if it happens after the bean was created, the
                // partly filled bean is still returned.
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
                db.close();
                helper.close();
            }
            // getVideoFinishSize opens its own helper, so it runs only after this method's
            // database is closed. For example, parts with finish 100 and 250 give the bean a
            // finish of 350.
            if(bean != null){
                bean.setFinish(getVideoFinishSize(bean.getSecId(),bean.getSecOrder()));
            }
        }
        return bean;
    }

    /**
     * Returns every video row of the course, or an empty list when none match or the database is
     * not open; unlike getVideo, finish is not filled in.
     */
    public synchronized List<VideoBean> getVideos(long coursedId){
        List<VideoBean> beanList = new ArrayList<>();
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(_ID).append(",");
            sql.append(COURSE_ID).append(",");
            sql.append(SEC_ID).append(",");
            sql.append(SEC_ORDER).append(",");
            sql.append(NAME).append(",");
            sql.append(DURATION).append(",");
            sql.append(SIZE).append(",");
            sql.append(COUNT).append(",");
            sql.append(URL).append(",");
            sql.append(TYPE).append(",");
            sql.append(STATUS).append(",");
            sql.append(KEY).append(",");
            sql.append(IV).append("");
            sql.append(" from ").append(TAB_NAME);
            sql.append(" WHERE ");
            sql.append(COURSE_ID).append("=").append(coursedId);
            Cursor cursor = null;
            try{
                cursor = db.rawQuery(sql.toString(),null);
                while (cursor.moveToNext()){

                    VideoBean bean = new VideoBean();
                    bean.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
                    bean.setCourseId(cursor.getLong(cursor.getColumnIndex(COURSE_ID)));
                    bean.setSecId(cursor.getLong(cursor.getColumnIndex(SEC_ID)));
                    bean.setSecOrder(cursor.getInt(cursor.getColumnIndex(SEC_ORDER)));
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                    bean.setDuration(cursor.getLong(cursor.getColumnIndex(DURATION)));
                    bean.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    bean.setCount(cursor.getInt(cursor.getColumnIndex(COUNT)));
                    bean.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                    bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                    bean.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                    bean.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
                    bean.setIv(cursor.getString(cursor.getColumnIndex(IV)));
                    beanList.add(bean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
                db.close();
                helper.close();
            }
        }
        return beanList;
    }

    /**
     * True only when a matching row exists and its status is FINISH; a missing row or any other
     * status gives false.
     */
    public synchronized boolean isDownLoad(long secId,int secOrder){
        boolean ret = false;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(STATUS).append(" FROM ");
            sql.append(TAB_NAME).append(" WHERE ");
            sql.append(SEC_ID).append("=").append(secId);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);
            Cursor cursor = db.rawQuery(sql.toString(),null);
            if(cursor.moveToFirst()){
                // Index 0 is safe because status is the only selected column.
                int status = cursor.getInt(0);
                if(status == VideoStatus.FINISH){
                    ret = true;
                }else{
                    ret = false;
                }
            }
            cursor.close();
            db.close();
            helper.close();
        }
        return ret;
    }

    /**
     * Returns one video whose status is below PAUSE and that has at least one part row, or null.
     * Because of the join, a video without parts is never returned, and a video with several parts
     * yields several joined rows of which only the first is read.
     */
    public synchronized VideoBean getNoDownLoad(){
        VideoBean bean = null;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("v.").append(_ID).append(",");
            sql.append("v.").append(SEC_ID).append(",");
            sql.append("v.").append(SEC_ORDER).append(",");
            sql.append("v.").append(NAME).append(",");
            sql.append("v.").append(COURSE_ID).append(",");
            sql.append("v.").append(URL).append(",");
            sql.append("v.").append(TYPE).append(",");
            sql.append("v.").append(SIZE).append(",");
            sql.append("v.").append(STATUS);
            sql.append(" from ");
            sql.append(TAB_NAME).append(" v,").append("video_part").append(" p");
            sql.append(" on ");
            sql.append("v.").append(SEC_ID).append("=").append("p.").append("secId");
            sql.append(" AND v.").append(SEC_ORDER).append("=").append("p.").append("sec_order");
            // Status 0 (WAIT) and 1 (DOWNLOADING) pass this test, while 2 (PAUSE) and above do
            // not. With no ORDER BY, which qualifying row comes first is not fixed.
            sql.append(" AND v.").append(STATUS).append("< ").append(VideoStatus.PAUSE).append(";");

            Cursor cursor = db.rawQuery(sql.toString(),null);
            if(cursor.moveToFirst()){
                bean = new VideoBean();
                bean.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
                bean.setSecId(cursor.getLong(cursor.getColumnIndex(SEC_ID)));
                bean.setSecOrder(cursor.getInt(cursor.getColumnIndex(SEC_ORDER)));
                bean.setCourseId(cursor.getLong(cursor.getColumnIndex(COURSE_ID)));
                bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                bean.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                bean.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                bean.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
            }
            cursor.close();
            db.close();
            helper.close();
        }
        return bean;
    }

    /**
     * Adds up the finish column of all part rows with this pair. An aggregate query always yields
     * exactly one row, so moveToFirst succeeds even when no parts match.
     */
    public synchronized long getVideoFinishSize(long secId, int secOrder){
        long ret = 0;

        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT sum(").append("finish").append(") FROM ");
            sql.append("video_part").append(" WHERE ");
            sql.append("secId").append("=").append(secId);
            sql.append(" AND ").append("sec_order").append("=").append(secOrder);
            Cursor cursor = db.rawQuery(sql.toString(),null);
            if(cursor.moveToFirst()){
                ret = cursor.getLong(0);
            }
            cursor.close();
            db.close();
            helper.close();
        }
        return ret;
    }

    /**
     * Updates every row with this pair; true means the statement ran, even if it matched no row.
     */
    public boolean setVideoStatus(int status, long secId, int secOrder){
        boolean result = false;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(TAB_NAME);
            sql.append(" SET ").append(STATUS).append("=").append(status);
            sql.append(" WHERE ");
            sql.append(SEC_ID).append("=").append(secId);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);

            try{
                db.execSQL(sql.toString());
                result = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                db.close();
                helper.close();
            }

        }
        return result;
    }

    /**
     * Same pattern as setVideoStatus, applied to the size column.
     */
    public boolean setVideoSize(long secId, int secOrder,long size){
        boolean result = false;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(TAB_NAME);
            sql.append(" SET ").append(SIZE).append("=").append(size);
            sql.append(" WHERE ");
            sql.append(SEC_ID).append("=").append(secId);
            sql.append(" AND ").append(SEC_ORDER).append("=").append(secOrder);

            try{
                db.execSQL(sql.toString());
                result = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                db.close();
                helper.close();
            }

        }
        return result;
    }

    /**
     * Static, so it is callable without an instance, but it reads the static context. WAIT and
     * DOWNLOADING rows become PAUSE, so getNoDownLoad skips them until setVideoStatus sets them
     * back; FINISH and ERROR rows are left unchanged.
     */
    public static boolean pauseAllVideo(){
        boolean result = false;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(TAB_NAME);
            sql.append(" SET ").append(STATUS).append("=").append(VideoStatus.PAUSE);
            sql.append(" WHERE ");
            sql.append(STATUS).append("=").append(VideoStatus.WAIT);
            sql.append(" OR ").append(STATUS).append("=").append(VideoStatus.DOWNLOADING);
            try{
                db.execSQL(sql.toString());
                result = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                db.close();
                helper.close();
            }

        }
        return result;
    }

    /**
     * Deletes the video rows and their part rows in one transaction, so both deletes apply or
     * neither does; false is returned on an SQLException or when the database is not open.
     */
    public boolean deleteVideo(VideoBean bean){
        boolean result = false;
        SQLiteOpenHelper helper = new VideoHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db.isOpen()){
            try{
                db.beginTransaction();
                db.execSQL(getVideoDeleteSQL(bean));
                db.execSQL(getVideoPartDaoDeleteSQL(bean));
                db.setTransactionSuccessful();
                result = true;
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                db.endTransaction();
                db.close();
                helper.close();
            }

        }
        return result;
    }
    /**
     * Matches on the bean's secId and sec_order rather than its _id, so every row sharing that
     * pair is removed.
     */
    private String getVideoDeleteSQL(VideoBean bean){
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(TAB_NAME);
        sql.append(" WHERE ");
        sql.append(SEC_ID).append("=").append(bean.getSecId());
        sql.append(" AND ").append(SEC_ORDER).append("=").append(bean.getSecOrder());
        return sql.toString();
    }
    /**
     * The video_part column names are literals here and must match the ones VideoHelper creates.
     */
    private String getVideoPartDaoDeleteSQL(VideoBean bean){
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append("video_part");
        sql.append(" WHERE ");
        sql.append("secId").append("=").append(bean.getSecId());
        sql.append(" AND ").append("sec_order").append("=").append(bean.getSecOrder());
        return sql.toString();
    }
}
