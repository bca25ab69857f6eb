/*
 * Stores codeless event configuration in a private SQLite file with three two-column tables:
 * native pages keyed by page name, hybrid pages keyed by URL, and current elements keyed by a
 * value. One lazily created instance shares a static connection and an open counter, so `open` or
 * `ensureOpened` must run before any save, update, query or drop, and each `release` undoes one
 * open. `saveConfig` inserts a row and `updateConfig` rewrites the events column, both through
 * `executeWrite` inside a transaction. `queryEvents` reads the events column back by key.
 */
package com.tendcloud.tenddata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.BaseColumns;

import java.io.File;

public final class CodelessDatabase {
	// 双重检查锁的单例模式，延迟加载
	private static volatile CodelessDatabase instance = null;

	public static CodelessDatabase getInstance() {
		if (instance == null) {
			synchronized (CodelessDatabase.class) {
				if (instance == null) {
					instance = new CodelessDatabase();
				}
			}
		}
		return instance;
	}

	private CodelessDatabase() {

	}

	/**
	 * Type keys that pick the table and key column; native and hybrid double as table names, while
	 * currentElements maps to the table "ce".
	 */
	public static final String TYPE_NATIVE = "native";
	public static final String TYPE_HYBRID = "hybrid";
	public static final String TYPE_CURRENT_ELEMENTS = "currentElements";

	public static final String NATIVE_VALUE = "native_value";
	public static final String HYBRID_VALUE = "hybrid_value";

	private static final String DB_NAME = "TDcodeless_config.db";

	/**
	 * Write modes that executeWrite switches on.
	 */
	private final int ACTION_INSERT = 1;
	private final int ACTION_UPDATE = 2;
	private final int ACTION_DELETE = 3;

	/**
	 * Shared by the single instance: the open connection and how many opens it still has to be
	 * released for.
	 */
	private static SQLiteDatabase database = null;
	private static int openCount = 0;
	private static final int DB_VERSION = 1;

	public void ensureOpened() {
		openDatabase();
	}
	
	/**
	 * Only the first non-null context is kept, as its application context, so later calls cannot
	 * replace it.
	 */
	public void open(Context context) {
		if (null == AppContextHolder.appContext && null != context) {
			AppContextHolder.appContext = context.getApplicationContext();
		}
		openDatabase();
	}
	
	public void release() {
		closeDatabase();
	}

	boolean isOpen() {
		if (null == database || false == database.isOpen()) {
			return false;
		}
		return true;
	}

	/**
	 * 打开数据库
	 * 
	 */
	private synchronized void openDatabase() {
		try {
			// Without an application context nothing opens and database stays null.
			if (null == AppContextHolder.appContext) {
				return;
			}
			if (null == database) {
				database = AppContextHolder.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				File dbFile = AppContextHolder.appContext.getDatabasePath(DB_NAME);
				boolean existed = dbFile.exists();
				// 保证dbFile文件所在的文件夹已经存在
				if (!dbFile.getParentFile().exists()) {
					dbFile.getParentFile().mkdirs();
				}
				// Byte sizes compared with the file length; a file over both is cleared by
				// dropping and recreating every table.
				final long threshold = 18432000L;
				final long criticality = 20377600L;

				// 数据库文件过大时重建所有的表
				if (dbFile.length() > threshold && dbFile.length() > criticality) {
					dropAllTables();
					createAllTables();
				}

				// Caps the database at this many bytes from now on.
				database.setMaximumSize(20480000L);
				openCount = 1;
				// When the file already existed, a stored version below DB_VERSION (for example 0
				// against 1) recreates the tables, dropping all saved rows.
				if (!existed) {
					createAllTables();
				} else {
					int oldVersion = database.getVersion();
					if (DB_VERSION > oldVersion) {
						dropAllTables();
						createAllTables();
					}
				}
			} else {
				// A connection already exists, so this only counts another open that needs its own
				// release.
				openCount += 1;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 删除指定的表
	 * 
	 */
	public void dropTable(String tableName) {
		// An unknown name drops nothing.
		switch (tableName) {
		case TYPE_NATIVE:
			NativeTable.dropTable(database);
			break;
		case TYPE_HYBRID:
			HybridTable.dropTable(database);
			break;
		case TYPE_CURRENT_ELEMENTS:
			CurrentElementsTable.dropTable(database);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除所有的表（遇到更新的时候要删除以前的表）
	 * 
	 */
	private static void dropAllTables() {
		// The version is written first so the recreated schema is recorded as current.
		database.setVersion(DB_VERSION);
		NativeTable.dropTable(database);
		CurrentElementsTable.dropTable(database);
		HybridTable.dropTable(database);
	}

	/**
	 * 初始化的时候创建所有的表
	 * 
	 */
	private void createAllTables() {
		database.setVersion(DB_VERSION);
		NativeTable.createTable(database);
		CurrentElementsTable.createTable(database);
		HybridTable.createTable(database);
	}

	/**
	 * DELETE THIS DATABASE
	 */
	public synchronized boolean deleteDatabase() {
		try {
			// This removes only one open, so the connection closes only if the count reaches zero.
			closeDatabase();
			File dbPath = AppContextHolder.appContext.getDatabasePath(DB_NAME);
			if (false == dbPath.exists()) {
				return true;
			}
			/*
			 * SQLiteDatabase.deleteDatabase(dbPath) 只在SDK>=16时使用
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The platform call also removes the journal and other side files; older releases
				// delete just the main file.
				return SQLiteDatabase.deleteDatabase(dbPath);
			} else {
				return dbPath.delete();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 数据库关闭
	 * 
	 */
	private synchronized void closeDatabase() {
		openCount -= 1;
		// Clamped so extra releases cannot drive the count negative and spoil later opens.
		openCount = Math.max(0, openCount);
		if (0 == openCount && null != database) {
			database.close();
			database = null;
		}
	}

	/**
	 * 对表中的数据进行操作
	 * 
	 */
	private synchronized long executeWrite(String tablename, ContentValues cv, String whereClause, String[] selectArg,
			int writeType) {

		// Holds the row id for an insert (Android gives -1 when the insert fails) or the changed
		// row count for an update or delete; it stays 0 for an unknown mode.
		long insertCount = 0L;
		if (SdkVersion.isEmpty(tablename)) {
			return insertCount;
		}
		database.beginTransaction();
		try {
			switch (writeType) {
			// 添加
			case ACTION_INSERT:
				insertCount = database.insert(tablename, null, cv);
				break;
			// 更新
			case ACTION_UPDATE:
				insertCount = database.update(tablename, cv, whereClause, selectArg);
				break;
			// 删除
			case ACTION_DELETE:
				insertCount = database.delete(tablename, whereClause, selectArg);
				break;
			}
			// Without this mark, endTransaction rolls the write back.
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			// The finally block still ends the transaction before this value is returned.
			return insertCount;
		} finally {
			database.endTransaction();
		}
		return insertCount;
	}

	/**
	 * 保存配置信息，数据库操作
	 * 
	 */
	public synchronized long saveConfig(String value, String events, String type) {
		try {
			ContentValues cv = new ContentValues();
			String tableName = "";
			// For example type "hybrid" with value "a.html" puts url=a.html and the events into
			// table hybrid; an unknown type leaves the table name and values empty.
			switch (type) {
			case TYPE_NATIVE:
				tableName = TYPE_NATIVE;
				cv.put(NativeTable.PAGE_NAME, value);
				cv.put(NativeTable.EVENTS, events);
				break;
			case TYPE_CURRENT_ELEMENTS:
				tableName = CurrentElementsTable.TABLE;
				cv.put(CurrentElementsTable.VALUE, value);
				cv.put(CurrentElementsTable.EVENTS, events);
				break;
			case TYPE_HYBRID:
				tableName = TYPE_HYBRID;
				cv.put(HybridTable.URL, value);
				cv.put(HybridTable.EVENTS, events);
				break;
			default:
				break;
			}
			CodelessLogger.dForInternal("[CodelessSQLiteDataSaver] saveConfig :tableName: " + tableName + "\nevents: " + events + "\n");
			// Each key column is a primary key, so saving a key that is already stored fails and
			// returns -1; updateConfig is the call that changes an existing row.
			return executeWrite(tableName, cv, null, null, ACTION_INSERT);
		} catch (Throwable e) {
		}
		// Reached only when building the values or the write threw.
		return -1;
	}

	/**
	 * 更新配置信息
	 * 
	 */
	public synchronized long updateConfig(String value, String events, String type) {
		// A null type is not checked and throws from the string switch, which this method does not
		// catch.
		if (null == value) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		// The literal matches the EVENTS column name in all three tables.
		cv.put("events", events);
		switch (type) {
		case TYPE_NATIVE:
			return executeWrite(TYPE_NATIVE, cv, NativeTable.PAGE_NAME + "=?", new String[] { value }, ACTION_UPDATE);
		case TYPE_CURRENT_ELEMENTS:
			return executeWrite(CurrentElementsTable.TABLE, cv, CurrentElementsTable.VALUE + "=?",
					new String[] { value }, ACTION_UPDATE);
		case TYPE_HYBRID:
			return executeWrite(TYPE_HYBRID, cv, HybridTable.URL + "=?", new String[] { value }, ACTION_UPDATE);
		default:
			break;
		}
		return -1;
	}

	/**
	 * 查询配置信息
	 * 
	 */
	public synchronized String queryEvents(String value, String type) {
		// Empty text is the answer for a null key, a null type, no matching row or a failed query.
		String events = "";
		if (null == value) {
			return events;
		}

		if (null == type) {
			return events;
		}

		String table = "";
		String where = "";
		switch (type) {
		case TYPE_NATIVE:
			table = TYPE_NATIVE;
			where = NativeTable.PAGE_NAME;
			break;
		case TYPE_CURRENT_ELEMENTS:
			table = CurrentElementsTable.TABLE;
			where = CurrentElementsTable.VALUE;
			break;
		case TYPE_HYBRID:
			table = TYPE_HYBRID;
			where = HybridTable.URL;
			break;
		default:
			break;
		}

		Cursor cursor = null;
		try {
			// Selects the events column of the rows whose key equals value, passing value as a
			// bound argument.
			cursor = database.query(table, new String[] { "events" }, where + " = ?", new String[] { value },
					null, null, null);
			if (cursor.moveToFirst()) {
				// Keeps the last row read; since the key is a primary key, at most one row
				// matches. A row whose read throws is skipped.
				while (!cursor.isAfterLast()) {
					try {
						events = cursor.getString(0);
						cursor.moveToNext();
					} catch (Throwable e) {
						cursor.moveToNext();
						continue;
					}
				}
			}
			return events;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return events;
	}

	/**
	 * 对native界面配置信息表进行操作 (native)
	 */
	static final class NativeTable implements BaseColumns {

		private NativeTable() {
		}

		private static final String PAGE_NAME = "page_name";
		private static final String EVENTS = "events";
		private static final String TABLE = TYPE_NATIVE;

		/** create tables **/
		private static void createTable(SQLiteDatabase db) {
			// The page name is the primary key, which makes a duplicate insert fail.
			String createSql = "CREATE TABLE " + TABLE + " (" + PAGE_NAME + " TEXT PRIMARY KEY," + EVENTS + " TEXT" + ")";
			db.execSQL(createSql);
		}

		/** drop table **/
		private static void dropTable(SQLiteDatabase db) {
			String dropSql = "DROP TABLE IF EXISTS " + TABLE;
			db.execSQL(dropSql);
		}

	}

	/**
	 * 对当前界面元素对应的事件信息表进行操作（ce）
	 * 
	 */
	static final class CurrentElementsTable implements BaseColumns {

		private CurrentElementsTable() {
		}

		private static final String VALUE = "value";
		private static final String EVENTS = "events";
		private static final String TABLE = "ce";

		/** create tables **/
		private static void createTable(SQLiteDatabase db) {
			// Keyed by the element value, which makes a duplicate insert fail.
			String createSql = "CREATE TABLE " + TABLE + " (" + VALUE + " TEXT PRIMARY KEY," + EVENTS + " TEXT" + ")";
			db.execSQL(createSql);
		}

		/** drop table **/
		private static void dropTable(SQLiteDatabase db) {
			String dropSql = "DROP TABLE IF EXISTS " + TABLE;
			db.execSQL(dropSql);
		}

	}

	/**
	 * 对hybrid界面配置信息表进行操作（hybrid）
	 * 
	 */
	static final class HybridTable implements BaseColumns {

		private HybridTable() {
		}

		private static final String URL = "url";
		private static final String EVENTS = "events";
		private static final String TABLE = TYPE_HYBRID;

		/** create tables **/
		private static void createTable(SQLiteDatabase db) {
			// Keyed by URL, which makes a duplicate insert fail.
			String createSql = "CREATE TABLE " + TABLE + " (" + URL
					+ " TEXT PRIMARY KEY," + EVENTS + " TEXT" + ")";
			db.execSQL(createSql);
		}

		/** drop table **/
		private static void dropTable(SQLiteDatabase db) {
			String dropSql = "DROP TABLE IF EXISTS " + TABLE;
			db.execSQL(dropSql);
		}

	}
}
