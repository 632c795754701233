package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * 数据库辅助基类: 按实体类的 Table/Column/PrimaryKey 注解建表, 升级时重建
 */
public class TableDbHelper extends SQLiteOpenHelper {

    private final Class<?>[] tableClasses;

    public TableDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            Class<?>[] tableClasses) {
        super(context, name, factory, version);
        this.tableClasses = tableClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> cls : tableClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(cls.getAnnotation(Table.class).name()).append(" (");
            String sep = "";
            for (Field field : cls.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                sql.append(sep).append(column.name()).append(' ').append(sqlType(field.getType()));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> cls : tableClasses) {
            db.execSQL("DROP TABLE IF EXISTS " + cls.getAnnotation(Table.class).name());
        }
        onCreate(db);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
