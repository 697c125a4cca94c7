/*
 * Every 15 seconds until cancelled, checks each group member except the group owner against a ping
 * URL and drops any that fail. For each offline member it removes the member from owner.group,
 * then calls notifyMemberLeft. It then hands broadcastRequest a type 102 message, passing the
 * group owner's id as the sender.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;

import java.util.ArrayList;

final class MemberWatchTask extends AsyncTask<Void, Object, Void> {

    final GroupManager owner;

    MemberWatchTask(GroupManager owner) {

        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return watchMembers(params);
    }

    protected Void watchMembers(Void... params) {

        while (!isCancelled()) {

            // The first check comes 15 s after start. SystemClock.sleep ignores interrupts, so a
            // cancel is only seen after the sleep ends.
            SystemClock.sleep(15 * 1000);

            // iterate over a copy because offline members are removed inside the loop
            ArrayList<UserInfo> userList = new ArrayList<>(owner.group.members);
            for (UserInfo toUser : userList) {

                if (toUser.userId.equals(owner.group.ownerId)) {
                    continue;
                }
                String url = NetworkAddressHelper.getPingUrl(toUser.ipAddress);
                HttpTransferClient client = HttpTransferClient.getInstance();
                if (!client.checkOnline(url)) {
                    owner.group.removeMember(toUser);
                    owner.notifyMemberLeft(toUser);

                    XfeMessage message = new XfeMessage();
                    message.ownerUid = toUser.userId;
                    // Type 102 here describes the departed member: its uid goes in ownerUid and
                    // its summary in attach, while content stays empty.
                    message.type = 102;
                    message.attach = toUser.getSummary();
                    message.time = System.currentTimeMillis();
                    owner.broadcastRequest(owner.group.ownerId, message);
                }
            }
        }

        return null;
    }
}
