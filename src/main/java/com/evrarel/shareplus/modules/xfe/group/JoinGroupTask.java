/*
 * Background task that joins the group at the hotspot address. It sends a type 101 request with
 * the user's summary, adopts the owner's group from the reply, and saves the reply's history
 * locally. It then reports to a GroupCallback on the main thread.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.xfe.model.GroupInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

final class JoinGroupTask extends AsyncTask {

    final GroupManager manager;
    final GroupCallback callback;

    JoinGroupTask(GroupManager manager, GroupCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    protected Boolean doJoin(Object[] params) {
        UserInfo owner = UserInfoHelper.getCurrentUserInfo();
        XfeMessage request = new XfeMessage();
        request.ownerUid = owner.userId;
        request.type = 101;
        request.content = "";
        request.attach = owner.getSummary();
        request.time = System.currentTimeMillis();
        XfeMessage response = manager.sendRequest(NetworkAddressHelper.hotspotAddress, request);
        // any type other than 201 means the join was refused
        if (response.type != 201) {
            return false;
        }

        // manager.group is replaced from this worker thread, and the session is saved under the
        // owner's reply time.
        manager.group = GroupInfo.fromJson(response.attach);
        SessionDao.saveGroupSession(manager.group, response.time);
        // content is the owner's in-memory history, whose file lists arrive unprocessed. Here each
        // file gets a thumbnail key built from its record owner's address and names are sanitized,
        // matching what the owner stored.
        ArrayList records  = MessageRecord.fromJsonArray(response.content);
        Iterator recordsIterator = records.iterator();
        while (recordsIterator.hasNext()) {
            MessageRecord record = (MessageRecord) recordsIterator.next();
            String thumbnailsPath = NetworkAddressHelper.getThumbnailsPath(record.owner.ipAddress);
            Iterator filesIterator = record.fileList.iterator();
            while (filesIterator.hasNext()) {
                FileInfo file = (FileInfo) filesIterator.next();
                file.thumbPath = FileUtils.buildThumbnailKey(thumbnailsPath, file);
            }

            FileUtils.sanitizeNames(record.fileList);
        }

        MessageDao.insertMessagesIfAbsent(records);
        Logger.log(GroupManager.TAG, "Join group succeed.");
        return true;
    }

    protected void onJoinResult(Boolean result) {
        // A null callback is allowed; the result arrives on the main thread through onPostExecute.
        if (callback == null)
            return;

        callback.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // doInBackground runs doJoin on the thread pool chosen by checkGroup.
        return doJoin(objects);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onJoinResult((Boolean) obj);
    }
}
