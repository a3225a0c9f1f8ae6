/*
 * Gives a subclass generic SQLite storage for the entity named by its type argument. The
 * constructor works out the entity class and the table name. columns lists the stored fields, and
 * every read and write goes through that list, matching fields to columns by upper-cased name.
 * Writes turn fields into ContentValues; query turns cursor rows back into new entities through
 * setField. queryInt and queryString build a simple WHERE from pairs of columns and values through
 * select.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IBaseDAO by reflection: the entity T has a table of its own, named by its class in upper case,
 * with a column per field (static and transient ones aside) named by the field in upper case.
 * A row is read back into a new T through its no-argument constructor.
 */
public class BaseDAO<T, PK> implements IBaseDAO<T, PK> {

	protected SQLiteOpenHelper sqliteOpenHelper;
	protected Class<T> entityClass;
	protected String tableName;
	/** The column query(PK) looks up; subclasses name their key column. */
	protected String idColumn = "ROWID";

	@SuppressWarnings("unchecked")
	public BaseDAO(SQLiteOpenHelper sqliteOpenHelper) {
		this.sqliteOpenHelper = sqliteOpenHelper;
		// Works only for a subclass that fixes T, as ClockDAO does with BaseDAO<ClockEntity,
		// Long>. For a raw BaseDAO, the generic superclass is not a ParameterizedType and the cast
		// throws.
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		tableName = tableName(entityClass);
	}

	public static String tableName(Class<?> entityClass) {
		// ClockEntity gives the table "CLOCKENTITY". Locale.US keeps the upper-casing the same on
		// every device locale, for example under Turkish rules for the letter i.
		return entityClass.getSimpleName().toUpperCase(Locale.US);
	}

	/** The stored fields of an entity class, in declaration order. */
	public static List<Field> columns(Class<?> entityClass) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : entityClass.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Synthetic fields, such as an inner class's reference to its outer object, are not
			// stored.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				// Lets private fields be read and set by the writes and reads below.
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	/** The SQLite type of a field: INTEGER for whole numbers and booleans, REAL, else TEXT. */
	public static String columnType(Field field) {
		Class<?> type = field.getType();
		if (type == int.class || type == long.class || type == short.class || type == byte.class
				|| type == boolean.class || type == Integer.class || type == Long.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	public SQLiteDatabase getDatabase(boolean writable) {
		return writable ? sqliteOpenHelper.getWritableDatabase() : sqliteOpenHelper.getReadableDatabase();
	}

	/**
	 * The entity's fields as column values. With type 0 every field is written; with any other
	 * type the fields holding null are left out, so an update keeps what the row had there.
	 */
	public ContentValues createContentValues(T entity, int type) throws IllegalAccessException, SQLException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entityClass)) {
			String column = field.getName().toUpperCase(Locale.US);
			// With type 1, an entity whose price is null and whose steps is 500 gives only
			// STEPS=500.
			Object value = field.get(entity);
			if (value == null) {
				if (type == 0) {
					values.putNull(column);
				}
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 and 0, and setField reads any nonzero value back as
				// true.
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Long || value instanceof Integer || value instanceof Short
					|| value instanceof Byte) {
				values.put(column, ((Number) value).longValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else {
				// java.sql.SQLException is thrown for any other field type, and insert and update
				// catch it.
				throw new SQLException("no column type for " + field.getType().getName());
			}
		}
		return values;
	}

	@Override
	public long insert(T entity) {
		try {
			// Returns the new row id, or -1 when SQLite or the field conversion fails.
			return getDatabase(true).insert(tableName, null, createContentValues(entity, 0));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Updates the rows matching whereClause with the entity's non-null fields; returns their count. */
	protected int update(T entity, String whereClause, String... whereArgs) {
		try {
			return getDatabase(true).update(tableName, createContentValues(entity, 1), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Sets one column of the rows matching whereClause; returns their count. */
	protected int updateColumn(String column, Object value, String whereClause, String... whereArgs) {
		ContentValues values = new ContentValues();
		// The value is stored as text, for example 1 as "1". Unlike update, this does not catch
		// SQLite errors.
		values.put(column, String.valueOf(value));
		return getDatabase(true).update(tableName, values, whereClause, whereArgs);
	}

	@Override
	public T query(PK id) {
		// Looks up by idColumn, which is ROWID unless a subclass sets it, and asks for one row at
		// most.
		List<T> list = query(null, idColumn + "=?", new String[] { String.valueOf(id) }, null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor c = getDatabase(false).query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			List<Field> fields = columns(entityClass);
			while (c.moveToNext()) {
				// Needs a no-argument constructor. Fields whose column is missing from the cursor
				// keep the values that constructor gives them.
				T entity = entityClass.newInstance();
				for (Field field : fields) {
					int index = c.getColumnIndex(field.getName().toUpperCase(Locale.US));
					if (index >= 0) {
						setField(entity, field, c, index);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			// Any reflection or conversion failure is rethrown unchecked, after the finally block
			// closes the cursor.
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private void setField(T entity, Field field, Cursor c, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		// A NULL goes into boxed and String fields as null. Primitive fields take the cursor's
		// numeric reading instead.
		if (c.isNull(index) && !type.isPrimitive()) {
			field.set(entity, null);
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, c.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, c.getLong(index));
		} else if (type == short.class) {
			field.setShort(entity, c.getShort(index));
		} else if (type == byte.class) {
			field.setByte(entity, (byte) c.getInt(index));
		} else if (type == boolean.class) {
			field.setBoolean(entity, c.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(entity, c.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, c.getDouble(index));
		} else {
			field.set(entity, c.getString(index));
		}
	}

	@Override
	public List<T> queryByField(String field, Object value, String orderBy) {
		// value is compared through its String.valueOf form.
		return query(null, field + "=?", new String[] { String.valueOf(value) }, null, null, orderBy, null);
	}

	/**
	 * The first value of "SELECT expr FROM table WHERE column=? AND ...", 0 when there is no row.
	 * A column whose value is "" is left out of the condition (any value matches it); a null value
	 * matches an empty column.
	 */
	protected int queryInt(String expr, String[] columns, String... values) {
		Cursor c = select(expr, columns, values);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** As queryInt, for a text value; null when there is no row or the value is null. */
	protected String queryString(String expr, String[] columns, String... values) {
		Cursor c = select(expr, columns, values);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * values must have at least as many entries as columns. With columns {"DATE","EMAIL"}, values
	 * {"", "a"} give " WHERE EMAIL=?" with args ["a"], and values {null, "a"} give " WHERE DATE IS
	 * NULL AND EMAIL=?".
	 */
	private Cursor select(String expr, String[] columns, String[] values) {
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (int i = 0; i < columns.length; i++) {
			if (values[i] != null && values[i].length() == 0) {
				continue;
			}
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(columns[i]);
			if (values[i] == null) {
				where.append(" IS NULL");
			} else {
				where.append("=?");
				args.add(values[i]);
			}
		}
		return getDatabase(false).rawQuery("SELECT " + expr + " FROM " + tableName + where,
				args.toArray(new String[args.size()]));
	}
}
