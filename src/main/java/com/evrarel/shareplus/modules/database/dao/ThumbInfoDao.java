/*
 * Caches thumbnail locations in ThumbInfoTable, keyed by a numeric type plus the source file path.
 * insertThumb stamps each row with the current time in seconds, and findByTypeAndPath looks a row
 * up. deleteByThumbId removes one row by the _id that cursorToThumbInfo exposes as thumbId, and
 * deleteExpired prunes rows older than a cutoff taken from DateUtils.
 */
package com.evrarel.shareplus.modules.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.utils.DateUtils;
import com.evrarel.shareplus.modules.database.helper.DatabaseManager;
import com.evrarel.shareplus.modules.database.table.ThumbInfo;

public class ThumbInfoDao {

    @Nullable
    public static ThumbInfo findByTypeAndPath(int type, String filePath) {
        ThumbInfo thumbInfo = null;
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb();
        final String tableName = "ThumbInfoTable";
        final String[] columns = {"_id", "type", "filePath", "thumbPath", "time"};
        final String selection = "type = ? AND filePath = ?";
        // The int type is bound as text, because selection arguments are strings: "" + 3 gives
        // "3".
        final String[] selectionArgs = {"" + type, filePath};
        Cursor c = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        // Only the first match is returned, and null when no row matches.
        if (c.moveToFirst()) thumbInfo = cursorToThumbInfo(c);
        c.close();
        return thumbInfo;
    }

    public synchronized static void deleteByThumbId(int thumbId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String tableName = "ThumbInfoTable";
        // The id read back by cursorToThumbInfo comes from _id.
        final String whereClause = "_id = ?";
        final String[] whereArgs = {"" + thumbId};
        db.delete(tableName, whereClause, whereArgs);
    }

    public synchronized static void insertThumb(int type, String filePath, String thumbPath) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String tableName = "ThumbInfoTable";
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("filePath", filePath);
        values.put("thumbPath", thumbPath);
        // Stored in seconds, not milliseconds: 5,000 ms is stored as 5. deleteExpired divides its
        // cutoff the same way, so both sides of its comparison use one unit.
        values.put("time", System.currentTimeMillis() / 1000);
        db.insert(tableName, null, values);
    }

    /**
     * Deletes every row whose time is below the getYesterdayStartMillis value converted to
     * seconds. Any exception is printed and the delete is rolled back.
     */
    public synchronized static void deleteExpired() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "ThumbInfoTable";
        db.beginTransaction();
        try {
            long time = DateUtils.getYesterdayStartMillis() / 1000;
            final String whereClause = "time < ?";
            final String[] whereArgs = {"" + time};
            db.delete(TABLE_NAME, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    protected static ThumbInfo cursorToThumbInfo(Cursor c) {
        ThumbInfo thumbInfo = new ThumbInfo();
        thumbInfo.thumbId = c.getInt(c.getColumnIndex("_id"));
        thumbInfo.type = c.getInt(c.getColumnIndex("type"));
        thumbInfo.filePath = c.getString(c.getColumnIndex("filePath"));
        thumbInfo.thumbPath = c.getString(c.getColumnIndex("thumbPath"));
        thumbInfo.time = c.getInt(c.getColumnIndex("time"));
        return thumbInfo;
    }
}
