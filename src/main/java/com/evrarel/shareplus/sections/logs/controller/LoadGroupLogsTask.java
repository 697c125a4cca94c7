/*
 * Fetches the group session's messages through MessageDao.getMessagesDesc on a background thread
 * and passes them, on the main thread, to GroupXfeLogsActivity's adapter. It then invalidates the
 * options menu so menu state can follow the loaded count. The activity's session and adapter must
 * be assigned before this task is executed.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.os.AsyncTask;

import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;

import java.util.ArrayList;

final class LoadGroupLogsTask extends AsyncTask<Void, Object, ArrayList<XfeMessage>> {
    final GroupXfeLogsActivity activity;

    LoadGroupLogsTask(GroupXfeLogsActivity activity) {
        this.activity = activity;
    }

    private ArrayList<XfeMessage> loadLogs(Void... voids) {
        return MessageDao.getMessagesDesc(activity.session.sessionId);
    }

    private void showLogs(ArrayList<XfeMessage> messages) {
        activity.adapter.setData(messages);
        // Asks the activity to rebuild its menu now that the adapter holds the loaded messages.
        activity.invalidateOptionsMenu();
    }

    @Override
    protected ArrayList<XfeMessage> doInBackground(Void... voids) {
        return loadLogs(voids);
    }

    @Override
    protected void onPostExecute(ArrayList<XfeMessage> messages) {
        showLogs(messages);
    }

}
