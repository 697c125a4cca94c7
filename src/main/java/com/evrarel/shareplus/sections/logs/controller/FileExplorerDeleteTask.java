/*
 * Deletes a list of FileInfo entries in the background while FileExplorerActivity shows a loading
 * dialog, then refreshes that activity's list and menu. Dismissing the dialog cancels the task,
 * and the loop stops at the next file. Files handled before the cancel stay deleted, and the list
 * and menu are refreshed then too.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.os.AsyncTask;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class FileExplorerDeleteTask extends AsyncTask<Void, Object, Void> {
    final FileExplorerActivity activity;
    /**
     * Raw list; every element is cast to FileInfo, so another type throws ClassCastException
     * partway through.
     */
    final ArrayList files;

    FileExplorerDeleteTask(FileExplorerActivity activity, ArrayList files) {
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

            // The path-based delete runs first, then the store-level helper gets the activity and
            // the FileInfo for its own removal.
            FileUtils.deleteFile(file.path);
            com.evrarel.shareplus.modules.store.files.FileUtils.deleteFile(activity.getActivity(), file);
        }

        return null;
    }

    private void finishDelete(Void result) {
        // Runs on the main thread after the loop, so the adapter refresh sees the files already
        // gone.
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
        // cancel(true) interrupts the worker and sets the flag the loop checks before each file.
        activity.showLoadingDialog(msg).setCancelListener(which -> cancel(true));
    }

}
