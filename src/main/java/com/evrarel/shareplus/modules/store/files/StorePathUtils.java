package com.evrarel.shareplus.modules.store.files;

import java.io.File;

/**
 * Save paths for what peers upload, in the terms the HTTP server uses; the folders and the "(n)"
 * and ':' rules are those of FileUtils.
 */
public class StorePathUtils {

    /**
     * The folder for the category (20, a folder, goes with other files) plus "/" plus name.
     */
    public static String getCategoryPath(int category, String name) {
        return FileUtils.getDirByType(category) + File.separator + name;
    }

    /**
     * Replaces ':' when the storage rejects it, as sanitizeNames does with the names in records,
     * and numbers the path when it is taken.
     */
    public static String getAvailablePath(String path) {
        if (!FileUtils.createTestDir()) {
            path = path.replaceAll(":", "_");
        }
        return new File(path).exists() ? FileUtils.buildUniquePath(1, path) : path;
    }
}
