/*
 * Generic base for data-access classes over one named SQLite database, opened in private mode.
 * Subclasses convert their row type to ContentValues and back from a Cursor row. The protected
 * helpers build inserts, updates, deletes and queries on top of those two hooks. openDatabase must
 * succeed before the other helpers are used, since they touch the database field directly. Apart
 * from finalize, the concrete methods are synchronized on the instance. Most of them log
 * exceptions and return a sentinel value instead of throwing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class CommonDatabase<T> {

    protected String databaseName;
    protected SQLiteDatabase database;
    protected Context context;

    public CommonDatabase(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * 打开数据库
     */
    protected synchronized boolean openDatabase(Context context) {
        try {
            if (database == null || !database.isOpen()) {
                if (context != null) {
                    database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggingEnabled()) {
                Logger.error("CommonDatabase", "", e.getCause());
            }
            return false;
        }
        return true;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        // The isOpen check makes a second close do nothing.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    protected abstract ContentValues toContentValues(T object);

    protected abstract T fromCursor(Cursor cursor);


    /**
     * Builds the where clause by concatenation against a column named id; for example, id 42 gives
     * id=42.
     */
    protected synchronized int deleteById(long id, String tableName) {
        return deleteWhere("id=" + id, null, tableName);
    }

    /**
     * Returns the number of rows removed, or 0 when the delete throws, which includes every call
     * made before the database is opened.
     */
    protected synchronized int deleteWhere(String whereClause, String[] whereArgs, String tableName) {
        int result = 0;
        try {
            result = database.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return result;
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table.
     */
    protected synchronized int deleteAll(String tableName) {
        int result = 0;
        try {
            result = database.delete(tableName, null, null);
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Returns false without running anything when the database is not open, and also when the
     * statement throws.
     */
    protected synchronized boolean createTable(String createTableSql) {
        if (database != null && database.isOpen()) {
            try {
                database.execSQL(createTableSql);
                return true;
            } catch (Exception e) {
                if (Logger.isLoggingEnabled()) {
                    Logger.error("CommonDatabase", "", e.getCause());
                }
            }
        }
        return false;
    }

    /**
     * Returns the id from SQLiteDatabase.insert, which is itself -1 on error. Also returns -1 when
     * toContentValues gives null or an exception is caught.
     */
    protected synchronized long insert(T object, String tableName) {
        try {
            ContentValues values = toContentValues(object);
            if (values != null) {
                return database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return -1;
    }

    protected synchronized int updateById(T object, long id, String tableName) {
        return update(object, "id=" + id, null, tableName);
    }

    /**
     * Returns the number of updated rows, or -1 when there are no values or an exception occurs,
     * so a failure is distinct from zero matches.
     */
    protected synchronized int update(T object, String where, String[] whereArgs, String tableName) {
        try {
            ContentValues values = toContentValues(object);
            if (values != null) {
                return database.update(tableName, values, where, whereArgs);
            }
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return -1;
    }

    /**
     * A null selection matches every row; the result is null, not an empty list, when the table is
     * empty or the query fails.
     */
    protected synchronized ArrayList<T> queryAll(String tableName) {
        ArrayList<T> infoList = null;
        try {
            infoList = queryList(null, null, tableName);
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return infoList;
    }

    /**
     * Builds one element per row through fromCursor and drops rows it maps to null. The list is
     * created only after a first row exists, so a query with no rows gives null. The finally block
     * closes the cursor on every path.
     */
    protected synchronized ArrayList<T> queryList(String selection, String[] selectionArgs, String tableName) {
        Cursor cur = null;
        ArrayList<T> infoList = null;
        try {
            cur = database.query(tableName, null, selection, selectionArgs, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                infoList = new ArrayList<T>();
                do {
                    T dInfo = fromCursor(cur);
                    if (dInfo != null) {
                        infoList.add(dInfo);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return infoList;
    }

    /**
     * Maps only the first matching row; returns null when nothing matches or the query throws.
     */
    protected synchronized T queryById(long id, String tableName) {
        Cursor cur = null;
        T dInfo = null;
        try {
            cur = database.query(tableName, null, "id=" + id, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                dInfo = fromCursor(cur);
            }
        } catch (Exception e) {
            Logger.error("CommonDatabase", "", e.getCause());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return dInfo;
    }
}
