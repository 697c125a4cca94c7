/*
 * Keeps one row per conversation in XfeSessionTable, holding its type, time, id and the other
 * party's name and avatar. saveGroupSession and saveUserSession build an XfeSession from a group
 * or user and pass it to saveSession, which replaces any existing row inside a transaction.
 * getSessions lists conversations by joining the message table, and cursorToSession maps the
 * result columns by position.
 */
package com.evrarel.shareplus.modules.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.helper.DatabaseManager;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.modules.xfe.model.GroupInfo;

import java.util.ArrayList;

public class SessionDao {

    @NonNull
    public static ArrayList getSessions() {
        ArrayList list = new ArrayList();
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        // An unmatched LEFT JOIN row has a NULL F.sessionId, and NULL != '' is not true, so
        // sessions with no messages drop out. GROUP BY collapses each session's joined message
        // rows into one row, and sessions come newest first by H.time.
        String sql = "SELECT H.type,H.time,H.sessionId,H.othName,H.othAvatar FROM XfeSessionTable AS H LEFT JOIN XfeMessageTable AS F  ON (H.sessionId = F.sessionId)  WHERE F.sessionId != ?"
                + "GROUP BY H.sessionId  ORDER BY H.time DESC";
        // The single bound argument is the empty string that F.sessionId is compared against.
        String[] args = new String[]{""};
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            XfeSession session = cursorToSession(c);
            list.add(session);
        }
        c.close();
        return list;
    }

    public synchronized static void deleteSession(String sessionId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeSessionTable";
        final String whereClause = "sessionId = ?";
        final String[] whereArgs = {sessionId};
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    @NonNull
    protected static XfeSession cursorToSession(@NonNull Cursor c) {
        XfeSession session = new XfeSession();
        session.type = c.getInt(0);
        session.time = c.getString(1);
        session.sessionId = c.getString(2);
        session.othName = c.getString(3);
        session.othAvatar = c.getString(4);
        return session;
    }

    public static boolean sessionExists(String sessionId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb();
        final String TABLE_NAME = "XfeSessionTable";
        final String selection = "sessionId = ?";
        final String[] selectionArgs = {sessionId};
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        boolean exists = c.moveToNext();
        c.close();
        return exists;
    }

    /**
     * Delete-then-insert acts as an upsert keyed on sessionId. Both steps share one transaction,
     * so an exception leaves the previous row in place. The exception is only printed and is not
     * passed to the caller.
     */
    public synchronized static void saveSession(XfeSession session) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeSessionTable";
        db.beginTransaction();
        try {
            // replace any existing row for this session
            if (sessionExists(session.sessionId)) {
                deleteSession(session.sessionId);
            }
            ContentValues values = new ContentValues();
            values.put("type", session.type);
            values.put("time", session.time);
            values.put("sessionId", session.sessionId);
            values.put("othName", session.othName);
            values.put("othAvatar", session.othAvatar);
            db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public static void saveGroupSession(GroupInfo group, long time) {
        XfeSession session = new XfeSession();
        session.type = XfeSession.TYPE_GROUP;
        // Time is stored as decimal text, so 1500 becomes "1500".
        session.time = "" + time;
        // Groups use the group id as the session key, while saveUserSession uses the user id, so
        // both kinds share one key space.
        session.sessionId = group.groupId;
        session.othName = group.name;
        session.othAvatar = group.avatar;
        saveSession(session);
    }

    public static void saveUserSession(UserInfo user, long time) {
        XfeSession session = new XfeSession();
        session.type = XfeSession.TYPE_P2P;
        session.time = "" + time;
        session.sessionId = user.userId;
        session.othName = user.name;
        session.othAvatar = user.avatar;
        saveSession(session);
    }
}
