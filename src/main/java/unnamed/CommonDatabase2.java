/*
 * Base class for typed SQLite table access: a subclass supplies fromCursor and toContentValues,
 * and the insert, update and query helpers convert between T and rows through them. openDatabase
 * has to succeed before any helper is used, because database stays null until then. Open, close
 * and every helper are synchronized on the instance, so calls from several threads run one at a
 * time against the single shared SQLiteDatabase. Failures are logged and turned into -1 or null
 * rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 通用数据库
 * 
 * @param <T>
 */
public abstract class CommonDatabase2<T>
{

    /** 数据库名称 */
    protected String databaseName;

    /** 数据库操作对象 */
    protected SQLiteDatabase database;

    /** Application上下文 */
    protected Context context;

    /**
     * 构造函数
     * 
     * @param context
     *            Application上下文
     * @param databaseName
     *            数据库名称
     */
    public CommonDatabase2(Context context, String databaseName)
    {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * 打开数据库
     * 
     * @param context
     *            Application上下文
     * @return true：成功，false：失败
     */
    protected synchronized boolean openDatabase(Context context)
    {
        // Starts true so an already open database counts as success without being reopened.
        boolean result = true;

        if ((database == null) || !database.isOpen())
        {
            if (context != null)
            {
                try
                {
                    // Uses the context passed in, not the context field; the file named
                    // databaseName is opened in private mode and created if absent.
                    database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
                }
                catch (Exception ex)
                {
                    Logger.warn("CommonDatabase", ex.toString());
                    result = false;
                }
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase()
    {
        if ((database != null) && database.isOpen())
        {
            database.close();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        closeDatabase();
        super.finalize();
    }

    /**
     * 插入记录
     * 
     * @param object
     * @param tableName
     * @return 新记录的行号，失败返回-1
     */
    protected synchronized long insertRecord(T object, String tableName)
    {
        try
        {
            ContentValues values = toContentValues(object);
            // A null from toContentValues skips the write and falls through to -1.
            if (values != null)
            {
                // If openDatabase never succeeded, database is null and this call throws inside
                // the try, so the caller gets -1 just as for a failed conversion.
                return database.insert(tableName, null, values);
            }
        }
        catch (Exception e)
        {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return -1;
    }

    /**
     * 更新记录
     * 
     * @param object
     * @param selection
     * @param selectionArgs
     * @param tableName
     * @return 受影响的行数，失败返回-1
     */
    protected synchronized int updateRecord(T object, String selection, String[] selectionArgs, String tableName)
    {
        try
        {
            ContentValues values = toContentValues(object);
            if (values != null)
            {
                // Returns the number of matching rows changed; -1 comes only from a null
                // conversion or an exception, so 0 means nothing matched the selection.
                return database.update(tableName, values, selection, selectionArgs);
            }
        }
        catch (Exception e)
        {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return -1;
    }

    /**
     * 查询所有数据
     */
    protected synchronized ArrayList<T> queryAll(String tableName)
    {
        ArrayList<T> results = null;
        try
        {
            // Null selection and args select every row; like queryRecords, this yields null for an
            // empty table rather than an empty list.
            results = queryRecords(null, null, tableName);
        }
        catch (Exception e)
        {
            Logger.error("CommonDatabase", "", e.getCause());
        }
        return results;
    }

    /**
     * 查询数据
     * 
     * @param selection
     * @param selectionArgs
     * @param tableName
     * @return 查询结果，无数据时为null
     */
    protected synchronized ArrayList<T> queryRecords(String selection, String[] selectionArgs, String tableName)
    {
        ArrayList<T> results = null;

        Cursor cursor = null;
        try
        {
            // 读取数据
            cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);
            // moveToFirst is false for an empty result, so results stays null and callers must
            // treat null as no rows.
            if ((cursor != null) && cursor.moveToFirst())
            {
                results = new ArrayList<T>();
                do
                {
                    T info = fromCursor(cursor);
                    // Rows that fromCursor maps to null are dropped, so if every row fails
                    // conversion the method returns an empty list instead of null.
                    if (info != null)
                    {
                        results.add(info);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger.error("CommonDatabase", "", e);
        }
        finally
        {
            if (cursor != null)
            {
                // Closing in finally releases the cursor on both the success and the exception
                // path.
                cursor.close();
            }
        }
        return results;
    }

    /**
     * 把结果集转换为元素数据对象
     * 
     * @param cursor
     */
    protected abstract T fromCursor(Cursor cursor);

    /**
     * 把元素数据对象转换为数据库条目对象
     * 
     * @param obj
     */
    protected abstract ContentValues toContentValues(T obj);
}
