/*
 * Exercises the message and session DAOs against the Robolectric database the way the transfer log
 * screens use them. A peer session is listed only once it has a message, and a stored record reads
 * back as an XfeMessage with its owner and file list. File status changes persist through
 * updateMessage, and deletes remove rows. A second test sends group records through JSON and
 * checks that repeated inserts store a message only once.
 */
package com.evrarel.shareplus.modules.database;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferRecordsTest {

    /**
     * Builds an unsaved record; the files are copied into an ArrayList so the list can grow, which
     * Arrays.asList alone would not allow.
     */
    private static MessageRecord record(String sessionId, UserInfo owner, FileInfo... files) {
        MessageRecord record = new MessageRecord();
        record.sessionId = sessionId;
        record.ownerId = owner.userId;
        // Current milliseconds as text, since the record's time field is a String.
        record.time = "" + System.currentTimeMillis();
        record.owner = owner;
        record.fileList = new ArrayList<>(Arrays.asList(files));
        return record;
    }

    @Test
    public void recordAndSessionAreStoredAndReadBackAsTheLogScreensShowThem() {
        // Only userId, name and avatar are given; other fields take fromJson's defaults.
        UserInfo peer = UserInfo.fromJson("{\"userId\":\"peer1\",\"name\":\"Ann\",\"avatar\":\"7\"}");
        SessionDao.saveUserSession(peer, 1000L);
        // Sessions without messages are not listed.
        assertTrue(SessionDao.getSessions().isEmpty());

        FileInfo image = new FileInfo(11, "/sdcard/a.jpg", "a.jpg", 350);
        image.xfeStatus = 1;
        MessageDao.insertMessage(record(peer.userId, peer, image, new FileInfo(10, "/sdcard/b.txt", "b.txt", 100)));

        // Raw ArrayList, hence the casts below.
        ArrayList sessions = SessionDao.getSessions();
        assertEquals(1, sessions.size());
        XfeSession session = (XfeSession) sessions.get(0);
        assertEquals(XfeSession.TYPE_P2P, session.type);
        assertEquals("Ann", session.othName);
        assertEquals("7", session.othAvatar);

        XfeMessage m = (XfeMessage) MessageDao.getMessagesDesc(session.sessionId).get(0);
        assertEquals("Ann", m.owner.name);
        assertEquals(2, m.fileList.size());
        assertEquals(1, ((FileInfo) m.fileList.get(0)).xfeStatus);
        // 350 + 100 bytes from the two files gives 450B, and the count of 2 comes from the file
        // list.
        assertEquals("2 files/ 450B", m.getDescription(RuntimeEnvironment.getApplication()));

        ((FileInfo) m.fileList.get(1)).xfeStatus = 3;
        // Status lives inside the stored file list, so the whole message is written back; reading
        // in ascending order returns the same single message.
        MessageDao.updateMessage(m);
        XfeMessage updated = (XfeMessage) MessageDao.getMessagesAsc(session.sessionId).get(0);
        assertEquals(3, ((FileInfo) updated.fileList.get(1)).xfeStatus);

        MessageDao.deleteMessage(m.messageId);
        assertFalse(MessageDao.messageExists(m.messageId));
        SessionDao.deleteSession(session.sessionId);
        assertFalse(SessionDao.sessionExists(session.sessionId));
    }

    @Test
    public void groupRecordsFromJsonAreMessageRecordsAndStoredOnce() {
        UserInfo owner = UserInfo.fromJson("{\"userId\":\"u2\",\"name\":\"Bo\"}");
        MessageRecord r = record("g1", owner, new FileInfo(12, "/sdcard/v.mp4", "v.mp4", 9));
        // r and its clone are serialized together; the one-row assertion below requires the clone
        // to count as the same message as r.
        String json = MessageRecord.toJsonString(new ArrayList<>(Arrays.asList(r, r.clone())));

        ArrayList records = MessageRecord.fromJsonArray(json);
        MessageRecord back = (MessageRecord) records.get(1);
        assertEquals("v.mp4", ((FileInfo) back.fileList.get(0)).name);

        MessageDao.insertMessagesIfAbsent(records);
        // The second call must find every record already present and add nothing.
        MessageDao.insertMessagesIfAbsent(records);
        assertEquals(1, MessageDao.getMessagesAsc("g1").size());
    }
}
