/*
 * Background task a member that does not own the group runs to leave it: it sends a type 102
 * request carrying the current user's summary to the hotspot address, then hands the outcome to a
 * GroupCallback on the main thread.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

final class ExitGroupTask extends AsyncTask {

    final GroupManager manager;
    final GroupCallback callback;

    ExitGroupTask(GroupManager manager, GroupCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    protected Boolean doExit(Object[] params) {
        UserInfo owner = UserInfoHelper.getCurrentUserInfo();
        XfeMessage request = new XfeMessage();
        request.ownerUid = owner.userId;
        request.type = 102;
        request.content = "";
        request.attach = owner.getSummary();
        request.time = System.currentTimeMillis();
        XfeMessage response = manager.sendRequest(NetworkAddressHelper.hotspotAddress, request);
        // Only a 201 reply counts as success; a 301 from a peer without a group, or any other
        // type, gives false.
        return Boolean.valueOf(response.type == 201);
    }

    protected void onExitResult(Boolean result) {
        if (callback == null)
            return;

        callback.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doExit(objects);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onExitResult((Boolean) obj);
    }
}
