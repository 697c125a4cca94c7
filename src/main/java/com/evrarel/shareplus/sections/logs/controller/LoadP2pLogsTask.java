/*
 * Loads every message of the activity's session through MessageDao.getMessagesDesc off the main
 * thread. On the main thread it then hands the list to the activity's adapter and invalidates the
 * menu so the clear action's visibility follows. The activity's session and adapter must both be
 * set before execution.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.os.AsyncTask;

import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;

import java.util.ArrayList;

final class LoadP2pLogsTask extends AsyncTask<Void, Object, ArrayList<XfeMessage>> {
    final P2pXfeLogsActivity activity;

    LoadP2pLogsTask(P2pXfeLogsActivity activity) {
        this.activity = activity;
    }

    private ArrayList<XfeMessage> loadLogs(Void... voids) {
        // Runs on a background thread but reads activity.session, so the session must not change
        // while the task runs.
        return MessageDao.getMessagesDesc(activity.session.sessionId);
    }

    private void showLogs(ArrayList<XfeMessage> messages) {
        activity.adapter.setData(messages);
        // Re-evaluates onPrepareOptionsMenu now that the item count is known.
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
