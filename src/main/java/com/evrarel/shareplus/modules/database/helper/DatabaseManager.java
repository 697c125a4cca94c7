package com.evrarel.shareplus.modules.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private DatabaseHelper helper;

    private static DatabaseManager instance;

    /**
     * Lazily creates the single shared manager; synchronized so two threads cannot each build one.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() {

    }

    /**
     * Requires init to have run first, since helper stays null until then.
     */
    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

	/**
	 * Only the first call for a context creates the helper; later calls keep it. A new application
	 * (each test starts one in the same process) gets a helper of its own.
	 */
	public synchronized void init(Context context) {
		if (helper != null && helper.context == context) return;
		
		helper = new DatabaseHelper(context);
	}


}
