/*
 * Sends one message on a background thread to group members, calling owner.sendRequest once for
 * each member's ipAddress while skipping the member whose uid is senderUid and the member who owns
 * the message.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

final class BroadcastMessageTask extends AsyncTask<Void, Object, Void> {

    final GroupManager owner;
    final String senderUid;
    final XfeMessage message;

    BroadcastMessageTask(
            GroupManager owner,
            String senderUid,
            XfeMessage message
    ) {

        this.owner = owner;
        this.senderUid = senderUid;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return broadcast(params);
    }

    protected Void broadcast(Void... params) {

        // The loop walks owner.group.members itself, not a copy as MemberWatchTask takes, so the
        // list is read as it stands while the task runs.
        for (UserInfo toUser : owner.group.members) {

            // When senderUid equals message.ownerUid, only one member is skipped; otherwise up to
            // two are.
            if (toUser.userId.equals(senderUid) || toUser.userId.equals(message.ownerUid)) {
                continue;
            }
            owner.sendRequest(toUser.ipAddress, message);
        }

        return null;
    }
}
