/*
 * SQLiteOpenHelper for the event database. EventsManager also uses its file name to find the old
 * file and delete it after migrating. onCreate runs only when the helper first opens a database
 * that does not yet exist. It creates both event tables in one transaction and caps the file at
 * 1048576 bytes (1 MiB).
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseUtils extends SQLiteOpenHelper {
	static final String DatabaseFileName = "TDGAtcagentgame.db";
	private static final int DATABASE_VERSION = 1;
	
    DatabaseUtils(Context context) {
        super(context, DatabaseFileName, null, DATABASE_VERSION);
    }
    
    DatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {
    	 TDGALog.d("DatabaseUtils", "Creating database " + db.getVersion());
        // If the handle is not open, the tables are never created.
        if (!db.isOpen()) {
        	TDGALog.d("DatabaseUtils", "Database Not Open");
            return;
        }
        db.setLockingEnabled(true);
        db.beginTransaction();
        db.execSQL(EventsDao.SQL_CREATE_NORMAL_EVENT_TABLE);
        db.execSQL(EventsDao.SQL_CREATE_COUNTABLE_EVENT_TABLE);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.setMaximumSize(1048576L);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
