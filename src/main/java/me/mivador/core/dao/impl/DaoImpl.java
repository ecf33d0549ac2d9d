/*
 * Maps domain objects to SQLite tables through Storer, using one static open helper that all
 * instances share. The helper opens "data.db" with the app's version code as the schema version,
 * so a new app version makes SQLite call onUpgrade. Both onCreate and onUpgrade walk the classes
 * in StoreRegistrar. Most operations fetch the writable database into db again, build SQL with
 * placeholders, and run it in its own transaction unless the current thread already holds the
 * database lock. Subclasses add their own queries.
 */
package me.mivador.core.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import junit.framework.Assert;

import me.mivador.core.dao.Dao;
import me.mivador.core.dao.StoreRegistrar;
import me.mivador.core.dao.annotation.NeedStore;
import me.mivador.core.dao.domain.DomainObject;
import me.mivador.core.dao.support.Storer;

/**
 * 
 * 
 * @Description: 基类数据访问层实现，采用the hook pattern 模板方法模式<br/>
 * 		    其中查询只提供按id查，其余查询在xxDaoImpl实现类中按照业务需求自己实现。<br />
 *          使用者可以继承此抽像实现类实现特有的业务查询。
 * 
 */
public abstract class DaoImpl implements Dao {
	/**
	 * The helper is built from whichever context was stored when it was first needed.
	 */
	protected static Context context;  
	protected SQLiteDatabase db;
	private static SQLiteOpenHelper DBHelper;
	private static boolean fromSdcard = false;

	/**
	 * If the package lookup fails, DBHelper stays null and creation is tried again on the next
	 * call.
	 */
	private synchronized static SQLiteOpenHelper getDatabaseHelper() 
	{
		if (DBHelper == null) 
		{
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				DBHelper = new DatabaseHelper(context, "data.db", packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return DBHelper;
	}

	public DaoImpl(Context context) 
	{
		try 
		{
			fromSdcard = false;
			DaoImpl.context = context;
			db = openDatabase();
		}
		catch (SQLiteException ex) 
		{
			// Only this exact message triggers the single retry. Any other failure to open reaches
			// the caller.
			if ("unable to open database file".equalsIgnoreCase(ex.getMessage())) 
			{
				fromSdcard = true;
				DaoImpl.context = context;
				db = openDatabase();
			} else {
				throw ex;
			}
		}
	}

	/**
	 * 获取到数据库（可写)
	 */
	protected synchronized SQLiteDatabase openDatabase() 
	{
		SQLiteDatabase sqLiteDatabase = null;
		try
		{
			sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
			if (sqLiteDatabase.isReadOnly()) 
			{
				sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
			}
		}
		catch (SQLiteException ex)
		{
			// Dropping the cached helper forces a new one to be built. If this second open also
			// fails, the exception propagates.
			ex.printStackTrace();
			DBHelper = null;
			sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
		}
		return sqLiteDatabase;
	}

	public synchronized void close() 
	{
	}

	/**
	 * 保存一个对象
	 * 
	 * @param object
	 *            对象
	 * @return 保存是否成功
	 */
	public synchronized boolean save(DomainObject object) 
	{
		boolean success = false;
		if (object != null)
		{
			try 
			{
				// A set id that matches a stored row means update. A null id, or an id with no
				// stored row, falls through to insert. For example, with id 5 and row 5 present,
				// save updates and returns true. If row 5 is absent, save inserts and the object's
				// id becomes the new row id.
				if (object.getId() != null) 
				{
					DomainObject domainObject = findById(object.getId(), object.getClass());
					if (domainObject != null) 
					{
						update(object);
						return true;
					}
				}
				// When Storer yields no values, nothing is inserted and the id becomes -1.
				long id = executeInsert(object);
				object.setId((int) id);// id的生成，由数据库模块自动生成
				success = true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * 删除一个对象
	 * 
	 * @param id
	 *            对象的id
	 */
	public synchronized void delete(int id, Class<? extends DomainObject> clazz) 
	{
		String tableName = Storer.getStoreAnnotationTableName(clazz);
		db = openDatabase();
		delete(tableName, new String[] { "_id" }, new String[] { String.valueOf(id) });
	}

	/**
	 * 删除表内的全部数据
	 *
	 * @param clazz 对象Class
	 */
	public synchronized void clear(Class<? extends DomainObject> clazz)
	{
		String tableName = Storer.getStoreAnnotationTableName(clazz);
		db = openDatabase();
		// A null where list produces a bare DELETE FROM, which removes every row.
		delete(tableName, null, null);
	}

	@Override
	public synchronized void delete(DomainObject object)
	{
		// A null id fails the assertion before anything is deleted. Clearing the id afterwards
		// makes a later save insert a new row.
		Assert.assertNotNull("DomainObject doesn't be saved.", object.getId());
		delete(object.getId(), object.getClass());
		object.setId(null);
	}

	/**
	 * 修改一个对象
	 * 
	 * @param object
	 *            对象
	 */
	public synchronized void update(DomainObject object) 
	{
		String tableName = Storer.getStoreAnnotationTableName(object.getClass());
		try 
		{
			ContentValues values = Storer.getStoreContentValues(object);
			StringBuilder updateSQL = new StringBuilder();
			updateSQL.append("UPDATE ").append(tableName).append(" SET ");
			int size = values.size();
			// 列值通过参数绑定传入
			String[] bindArgs = new String[size];
			int index = 0;
			for (Map.Entry<String, Object> entry : values.valueSet())
			{
				// bindArgs is filled in the same loop, so placeholder i+1 matches column i. For
				// example, name "x", age 3 and id 5 give "UPDATE t SET `name`=?,`age`=? WHERE
				// _id=5" with the arguments "x" and "3".
				updateSQL.append(index > 0 ? "," : "");
				updateSQL.append("`").append(entry.getKey()).append("`");
				Object value = entry.getValue();
				updateSQL.append("=?");
				bindArgs[index] = String.valueOf(value);
				index++;
			}
			updateSQL.append(" WHERE ").append("_id=").append(object.getId());

			db = openDatabase();
			final SQLiteStatement stmt = db.compileStatement(updateSQL.toString());
			for (int i = 0; i < bindArgs.length; i++)
			{
				stmt.bindString(i + 1, bindArgs[i]);
			}
			// If this thread already holds the lock, for example inside a caller's transaction,
			// the statement runs within that work. Otherwise it gets a transaction of its own.
			if (db.isDbLockedByCurrentThread())
			{
				synchronized (stmt) {
					stmt.execute();
				}
			}
			else
			{
				db.beginTransaction();
				try
				{
					synchronized (stmt) {
						stmt.execute();
					}
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}
			stmt.close();

		} catch (NoSuchMethodException e) {
			Assert.assertEquals("NoSuchMethodException", 1, 0);
		} catch (InvocationTargetException e) {
			Assert.assertEquals("InvocationTargetException", 1, 0);
		} catch (IllegalAccessException e) {
			Assert.assertEquals("IllegalAccessException", 1, 0);
		} catch (ClassNotFoundException e) {
			Assert.assertEquals("ClassNotFoundException", 1, 0);
		} catch (InstantiationException e) {
			Assert.assertEquals("InstantiationException", 1, 0);
		}
	}

	/**
	 * 查找一个对象
	 * 
	 * @param id
	 *            对象的id
	 * @return 返回找到的对象
	 */
	public synchronized DomainObject findById(int id, Class<? extends DomainObject> clazz) 
	{
		DomainObject object = null;
		String tableName = Storer.getStoreAnnotationTableName(clazz);
		db = openDatabase();
		String sql = "select * from " + tableName + " where _id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		// Only the first matching row is mapped. No match gives null.
		if (cursor.moveToFirst()) 
		{
			object = Storer.dbCursorToDomainObject(cursor, clazz);
		}
		cursor.close();
		return object;
	}

	/**
	 * 判断指定数据是否存在
	 * 
	 * @param id 键值
	 * @param tableName 判断该key值是否存在与的表名
	 * @return true为存在，反之不存在
	 */
	public boolean exist(int id, String tableName)
	{
		StringBuffer sql = new StringBuffer("select 1 from ").append(tableName);
		sql.append(" where ").append("_id").append(" =  ?");
		
		db = openDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(id)});

		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Uses db as it currently stands, without reopening it, so it relies on the constructor or an
	 * earlier call having opened it. Builds "INSERT INTO t(`a`,`b`) VALUES (?,?)" and returns the
	 * new row id, or -1 when there are no values.
	 */
	protected Long executeInsert(DomainObject object) throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException 
	{
		StringBuilder insertSQL = new StringBuilder();
		insertSQL.append("INSERT");
		insertSQL.append(" INTO ").append(Storer.getStoreAnnotationTableName(object.getClass()));
		insertSQL.append('(');
		ContentValues initialValues = Storer.getStoreContentValues(object);
		int size = initialValues != null && initialValues.size() > 0 ? initialValues.size() : 0;
		Long rowId;
		if (size > 0) 
		{
			Object[] bindArgs = new Object[size];
			int i = 0;
			for (Map.Entry<String, Object> entry : initialValues.valueSet()) 
			{
				insertSQL.append((i > 0) ? "," : "");
				insertSQL.append("`").append(entry.getKey()).append("`");
				bindArgs[i++] = (entry.getValue());
			}
			insertSQL.append(')');
			insertSQL.append(" VALUES (");
			for (int j = 0; j < size; j++) 
			{
				insertSQL.append(j > 0 ? ",?" : "?");
			}
			insertSQL.append(')');
			final SQLiteStatement stmt = db.compileStatement(insertSQL.toString());
			// Long 按整数绑定，其余按字符串绑定
			for (int j = 0; j < size; j++)
			{
				// Long values get an integer binding. All other values, Integer included, are
				// bound as their String.valueOf text.
				if(bindArgs[j] instanceof Long) {
				    stmt.bindLong(j + 1, (Long) bindArgs[j]);
                }
				else {
                    stmt.bindString(j + 1, String.valueOf(bindArgs[j]));
                }
			}

			if (db.isDbLockedByCurrentThread())
			{
				synchronized (stmt) {
					rowId = stmt.executeInsert();
				}
			}
			else
			{
				db.beginTransaction();
				try
				{
					synchronized (stmt) {
						rowId = stmt.executeInsert();
					}
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}
			stmt.close();

		}
		else
		{
			rowId = -1L;
		}
		return rowId;
	}

	/**
	 * Each where column becomes "col=?", and the columns are joined with " and ". For example,
	 * where ["_id"] with args ["7"] gives "DELETE FROM t WHERE _id=?". args must be at least as
	 * long as where.
	 */
	protected void delete(String tableName, String[] where, String[] args)
	{
		StringBuilder deleteSQL = new StringBuilder();
		deleteSQL.append("DELETE FROM ").append(tableName);
		if(where != null)
		{
			deleteSQL.append(" WHERE ");
			String[] ws = new String[where.length];
			for(int i = 0; i < where.length; i++)
			{
				ws[i] = where[i] + "=?";
			}

			String join = TextUtils.join(" and ", ws);
			deleteSQL.append(join);
		}

		db = openDatabase();
		final SQLiteStatement stmt = db.compileStatement(deleteSQL.toString());
		if(where != null)
		{
			for(int i = 0; i < where.length; i++)
			{
				stmt.bindString(i + 1, String.valueOf(args[i]));
			}
		}
		if (db.isDbLockedByCurrentThread())
		{
			synchronized (stmt) {
				stmt.execute();
			}
		}
		else
		{
			db.beginTransaction();
			try
			{
				synchronized (stmt) {
					stmt.execute();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		stmt.close();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context, String name, int versionCode) {
			super(context, name, null, versionCode);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Creates the table for every registered class inside one transaction.
			db.beginTransaction();
			for (Class<? extends DomainObject> clazz : StoreRegistrar.getAllNeedStoreList()) 
			{
				Storer.generateCreate(clazz, db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			db.beginTransaction();
			for (Class<? extends DomainObject> clazz : StoreRegistrar.getAllNeedStoreList())
			{
				try
				{
					// Rows are deleted only for types annotated with reset=true. Exceptions are
					// ignored here, so generateUpdate still runs for this class and the loop
					// continues.
					if(clazz.isAnnotationPresent(NeedStore.class))
					{
						NeedStore store = clazz.getAnnotation(NeedStore.class);
						if(store.reset())
						{
							db.delete(Storer.getStoreAnnotationTableName(clazz), null, null);
						}
					}
				}
				catch (Exception e)
				{}

				Storer.generateUpdate(clazz, db);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}

	}
}
