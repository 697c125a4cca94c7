/*
 * Runs the resume request off the UI thread. resumeFile builds the message as the current user and
 * sends it through SessionManager.sendRequest to owner.getPeerAddress(), and onPostExecute hands
 * the boolean to onResumeResult.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;

/**
 * Tells the peer to resume one file, type 101 with the file as JSON, and reports success only for
 * reply 201.
 */
final class ResumeFileTask  extends AsyncTask<Void, Void, Boolean> {

    final SessionManager owner;
    final FileInfo file;

    ResumeFileTask(
            SessionManager owner,
            FileInfo file
    ) {

        this.owner = owner;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return resumeFile(voids);
    }

    protected Boolean resumeFile(Void... voids) {

        XfeMessage m = new XfeMessage();
        UserInfo localUser = UserInfoHelper.getCurrentUserInfo();
        // The sender is the local user, read from UserInfoHelper when the task runs.
        m.ownerUid = localUser.userId;
        m.type = 101;
        m.time = System.currentTimeMillis();
        m.content = file.toJson();
        XfeMessage rm = owner.sendRequest(owner.getPeerAddress(), m);
        // Only the reply's type is checked; its content is not used.
        return (rm.type == 201);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onResumeResult(aBoolean);
    }

    protected void onResumeResult(Boolean aBoolean) {
    }
}
