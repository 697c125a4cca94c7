/*
 * Deletes a list of FileInfo entries in the background while FileBrowserActivity shows a loading
 * dialog, then refreshes that activity's list and menu. Cancelling the dialog cancels the task.
 * The cancel flag is checked before each file, so files already deleted stay deleted and the rest
 * are skipped; the list and menu are refreshed then too.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.os.AsyncTask;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class FileBrowserDeleteTask extends AsyncTask<Void, Object, Void> {
    final FileBrowserActivity activity;
    /**
     * Raw list; each element is cast to FileInfo, so anything else throws ClassCastException
     * mid-run.
     */
    final ArrayList files;

    FileBrowserDeleteTask(FileBrowserActivity activity, ArrayList files) {
        this.activity = activity;
        this.files = files;
    }

    private Void deleteFiles(Void... voids) {
        Iterator iter = files.iterator();

        while (iter.hasNext()) {
            FileInfo file = (FileInfo) iter.next();
            if (isCancelled()) {
                return null;
            }

            // Each file goes through two helpers: the path-based delete first, then the
            // store-level delete given the activity and the FileInfo.
            FileUtils.deleteFile(file.path);
            com.evrarel.shareplus.modules.store.files.FileUtils.deleteFile(activity.getActivity(), file);
        }

        return null;
    }

    private void finishDelete(Void result) {
        activity.adapter.reload();
        activity.dismissLoadingDialog();
        activity.invalidateOptionsMenu();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return deleteFiles(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishDelete(result);
    }

    @Override
    protected void onCancelled(Void result) {
        // Files deleted before the cancel are gone, so the list is refreshed all the same.
        finishDelete(result);
    }

    @Override
    protected void onPreExecute() {
        String msg = activity.getString(R.string.delete) + "...";
        // Cancelling the dialog calls cancel(true), which also interrupts the worker thread and
        // stops the loop at its next check.
        activity.showLoadingDialog(msg).setCancelListener(which -> cancel(true));
    }

}
