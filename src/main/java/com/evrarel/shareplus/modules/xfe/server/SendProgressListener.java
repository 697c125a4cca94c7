/*
 * Counts the bytes the server sends of one file into a shared XfeProgress and reports them to the
 * server's listener. It reports STATUS_UPDATE after each further 512 KiB and STATUS_COMPLETE once
 * readLen reaches the file length.
 */
package com.evrarel.shareplus.modules.xfe.server;

import com.evrarel.shareplus.modules.server.StreamListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

final class SendProgressListener implements StreamListener {
    final XfeHttpServer server;
    final XfeProgress progress;
    final long fileLength;
    long sentSinceFlush;

    SendProgressListener(XfeHttpServer server, XfeProgress progress, long fileLength) {
        this.server = server;
        this.progress = progress;
        this.fileLength = fileLength;
        sentSinceFlush = 0;
    }

    @Override
    public void onBytesSent(int count) {
        progress.readLen += count;
        if (progress.readLen >= fileLength) {
            if (server.listener != null) {
                progress.updateSpeed();
                server.listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
            }
        }else {
            sentSinceFlush += count;
            // The counter resets even with no listener. With fileLength 1 MiB and 256 KiB chunks,
            // one UPDATE comes at 512 KiB and COMPLETE at 1 MiB, with no UPDATE in between.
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
