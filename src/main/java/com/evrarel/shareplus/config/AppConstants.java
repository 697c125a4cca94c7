package com.evrarel.shareplus.config;

public class AppConstants {
    /** Relative to external storage, as UIL's StorageUtils.getOwnCacheDirectory expects. */
    public static final String IMAGE_CACHE_DIR = "SharePlus/cache/images";
}
