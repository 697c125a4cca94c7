package com.evrarel.shareplus.helper;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
    /** Adds a received file to the media library. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
