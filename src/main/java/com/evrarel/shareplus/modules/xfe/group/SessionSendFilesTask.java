/*
 * Unlike the group variant, the record here gets no explicit id, and its sessionId is the peer's
 * uid. sendFiles builds the message and the record in the background. When owner.role is 10, it
 * returns the unsaved record without sending, and since sent stays false, onPostExecute reports
 * onRecordFailed. Otherwise it saves and publishes the record, sends it to owner.getPeerAddress()
 * and sets sent from the reply.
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

import java.util.ArrayList;

/**
 * p2p session file send: builds a record owned by the peer user and sends the batch to the peer
 * address.
 */
final class SessionSendFilesTask  extends AsyncTask<Void, MessageRecord, MessageRecord> {

    /**
     * Set on the background thread and read in handleResult after doInBackground returns; it stays
     * false on the role 10 path and for any reply other than 201.
     */
    public boolean sent = false;

    final SessionManager owner;
    final ArrayList files;

    SessionSendFilesTask(
            SessionManager owner,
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

        UserInfo localUser = UserInfoHelper.getCurrentUserInfo();
        XfeMessage m = new XfeMessage();
        m.ownerUid = localUser.userId;
        m.type = 100;
        m.time = System.currentTimeMillis();
        m.content = FileInfo.toJsonString(files);

        // The peer user supplies both the record's sessionId and its owner field, while ownerId is
        // the local uid.
        UserInfo peerUser = owner.getPeerUser();

        MessageRecord xfeMessage = new MessageRecord();
        xfeMessage.sessionId = peerUser.userId;
        xfeMessage.ownerId = localUser.userId;
        xfeMessage.time = "" + m.time;
        xfeMessage.type = 0;
        xfeMessage.owner = peerUser;
        xfeMessage.fileList = files;

        // With role 10 the record is neither stored nor published and no request is made, yet it
        // still reaches handleResult as a failure.
        if (owner.role == 10) {
            return xfeMessage;
        }

        // Stored and shown as sending before the network call, so the record survives a failed
        // send.
        MessageDao.insertMessage(xfeMessage);
        publishProgress(xfeMessage);

        XfeMessage sm = owner.sendRequest(owner.getPeerAddress(), m);
        // Only the host's 201 counts as sent.
        sent = (sm.type == 201);

        return xfeMessage;
    }

    @Override
    protected void onPostExecute(MessageRecord xfeMessage) {
        handleResult(xfeMessage);
    }

    protected void handleResult(MessageRecord xfeMessage) {

        XfeListener listener = owner.listener;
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
        // publishProgress passes one record, so index 0 is the only entry.
        listener.onRecordSending(xfeMessages[0]);
    }
}
