package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

/**
 * Tells the host that one file was removed, type 102 with the file as JSON; success means reply
 * 201.
 */
final class NotifyRemovalTask  extends AsyncTask<Void, Void, Boolean> {

    final SessionManager owner;
    final FileInfo file;

    NotifyRemovalTask(
            SessionManager owner,
            FileInfo file
    ) {

        this.owner = owner;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return notifyRemoval(voids);
    }

    protected Boolean notifyRemoval(Void... voids) {

        XfeMessage m = new XfeMessage();
        UserInfo localUser = UserInfoHelper.getCurrentUserInfo();
        m.ownerUid = localUser.userId;
        m.type = 102;
        m.time = System.currentTimeMillis();
        m.content = file.toJson();
        XfeMessage rm = owner.sendRequest(owner.getHostAddress(), m);
        return (rm.type == 201);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onRemovalResult(aBoolean);
    }

    /**
     * The result is ignored; this hook is where a caller can react to it.
     */
    protected void onRemovalResult(Boolean aBoolean) {
    }
}
