/*
 * Stores and reads cached courses in the SQLite database opened through VideoHelper. Rows of
 * course_tab (_id, name, image, path) map to CacheCourseBean, and a video table supplies
 * per-course counts and size totals. getInstance hands out one shared instance. Each query or
 * update opens a new helper and database, runs one statement and closes both before returning, so
 * no connection stays open between calls. getCacheCourse, getCacheCourses and insert are
 * synchronized on the instance; getVideoNumber, getVideoSize and delete are not.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.CacheCourseBean;

public class CourseDao {
    public static final String TAB_NAME = "course_tab";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String PATH = "path";

    /**
     * Kept for the life of the singleton; it is the context from the first getInstance call.
     */
    private Context context;
    private static CourseDao courseDao;

    private CourseDao(Context context) {
        this.context = context;
    }

    /**
     * The outer test skips locking once the instance exists, and the inner test stops two threads
     * that both saw null from each building one. Contexts passed after the first call are ignored.
     */
    public static CourseDao getInstance(Context context) {
        if (courseDao == null) {
            synchronized (CourseDao.class) {
                if (courseDao == null) {
                    courseDao = new CourseDao(context);
                }
            }
        }
        return courseDao;
    }

    /**
     * 查询对应CourseId的缓存视频课程
     * @param _id
     * @return
     */
    public synchronized CacheCourseBean getCacheCourse(long _id) {
        // Stays null when no row has this id, the database is not open, or the query fails before
        // a row is read.
        CacheCourseBean bean = null;
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append(ID).append(",").append(NAME).append(",")
                    .append(IMAGE).append(",").append(PATH);
            sb.append(" from ").append(TAB_NAME);
            // The long is appended as digits; for example, 42 gives SELECT _id,name,image,path
            // from course_tab WHERE _id=42.
            sb.append(" WHERE ").append(ID).append("=").append(_id);
            Cursor c = null;
            try {
                c = db.rawQuery(sb.toString(), null);
                if (c.moveToFirst()) {
                    bean = new CacheCourseBean();
                    // Columns are looked up by name, so their position in the SELECT does not
                    // matter.
                    bean.setId(c.getLong(c.getColumnIndex(ID)));
                    bean.setName(c.getString(c.getColumnIndex(NAME)));
                    bean.setImage(c.getString(c.getColumnIndex(IMAGE)));
                    bean.setPath(c.getString(c.getColumnIndex(PATH)));
                }
            } catch (Exception e) {
                // Errors are printed and swallowed; an error thrown after the bean is created
                // returns it partly filled.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                // Runs on every path once the database has opened, closing the cursor, the
                // database and the helper in that order.
                db.close();
                videoHelper.close();
            }
        }
        return bean;
    }

    public synchronized List<CacheCourseBean> getCacheCourses() {
        // Returned empty rather than null when there are no rows, the database is not open, or the
        // query fails. A failure partway through the loop keeps the rows already added.
        List<CacheCourseBean> courseBeans = new ArrayList<>();
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT " ).append(ID).append(",").append(NAME).append(",")
                    .append(IMAGE).append(",").append(PATH);
            sb.append(" from ").append(TAB_NAME);
            Cursor c = null;
            try {
                c = db.rawQuery(sb.toString(), null);
                // The cursor starts before the first row, so moveToNext visits every row. With no
                // ORDER BY, the rows come in whatever order SQLite returns.
                while (c.moveToNext()) {
                    CacheCourseBean bean = new CacheCourseBean();
                    bean.setId(c.getLong(c.getColumnIndex(ID)));
                    bean.setName(c.getString(c.getColumnIndex(NAME)));
                    bean.setImage(c.getString(c.getColumnIndex(IMAGE)));
                    bean.setPath(c.getString(c.getColumnIndex(PATH)));
                    courseBeans.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
                videoHelper.close();
            }
        }
        return courseBeans;
    }

    /**
     * 查询对应课程的视频总数
     * @param courseId
     * @return
     */
    public int getVideoNumber(long courseId) {
        int number = 0;
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            // SELECT count(*) FROM table WHERE course_id = 111;
            sb.append("SELECT count(*) FROM ").append("video");
            // count(*) always yields one row, so a course with no videos gives 0; for example,
            // three rows with course_id 7 give 3.
            sb.append(" Where ").append("course_id").append("=").append(courseId);
            // Nothing is caught here, so an exception from rawQuery goes to the caller before the
            // close calls run.
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                number =  c.getInt(0);
            }
            c.close();
            db.close();
            videoHelper.close();
        }
        return number;
    }

    /**
     * 查询对应课程的视频缓存总大小
     * @param courseId
     * @return
     */
    public long getVideoSize(long courseId) {
        long size = 0;
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            // SELECT sum(size) FROM table WHERE course_id = 111
            sb.append("SELECT sum(").append("size").append(")");
            sb.append(" FROM ").append("video");
            // Adds the size column of every video row for the course; for example, sizes 100 and
            // 250 give 350. With no matching rows, SQLite's sum returns NULL, not 0.
            sb.append(" WHERE ").append("course_id").append("=").append(courseId);
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                size =  c.getLong(0);
            }
            c.close();
            db.close();
            videoHelper.close();
        }
        return size;
    }

    /**
     * 将课程插入数据库
     */
    public synchronized boolean insert(CacheCourseBean bean) {
        boolean isSuccess = false;
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getWritableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(TAB_NAME).append("(");
            sb.append(ID).append(",");
            sb.append(NAME).append(",");
            sb.append(IMAGE).append(",");
            sb.append(PATH).append(")");
            sb.append(" VALUES (?,?,?,?)");
            // The bind values follow the order of the column list, and _id comes from the bean,
            // not from the database.
            Object[] obj = new Object[] {bean.getId(), bean.getName(), bean.getImage(), bean.getPath()};
            try {
                db.execSQL(sb.toString(), obj);
                isSuccess = true;
            } catch (SQLException e) {
                e.printStackTrace();
                // A rejected statement, for example one blocked by a table constraint, is caught
                // and reported as false.
                isSuccess = false;
            } finally {
                db.close();
                videoHelper.close();
            }
        }
        // Also false when the database did not open.
        return isSuccess;
    }

    public void delete(long _id) {
        VideoHelper videoHelper = new VideoHelper(context);
        SQLiteDatabase db = videoHelper.getWritableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(TAB_NAME);
            // An id with no matching row deletes nothing and raises no error, and the caller gets
            // no result either way.
            sb.append(" WHERE ").append(ID).append("=").append(_id);
            try {
                db.execSQL(sb.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.close();
                videoHelper.close();
            }
        }
    }
}
