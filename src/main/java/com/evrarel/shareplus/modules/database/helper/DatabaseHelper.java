/*
 * Opens the SharePlus.db SQLite database and builds its tables. onCreate creates the thumbnail,
 * message and session tables in one transaction and skips any table that already exists. onUpgrade
 * first reruns onCreate so that missing tables appear. It then replays the asset scripts
 * database/<n>.sql for each version after the old one, up to the new one. The Context kept from
 * the constructor is used to open those assets, and DatabaseManager.init compares it to decide
 * whether to reuse the helper.
 */
package com.evrarel.shareplus.modules.database.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TAG = DatabaseHelper.class.getSimpleName();

	protected Context context;

	public DatabaseHelper(Context context) {
		super(context, "SharePlus.db", null, 1);
		this.context = context;
    }

	/**
	 * Looks the name up in sqlite_master with the name bound as a query argument, so the text is
	 * matched literally; zero rows means the table does not exist.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean exists = true;

        Cursor cursor = db.query("sqlite_master", new String[] { "name" },
                "type='table' and name=?", new String[] { tableName }, null, null,
                null);

		if (cursor.getCount() < 1) {
			exists = false;
		}

		cursor.close();

		return exists;

	}

	/**
	 * Each line of the asset becomes one entry and later one execSQL call, so every statement must
	 * fit on a single line. A missing asset or a read error is printed, and the lines read so far
	 * are returned, possibly none, so that version's script is skipped without an error.
	 */
	protected ArrayList readSqlLines(int version) {
		ArrayList list = new ArrayList();

        String assetsFileName = "database/" + version + ".sql";

        BufferedReader bufferedReader = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open(assetsFileName);

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                list.add(line);
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		return list;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.log(TAG, "onCreate");
        // The three checks and creates share one transaction; an exception is printed, not
        // rethrown, and ending without setTransactionSuccessful leaves none of them committed.
        db.beginTransaction();
		try {

			if (!tableExists(db, "ThumbInfoTable")) {
				db.execSQL("CREATE TABLE ThumbInfoTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,thumbId TEXT,type INTEGER,time INTEGER,filePath TEXT,thumbPath TEXT);");
			}
			if (!tableExists(db, "XfeMessageTable")) {
				db.execSQL("CREATE TABLE XfeMessageTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,messageId TEXT,sessionId TEXT,ownerId TEXT,type INTEGER,time TEXT,jsonData TEXT,content TEXT);");
			}

			if (!tableExists(db, XfeSession.TABLE_NAME)) {
				db.execSQL(XfeSession.CREATE_SQL);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logger.log(TAG, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);

		onCreate(db);

		db.beginTransaction();
		try {

            // Replays one script per version in ascending order: going from 1 to 3 runs
            // database/2.sql, then database/3.sql. All of them share this transaction, so one
            // failing statement leaves none of them committed.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                ArrayList sqlList = readSqlLines(version);
                for (Iterator iterator = sqlList.iterator(); iterator.hasNext(); ) {
                    String sql = (String) iterator.next();
                    db.execSQL(sql);
                }
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

}
