package com.evrarel.shareplus.modules.xfe.server;

import com.evrarel.shareplus.modules.server.StreamListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

final class DownloadProgressListener implements StreamListener{

    final XfeHttpServer server;
    final XfeProgress progress;
    final long fileLength;
    long sentSinceFlush;

    DownloadProgressListener(XfeHttpServer server, XfeProgress progress, long fileLength) {
        this.server = server;
        this.progress = progress;
        this.fileLength = fileLength;
        sentSinceFlush = 0;
    }

    @Override
    public void onBytesSent(int offset) {
        progress.readLen += offset;
        if (progress.readLen >= fileLength) {
            if (server.listener != null) {
                progress.updateSpeed();
                server.listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
            }
        }else {
            sentSinceFlush += offset;
            if (sentSinceFlush >= (512 * 1024)) {
                sentSinceFlush = 0;
                if (server.listener != null) {
                    progress.updateSpeed();
                    server.listener.onProgress(XfeProgress.STATUS_UPDATE, progress);
                }
            }
        }
    }
}
