package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.utils.IdUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the group owner share a batch of files. In the background it builds one wire request and
 * one local record under the same generated id, stores and publishes the record, adds it to the
 * manager's records and sends the request to every member except the owner. Progress and
 * completion reach manager.listener on the UI thread and are dropped when no listener is set.
 * Member replies are not checked, so completion reports the record as sent whatever the members
 * answered.
 */
final class OwnerSendFilesTask extends AsyncTask {
    final GroupManager manager;
    final ArrayList files;

    OwnerSendFilesTask(GroupManager manager, ArrayList files) {
        super();
        this.manager = manager;
        this.files = files;
    }

    protected MessageRecord doSend(Object[] voids) {
        // One id is both the request uuid and the record id, so each member's copy and the owner's
        // record name the same batch.
        String msgId = IdUtil.generateId();
        UserInfo owner = manager.getOwnerInfo();
        XfeMessage request = new XfeMessage();
        request.ownerUid = manager.group.ownerId;
        request.type = 100;
        request.content = FileInfo.toJsonString(files);
        request.attach = owner.getSummary();
        request.time = System.currentTimeMillis();
        request.uuid = msgId;

        MessageRecord record = new MessageRecord(msgId);
        record.sessionId = manager.group.groupId;
        record.ownerId = manager.group.ownerId;
        // The record keeps the request's millisecond time as a string, for example 42 becomes
        // "42".
        record.time = "" + request.time;
        record.type = 0;
        record.owner = owner;
        record.fileList = files;
        // The record is stored and published before any member is contacted, so the listener shows
        // it even while the sends are still running.
        MessageDao.insertMessage(record);
        publishProgress(new MessageRecord[]{record});
        manager.records.add(record);
        // forward the files to every member except the owner; over a copy, as members may leave meanwhile
        Iterator iterator = new ArrayList(manager.group.members).iterator();
        while(iterator.hasNext()) {
            UserInfo member = (UserInfo) iterator.next();
            // The owner is recognised by userId and skipped, so it is never sent its own batch.
            if(!manager.group.isOwner(member.userId))
                manager.sendRequest(member.ipAddress, request);
        }

        return record;
    }

    protected void onSendComplete(MessageRecord msg) {
        if (manager.listener == null)
            return;

        manager.listener.onRecordSent(msg);
    }

    protected void onSendProgress(MessageRecord[] msg) {
        if (manager.listener == null)
            return;

        // Only the first element is read; doSend publishes a one-element array.
        manager.listener.onRecordSending(msg[0]);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doSend(objects);
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The cast holds because doInBackground returns doSend's MessageRecord.
        onSendComplete((MessageRecord) obj);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        onSendProgress((MessageRecord[]) objects);
    }
}
