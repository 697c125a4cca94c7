package com.evrarel.shareplus.modules.transfer.loader;

import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.io.File;
import java.io.IOException;

/**
 * Makes the entries of a folder upload on the receiving side.
 */
public class FileTypeHelper {

    /**
     * Type 20 (a folder, as HttpTransferClient.uploadApp sends it) is made with its parents; any
     * other type is a file, made empty under its parent folders so that empty files exist too.
     */
    public static void prepareFile(File target, int type) throws IOException {
        if (type == FileInfo.TYPE_DIR) {
            target.mkdirs();
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        target.createNewFile();
    }
}
