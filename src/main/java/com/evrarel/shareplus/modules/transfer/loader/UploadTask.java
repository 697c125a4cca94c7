/*
 * Uploads each pending entry of the file list in order on the background thread through the shared
 * HTTP transfer client. The client's callback publishes status and progress together, and
 * onProgressUpdate unpacks them on the main thread.
 */
package com.evrarel.shareplus.modules.transfer.loader;

import android.os.AsyncTask;

import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;

import java.util.ArrayList;

/**
 * Uploads each file to the address built from host, passing progress to the listener on the main
 * thread.
 */
final class UploadTask extends AsyncTask<Void, Object, Void> {
    final ArrayList files;
    final String host;
    final TransferListener listener;

    UploadTask(ArrayList files, String host, TransferListener listener) {
        this.files = files;
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Unchecked cast: an element that is not a FileInfo throws ClassCastException.
        for (FileInfo file : (ArrayList<FileInfo>) files) {
            // Checked once per file before it starts; an upload already running is not stopped by
            // this check.
            if (isCancelled()) return null;
            // Entries whose xfeStatus is not 0 are skipped without any upload.
            if (file.xfeStatus == 0) {
                // Directory entries go to the app endpoint via uploadApp; every other type goes to
                // the file endpoint.
                if (file.type == FileInfo.TYPE_DIR) {
                    String addr = NetworkAddressHelper.getUploadAppUrl(host);
                    // Status is passed first and progress second; onProgressUpdate reads them by
                    // this position.
                    HttpTransferClient.getInstance().uploadApp(addr, file, (status, progress) -> publishProgress(status, progress));
                } else {
                    String addr = NetworkAddressHelper.getUploadFileUrl(host);
                    HttpTransferClient.getInstance().uploadFile(addr, file, (status, progress) -> publishProgress(status, progress));
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] holds the Integer status and values[1] the XfeProgress, matching the
        // publishProgress order.
        int status = (Integer)values[0];
        XfeProgress info = (XfeProgress)values[1];
        listener.onProgress(status, info);
    }
}
