package com.evrarel.shareplus.config;

import android.content.Context;

import java.io.File;

/**
 * Storage folders. Set once at start-up by {@link #init(Context)}; tests may point them elsewhere.
 * (The preferences class is helper.AppConfig.)
 */
public class AppConfig {
    public static String rootDir;
    /** Received files by type; the file browsers list the same folders. */
    public static String imageDir;
    public static String videoDir;
    public static String audioDir;
    public static String apkDir;
    public static String otherDir;
    public static String CAMERA_DIR;
    public static String THUMB_CACHE_DIR;

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        setRootDir(new File(base, "SharePlus").getAbsolutePath(), new File(cache, "thumb").getAbsolutePath());
    }

    /** Sets every folder under the given root and creates them. */
    public static void setRootDir(String root, String thumbCacheDir) {
        rootDir = root;
        imageDir = root + File.separator + "image";
        videoDir = root + File.separator + "video";
        audioDir = root + File.separator + "audio";
        apkDir = root + File.separator + "app";
        otherDir = root + File.separator + "file";
        CAMERA_DIR = root + File.separator + "camera";
        THUMB_CACHE_DIR = thumbCacheDir;
        for (String dir : new String[]{imageDir, videoDir, audioDir, apkDir, otherDir, THUMB_CACHE_DIR}) {
            new File(dir).mkdirs();
        }
    }
}
