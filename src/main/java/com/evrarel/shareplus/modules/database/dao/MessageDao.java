/*
 * Persists chat messages in the SQLite table XfeMessageTable through the shared DatabaseManager
 * instance. Before writing, the code calls updateJsonData so that the jsonData column carries the
 * message's serialized extra fields. Reads rebuild each row in cursorToMessage, which restores
 * those fields with parseJsonData, and the list queries then call computeTotalSize on each result.
 * Writers are synchronized on the class, so insert, update and the deletes do not interleave with
 * each other, but reads are not synchronized. insertMessagesIfAbsent runs its existence checks and
 * inserts inside one transaction on the writable database.
 */
package com.evrarel.shareplus.modules.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.evrarel.shareplus.modules.database.helper.DatabaseManager;
import com.evrarel.shareplus.modules.database.table.XfeMessage;

import java.util.ArrayList;

public class MessageDao {

    /**
     * Only the jsonData column is rewritten and the other columns keep their stored values.
     * updateJsonData must run first or stale serialized fields would be written. A messageId with
     * no row updates nothing and raises no error.
     */
    public synchronized static void updateMessage(XfeMessage msg) {
        msg.updateJsonData();
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeMessageTable";
        ContentValues values = new ContentValues();
        values.put("jsonData", msg.jsonData);
        final String whereClause = "messageId = ?";
        final String[] whereArgs = {msg.messageId};
        db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    @NonNull
    public static ArrayList getMessagesAsc(String sessionId) {
        // Raw list of XfeMessage objects, oldest first by the time column; it is empty when the
        // session has no rows.
        ArrayList list = new ArrayList();
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb();
        final String TABLE_NAME = "XfeMessageTable";
        final String selection = "sessionId = ?";
        final String[] selectionArgs = {sessionId};
        final String sortOrder = "time ASC";
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
        while (c.moveToNext()) {
            XfeMessage m = cursorToMessage(c);
            // computeTotalSize runs only after cursorToMessage has parsed jsonData, so it sees the
            // restored fields.
            m.computeTotalSize();
            list.add(m);
        }
        c.close();
        return list;
    }

    public synchronized static void deleteMessage(String msgId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeMessageTable";
        final String whereClause = "messageId = ?";
        final String[] whereArgs = {msgId};
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Removes every message of the session in one statement. SessionDao.deleteSession only touches
     * XfeSessionTable, so dropping a conversation needs both calls.
     */
    public synchronized static void deleteMessagesBySession(String sessionId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeMessageTable";
        final String whereClause = "sessionId = ?";
        final String[] whereArgs = {sessionId};
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public static boolean messageExists(String msgId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb();
        final String TABLE_NAME = "XfeMessageTable";
        final String selection = "messageId = ?";
        final String[] selectionArgs = {msgId};
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // moveToNext is true when at least one row matched; all columns are fetched even though
        // only presence is used.
        boolean exists = c.moveToNext();
        c.close();
        return exists;
    }

    @NonNull
    protected static XfeMessage cursorToMessage(Cursor c) {
        String msgId = c.getString(c.getColumnIndex("messageId"));
        XfeMessage m = new XfeMessage(msgId);
        m.sessionId = c.getString(c.getColumnIndex("sessionId"));
        m.ownerId = c.getString(c.getColumnIndex("ownerId"));
        m.type = c.getInt(c.getColumnIndex("type"));
        m.time = c.getString(c.getColumnIndex("time"));
        m.jsonData = c.getString(c.getColumnIndex("jsonData"));
        m.content = c.getString(c.getColumnIndex("content"));
        // owner, fileList and xfeSpeed live in jsonData
        m.parseJsonData();
        return m;
    }

    @NonNull
    public static ArrayList getMessagesDesc(String sessionId) {
        ArrayList list = new ArrayList();
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb();
        final String TABLE_NAME = "XfeMessageTable";
        final String selection = "sessionId = ?";
        final String[] selectionArgs = {sessionId};
        final String sortOrder = "time DESC";
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
        while (c.moveToNext()) {
            XfeMessage m = cursorToMessage(c);
            m.computeTotalSize();
            list.add(m);
        }
        c.close();
        return list;
    }

    public synchronized static void insertMessage(XfeMessage msg) {
        // Serializes the in-memory extra fields into jsonData before the row values are built.
        msg.updateJsonData();
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        final String TABLE_NAME = "XfeMessageTable";
        ContentValues values = new ContentValues();
        values.put("messageId", msg.messageId);
        values.put("sessionId", msg.sessionId);
        values.put("ownerId", msg.ownerId);
        values.put("type", msg.type);
        values.put("time", msg.time);
        values.put("jsonData", msg.jsonData);
        values.put("content", msg.content);
        // A plain insert with its result unchecked. Callers that may see the same messageId again
        // use insertMessagesIfAbsent, which checks messageExists first.
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Skips messages whose messageId already has a row and inserts the rest, all in one
     * transaction. Each item must be an XfeMessage. Any exception, including a failed cast, is
     * printed and the transaction ends unmarked, so SQLite rolls back every insert of the batch.
     * An empty list inserts nothing.
     */
    public static void insertMessagesIfAbsent(ArrayList msgs) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDb();
        db.beginTransaction();
        try {
            for (Object item : msgs) {
                XfeMessage msg = (XfeMessage) item;
                if (!MessageDao.messageExists(msg.messageId))
                    insertMessage(msg);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
