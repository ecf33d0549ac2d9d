/*
 * Reflection-based mapping between DomainObject subclasses and SQLite tables. Every method goes
 * through getStoreFields, which walks the class up to DomainObject once and caches its annotated
 * fields, so create, update, write and read all use the same columns in the same order.
 * generateCreate or generateUpdate must have run for a class before its values are written, and
 * readValue reverses the encoding that getStoreContentValues applies.
 */
package me.mivador.core.dao.support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.mivador.core.dao.annotation.NeedStore;
import me.mivador.core.dao.domain.DomainObject;

/**
 * 
 * @Description: 根据 @NeedStore 注解完成对象与表之间的转换：建表、升级表、
 *               对象转 ContentValues、游标行转对象。<br/>
 *               列为类（及 DomainObject 以下的父类）中标注 @NeedStore 的非静态字段，
 *               列名为注解的 name，未填写时为字段名；另有 _id 列对应 DomainObject 的 id。<br/>
 *               列类型：int/long/short/byte/boolean 为 INTEGER（boolean 存 1/0），
 *               double/float 为 REAL，String/char/枚举为 TEXT（枚举存 name()）。
 * 
 */
public final class Storer
{
	public static final String ID = "_id";

	/**
	 * Per-class cache filled lazily by getStoreFields; two threads that miss at the same time each
	 * build an equal list, and the last put wins.
	 */
	private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

	private Storer()
	{
	}

	/**
	 * 表名：类上 @NeedStore 的 name，未填写时为类的简单名。
	 */
	public static String getStoreAnnotationTableName(Class clazz)
	{
		NeedStore store = (NeedStore) clazz.getAnnotation(NeedStore.class);
		if (store != null && store.name().length() > 0)
		{
			return store.name();
		}
		return clazz.getSimpleName();
	}

	/**
	 * 对象的列值。值为 null 的字段不放入（DaoImpl 会把 null 绑定成字符串 "null"），
	 * 所以 update 不会把列改回 NULL。id 不为 null 时放入 _id。
	 */
	public static ContentValues getStoreContentValues(DomainObject object) throws ClassNotFoundException,
			NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		ContentValues values = new ContentValues();
		if (object.getId() != null)
		{
			// _id is written only for objects that already have an id, so inserting a new object
			// lets AUTOINCREMENT assign one.
			values.put(ID, Long.valueOf(object.getId()));
		}
		for (Field field : getStoreFields(object.getClass()))
		{
			String column = getColumnName(field);
			// Field.get boxes primitive fields, so they are never null and are always written,
			// e.g. int 0 is stored as 0.
			Object value = field.get(object);
			if (value == null)
			{
				continue;
			}
			// Booleans become 1 or 0 to fit the INTEGER column; enums are stored by name(), so
			// renaming a constant makes old rows unreadable as that constant.
			if (value instanceof Boolean)
			{
				values.put(column, ((Boolean) value) ? 1 : 0);
			}
			else if (value instanceof Enum)
			{
				values.put(column, ((Enum<?>) value).name());
			}
			else if (value instanceof Integer)
			{
				values.put(column, (Integer) value);
			}
			else if (value instanceof Long)
			{
				values.put(column, (Long) value);
			}
			else if (value instanceof Short)
			{
				values.put(column, (Short) value);
			}
			else if (value instanceof Byte)
			{
				values.put(column, (Byte) value);
			}
			else if (value instanceof Double)
			{
				values.put(column, (Double) value);
			}
			else if (value instanceof Float)
			{
				values.put(column, (Float) value);
			}
			else
			{
				// String、Character
				values.put(column, String.valueOf(value));
			}
		}
		return values;
	}

	/**
	 * 游标当前行转为对象：通过无参构造方法创建，再按列名给字段赋值。
	 * 行里没有的列不改动字段；NULL 列使对象字段为 null（基本类型字段保持原值）。
	 * 枚举列的值不是任何常量名时字段为 null。
	 */
	public static DomainObject dbCursorToDomainObject(Cursor cursor, Class<? extends DomainObject> clazz)
	{
		try
		{
			// getDeclaredConstructor with setAccessible also allows a private no-arg constructor.
			Constructor<? extends DomainObject> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			DomainObject object = constructor.newInstance();

			int idIndex = cursor.getColumnIndex(ID);
			// id is set only when the query returns a non-NULL _id, so a query that omits it
			// leaves id null.
			if (idIndex >= 0 && !cursor.isNull(idIndex))
			{
				object.setId(cursor.getInt(idIndex));
			}
			for (Field field : getStoreFields(clazz))
			{
				int index = cursor.getColumnIndex(getColumnName(field));
				if (index < 0)
				{
					continue;
				}
				if (cursor.isNull(index))
				{
					if (!field.getType().isPrimitive())
					{
						field.set(object, null);
					}
					continue;
				}
				field.set(object, readValue(cursor, index, field.getType()));
			}
			return object;
		}
		catch (NoSuchMethodException e)
		{
			// NoSuchMethodException is itself a ReflectiveOperationException, so this catch must
			// stay ahead of the broader one.
			throw new IllegalStateException(clazz.getName() + " 缺少无参构造方法", e);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("无法由数据行创建 " + clazz.getName(), e);
		}
	}

	/**
	 * 建表（已存在则不动）及 index / unique_index 所指的索引。
	 */
	public static void generateCreate(Class clazz, SQLiteDatabase db)
	{
		String table = getStoreAnnotationTableName(clazz);
		// Names are quoted with backticks; getColumnType throws IllegalArgumentException for an
		// unsupported field type before any SQL runs.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `");
		sql.append(table).append("` (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getStoreFields(clazz))
		{
			sql.append(", `").append(getColumnName(field)).append("` ").append(getColumnType(field));
		}
		sql.append(')');
		db.execSQL(sql.toString());
		// Indexes are created after the table because they refer to its columns.
		generateIndexes(clazz, table, db);
	}

	/**
	 * 表不存在时建表；存在时补上缺少的列（ALTER TABLE ADD COLUMN）和索引。已有的列不删除、不改类型。
	 */
	public static void generateUpdate(Class clazz, SQLiteDatabase db)
	{
		String table = getStoreAnnotationTableName(clazz);
		Set<String> columns = getTableColumns(table, db);
		if (columns.isEmpty())
		{
			generateCreate(clazz, db);
			return;
		}
		for (Field field : getStoreFields(clazz))
		{
			String column = getColumnName(field);
			// Compared in lower case because SQLite column names ignore case, so a field column
			// userId is not added again when the table has USERID.
			if (!columns.contains(column.toLowerCase(Locale.US)))
			{
				// Existing rows get NULL in the new column; on reading, that gives null, or leaves
				// a primitive field at its constructor value.
				db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + getColumnType(field));
			}
		}
		generateIndexes(clazz, table, db);
	}

	private static void generateIndexes(Class<?> clazz, String table, SQLiteDatabase db)
	{
		for (Field field : getStoreFields(clazz))
		{
			NeedStore store = field.getAnnotation(NeedStore.class);
			String column = getColumnName(field);
			// unique_index wins when both flags are set, so a column gets at most one index, named
			// like uidx_t_c for table t and column c. If an existing table already holds duplicate
			// values in that column, SQLite refuses the unique index and execSQL throws.
			if (store.unique_index())
			{
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `uidx_" + table + "_" + column + "` ON `" + table + "` (`" + column + "`)");
			}
			else if (store.index())
			{
				db.execSQL("CREATE INDEX IF NOT EXISTS `idx_" + table + "_" + column + "` ON `" + table + "` (`" + column + "`)");
			}
		}
	}

	/**
	 * 表中已有列名（小写）；表不存在时为空集合。
	 */
	private static Set<String> getTableColumns(String table, SQLiteDatabase db)
	{
		Set<String> columns = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
		try
		{
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext())
			{
				columns.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
			}
		}
		finally
		{
			cursor.close();
		}
		return columns;
	}

	private static List<Field> getStoreFields(Class<?> clazz)
	{
		List<Field> fields = FIELDS.get(clazz);
		if (fields != null)
		{
			return fields;
		}
		fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		// _id is reserved first, so a field whose column name is _id in any case is skipped and
		// does not duplicate the primary key.
		names.add(ID);
		// 子类在前：子类与父类的列同名时取子类的字段
		for (Class<?> c = clazz; c != null && c != DomainObject.class && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) || !field.isAnnotationPresent(NeedStore.class))
				{
					continue;
				}
				// add returns false for a name already taken, so a superclass field with the same
				// column name as a subclass field (e.g. both "Title" and "title") is dropped.
				if (names.add(getColumnName(field).toLowerCase(Locale.US)))
				{
					// Made accessible once here, so later get and set calls work on private
					// fields.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		// Unmodifiable, so callers cannot change the cached list shared by all later calls.
		fields = Collections.unmodifiableList(fields);
		FIELDS.put(clazz, fields);
		return fields;
	}

	private static String getColumnName(Field field)
	{
		NeedStore store = field.getAnnotation(NeedStore.class);
		if (store != null && store.name().length() > 0)
		{
			return store.name();
		}
		return field.getName();
	}

	private static String getColumnType(Field field)
	{
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class)
		{
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class)
		{
			return "REAL";
		}
		if (type == String.class || type == char.class || type == Character.class || type.isEnum())
		{
			return "TEXT";
		}
		throw new IllegalArgumentException("不支持存储的字段类型：" + field.getDeclaringClass().getName() + "." + field.getName() + " (" + type.getName() + ")");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object readValue(Cursor cursor, int index, Class<?> type)
	{
		if (type == int.class || type == Integer.class)
		{
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class)
		{
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class)
		{
			return cursor.getShort(index);
		}
		if (type == byte.class || type == Byte.class)
		{
			// Cursor has no byte getter; the int is cast, so 300 becomes 44.
			return (byte) cursor.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class)
		{
			// Also reads text, so a boolean written as "true" in any case, or as "1", comes back
			// true; any other text is false.
			if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING)
			{
				String s = cursor.getString(index);
				return "true".equalsIgnoreCase(s) || "1".equals(s);
			}
			return cursor.getInt(index) != 0;
		}
		if (type == double.class || type == Double.class)
		{
			return cursor.getDouble(index);
		}
		if (type == float.class || type == Float.class)
		{
			return cursor.getFloat(index);
		}
		if (type == char.class || type == Character.class)
		{
			// Only the first character is kept; an empty string gives '\0' for char and null for
			// Character.
			String s = cursor.getString(index);
			if (s.length() > 0)
			{
				return s.charAt(0);
			}
			return type == char.class ? Character.valueOf('\0') : null;
		}
		if (type.isEnum())
		{
			try
			{
				// Enum.valueOf is exact and case-sensitive, unlike JSONParser; an unknown name
				// gives null.
				return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		return cursor.getString(index);
	}
}
