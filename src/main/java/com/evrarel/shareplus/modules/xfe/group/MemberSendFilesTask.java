/*
 * Sends a batch of files as a type 100 message to NetworkAddressHelper.hotspotAddress and records
 * the batch locally first. sendFiles runs in the background: it stores a MessageRecord keyed by a
 * fresh id, then publishes it so onRecordSending runs on the UI thread. It then posts the message
 * and sets sent from the reply. onPostExecute reports onRecordSent or onRecordFailed with that
 * same record.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.utils.IdUtil;

import java.util.ArrayList;

final class MemberSendFilesTask  extends AsyncTask<Void, MessageRecord, MessageRecord> {

    /**
     * Set on the background thread and read in handleResult after doInBackground returns. It stays
     * false unless the reply type is 201.
     */
    public boolean sent = false;

    final GroupManager owner;
    /**
     * Raw list, serialized into the message by FileInfo.toJsonString and also stored on the
     * record.
     */
    final ArrayList files;

    MemberSendFilesTask(
            GroupManager owner,
            ArrayList files
    ) {

        this.owner = owner;
        this.files = files;
    }

    @Override
    protected MessageRecord doInBackground(Void... voids) {

        return sendFiles(voids);
    }

    protected MessageRecord sendFiles(Void... voids) {

        // One id serves as both the message uuid and the record id, so the sent message and the
        // stored record refer to the same send.
        String msgId = IdUtil.generateId();
        UserInfo localUser = UserInfoHelper.getCurrentUserInfo();
        XfeMessage m = new XfeMessage();
        m.ownerUid = localUser.userId;
        m.type = 100;
        m.content = FileInfo.toJsonString(files);
        // attach carries the sender's summary alongside the file list in content.
        m.attach = localUser.getSummary();
        m.time = System.currentTimeMillis();
        m.uuid = msgId;

        MessageRecord xfeMessage = new MessageRecord(msgId);
        xfeMessage.sessionId = owner.group.groupId;
        xfeMessage.ownerId = localUser.userId;
        // The record keeps the send time as a decimal string, for example 12345 becomes "12345".
        xfeMessage.time = "" + m.time;
        xfeMessage.type = 0;
        xfeMessage.owner = localUser;
        xfeMessage.fileList = files;
        // The record is saved and shown as sending before the network call, so it exists in the
        // database even when the send then fails.
        MessageDao.insertMessage(xfeMessage);
        publishProgress(xfeMessage);

        XfeMessage sm = owner.sendRequest(NetworkAddressHelper.hotspotAddress, m);
        sent = (sm.type == 201);

        return xfeMessage;
    }

    @Override
    protected void onPostExecute(MessageRecord xfeMessage) {
        handleResult(xfeMessage);
    }

    protected void handleResult(MessageRecord xfeMessage) {

        XfeListener listener = owner.listener;
        // With no listener, nothing is reported, but the record stays stored.
        if (listener == null) return;
        if (sent) {
            listener.onRecordSent(xfeMessage);
        } else {
            listener.onRecordFailed(xfeMessage);
        }
    }

    @Override
    protected void onProgressUpdate(MessageRecord[] xfeMessages) {
        handleProgress(xfeMessages);
    }

    protected void handleProgress(MessageRecord[] xfeMessages) {

        XfeListener listener = owner.listener;
        if (listener == null) return;
        // publishProgress is called with a single record, so index 0 is the only entry.
        listener.onRecordSending(xfeMessages[0]);
    }
}
