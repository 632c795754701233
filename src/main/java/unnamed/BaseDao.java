package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问基类: 按实体的 Table/Column/PrimaryKey 注解读写一张表
 */
public class BaseDao<T> {

	private SQLiteOpenHelper dbHelper;
	private Class<T> entityClass;
	private String tableName;
	private List<Field> columns = new ArrayList<Field>();
	private Field primaryKey;

	@SuppressWarnings("unchecked")
	public BaseDao(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		tableName = entityClass.getAnnotation(Table.class).name();
		for (Field field : entityClass.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				columns.add(field);
				if (field.isAnnotationPresent(PrimaryKey.class)) {
					primaryKey = field;
				}
			}
		}
	}

	public List<T> query(String[] columnNames, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().query(tableName, columnNames, selection, selectionArgs, groupBy, having, orderBy, limit);
			Constructor<T> constructor = entityClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T item = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(item, readValue(cursor, index, field.getType()));
					}
				}
				result.add(item);
			}
		} catch (Exception e) {
			Logger.error("BaseDao", "query " + tableName + " error: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 新增与更新在同一事务中完成, 返回写入的行数
	 */
	public long saveAll(List<T> insertList, List<T> updateList) {
		long count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (insertList != null) {
				for (T item : insertList) {
					if (db.insert(tableName, null, toValues(item)) != -1) {
						count++;
					}
				}
			}
			if (updateList != null) {
				String where = primaryKey.getAnnotation(Column.class).name() + " = ?";
				for (T item : updateList) {
					count += db.update(tableName, toValues(item), where, new String[] { String.valueOf(primaryKey.get(item)) });
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.error("BaseDao", "saveAll " + tableName + " error: " + e);
			count = 0;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	private Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}

	/**
	 * 主键为空时不写入, 由数据库自增生成
	 */
	private ContentValues toValues(T item) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns) {
			Object value = field.get(item);
			if (value == null) {
				continue;
			}
			String name = field.getAnnotation(Column.class).name();
			if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}
}
