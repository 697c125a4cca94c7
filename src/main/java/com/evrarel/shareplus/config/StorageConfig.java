package com.evrarel.shareplus.config;

import android.os.Environment;

public class StorageConfig {
    /** Root of the folder picker: the external storage root. */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
