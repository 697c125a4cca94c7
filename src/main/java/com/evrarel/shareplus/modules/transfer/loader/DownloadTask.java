/*
 * Walks the file list in order on the background thread and hands each pending entry to the shared
 * HTTP transfer client. The client reports through a callback, which publishes status and progress
 * together so onProgressUpdate can unpack them.
 */
package com.evrarel.shareplus.modules.transfer.loader;

import android.os.AsyncTask;

import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.utils.Logger;

import java.util.ArrayList;

/**
 * Downloads each file from the address built from host, passing progress to the listener on the
 * main thread.
 */
final class DownloadTask extends AsyncTask<Void, Object, Void> {
    final ArrayList files;
    final String host;
    final TransferListener listener;

    DownloadTask(ArrayList files, String host, TransferListener listener) {
        this.files = files;
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Unchecked cast: an element that is not a FileInfo throws ClassCastException.
        for (FileInfo file : (ArrayList<FileInfo>) files) {
            Logger.log("FileLoader", "Start Download UUID : " + file.uuid);
            // Cancellation is checked once per file before it starts, so a download already under
            // way is not stopped here.
            if (isCancelled()) return null;
            // Only entries whose xfeStatus is 0 are downloaded; all others are skipped.
            if (file.xfeStatus != 0) {
                continue;
            }
            // Directory entries use the app endpoint and downloadApp; every other type uses the
            // file endpoint.
            if (file.type == FileInfo.TYPE_DIR) {
                String addr = NetworkAddressHelper.getDownloadAppUrl(host);
                // Status goes first and progress second; onProgressUpdate reads them by this
                // position.
                HttpTransferClient.getInstance().downloadApp(addr, file, (status, progress) -> publishProgress(status, progress));
            } else {
                String addr = NetworkAddressHelper.getDownloadFileUrl(host);
                HttpTransferClient.getInstance().downloadFile(addr, file, (status, progress) -> publishProgress(status, progress));
            }
            Logger.log("FileLoader", "Start Download UUID :  " + file.uuid);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the Integer status and values[1] the XfeProgress, in the order passed to
        // publishProgress.
        int status = (Integer)values[0];
        XfeProgress info = (XfeProgress)values[1];
        listener.onProgress(status, info);
    }
}
