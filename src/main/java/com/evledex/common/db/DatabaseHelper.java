/*
 * OrmLite open helper for zebra.db, kept as one instance per application context. When the
 * database is first created, it builds the task queue and privilege tables and fills the privilege
 * table with one row for each class and method listed in PRIVILEGES, each with an empty jar name.
 * DAOs such as TaskQueueDao get their Dao through getHelper.
 */
package com.evledex.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evledex.entity.dbtable.TblPrivilege;
import com.evledex.entity.dbtable.TblTaskQueue;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The client's database: the task queue and the privileges, which it is created with.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "zebra.db";
	/**
	 * Raising this number makes the platform call onUpgrade, which does nothing, so the existing
	 * tables and privilege rows stay as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	/** Each model class with the methods that requests may call. */
	private static final String[][] PRIVILEGES = {
			{ "com.evledex.model.connmanager.ConnManager", "hearJump" },
			{ "com.evledex.model.filemanager.FileManager",
					"scanFileList,delFiles,audioFileList,videoFileList,imageFileList,playAudio,setSing,playWarning" },
			{ "com.evledex.model.memmanager.MemManager", "currentMem,memInfo,cleanMem" },
			{ "com.evledex.model.mobilemanager.SysManager",
					"killAppProcess,getAppProcess,getAllMemory,getBatteryLevel,getMobileInfo" },
			{ "com.evledex.model.contactsmanager.ContactsManager", "count,exportFile,importFile" },
			{ "com.evledex.model.appmanager.AppManager",
					"getAppList,getAppInfo,installApp,unInstallApp,Md5EncodeFile,getAppIcon" } };

	/**
	 * Shared across threads; it is read and written only inside the synchronized getHelper.
	 */
	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	}

	/**
	 * The helper of the running application.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		// The helper is reused while the application context is the same object; a different
		// context gets a new helper.
		if (instance == null || instance.appContext != app) {
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, TblTaskQueue.class);
			// The privilege table must exist before the seeding loop below inserts rows into it.
			TableUtils.createTable(connectionSource, TblPrivilege.class);
			Dao<TblPrivilege, Integer> dao = getDao(TblPrivilege.class);
			for (String[] row : PRIVILEGES) {
				// Example: the MemManager entry splits into currentMem, memInfo and cleanMem,
				// which gives three rows. className and method form a unique combination, so a
				// method named twice in one entry would make create throw.
				for (String method : row[1].split(",")) {
					dao.create(new TblPrivilege(row[0], method, ""));
				}
			}
		} catch (SQLException e) {
			// onCreate cannot declare a checked exception, so the SQLException is rethrown
			// unchecked and database creation fails.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}
}
