/*
 * Runs FileUtils.deleteSelected on an AsyncTask worker thread with the context and list given to
 * the constructor, returning no result; FileUtils.deleteInBackground starts it on the thread pool
 * executor.
 */
package com.evrarel.shareplus.modules.store.files;

import android.content.Context;
import android.os.AsyncTask;

import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

final class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final ArrayList<FileInfo> files;

    DeleteFilesTask(final Context context, final ArrayList<FileInfo> files) {
        this.context = context;
        this.files = files;
    }

    @Override protected Void doInBackground(Void... unused) {
        FileUtils.deleteSelected(context, files);
        return null;
    }
}
