package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

/**
 * Asks the host to admit the current user and, on success, stores the profile the host returns.
 */
final class JoinSessionTask  extends AsyncTask<Void, Void, Boolean> {

    final SessionManager owner;

    JoinSessionTask(
            SessionManager owner
    ) {

        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return joinSession(voids);
    }

    protected Boolean joinSession(Void... voids) {

        XfeMessage m = new XfeMessage();
        UserInfo currentUser = UserInfoHelper.getCurrentUserInfo();

        m.ownerUid = currentUser.userId;
        m.type = 110;
        m.time = System.currentTimeMillis();
        m.content = currentUser.getSummary();
        XfeMessage rm = owner.sendRequest(NetworkAddressHelper.hotspotAddress, m);
        // Any reply except 201, including the 301 made for an empty response, leaves role and
        // hostUser unchanged.
        if (rm.type != 201) {
            return false;
        }

        // The reply carries the host's profile, kept as hostUser.
        owner.hostUser = UserInfo.fromJson(rm.content);
        SessionDao.saveUserSession(owner.hostUser, rm.time);
        owner.role = 11;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onJoinResult(aBoolean);
    }


    protected void onJoinResult(Boolean aBoolean) {

        if (aBoolean) {
            owner.notifyTransferReady();
        } else {
            // -1 is passed as the error code to signal that joining failed.
            owner.notifyTransferError(-1);
        }
    }
}
