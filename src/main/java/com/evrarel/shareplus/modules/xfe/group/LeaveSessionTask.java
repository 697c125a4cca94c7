package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

/**
 * Tells the host that the session is over (type 111, on which the host resets and reports the
 * channel closed) and hands whether it confirmed to the callback on the UI thread.
 */
final class LeaveSessionTask  extends AsyncTask<Void, Void, Boolean> {

    final SessionManager owner;
    final ClientCallback callback;

    LeaveSessionTask(
            SessionManager owner,
            ClientCallback callback
    ) {

        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return leaveSession(voids);
    }

    protected Boolean leaveSession(Void... voids) {

        XfeMessage m = new XfeMessage();
        UserInfo currentUser = UserInfoHelper.getCurrentUserInfo();
        m.ownerUid = currentUser.userId;
        m.type = 111;
        m.time = System.currentTimeMillis();
        m.content = currentUser.getSummary();
        XfeMessage rm = owner.sendRequest(owner.getPeerAddress(), m);
        // True only for reply type 201; an empty or unparsed reply gives false.
        return (rm.type == 201);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onLeaveResult(aBoolean);
    }

    protected void onLeaveResult(Boolean aBoolean) {

        // callback is called without a null check, so it must be set when the task is built.
        callback.onResult(aBoolean);
    }
}
