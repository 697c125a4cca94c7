/*
 * Lists images from the MediaStore external images table, newest modification first, as image-type
 * FileInfo entries, skipping those inside dot-named folders. It also deletes an image's MediaStore
 * row by file path. queryImages feeds listImages, which turns each row into a FileInfo through
 * buildFileInfo, so the projection order fixes the column indexes read there.
 */
package com.evrarel.shareplus.modules.store.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

public class MediaQuery {

    /**
     * 按更新时间降序排列
     */
    private static final String IMAGE_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " desc";

    /**
     * buildFileInfo reads these columns by position, so the order here must stay id, path, name,
     * size, modified time.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED};

    private static final String[] IMAGE_MIME_TYPES = new String[]{"image/jpeg", "image/png"};


    @Nullable
    private static Cursor queryImages(Context context) {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        return context.getContentResolver().query(uri, IMAGE_PROJECTION, null, null, IMAGE_ORDER);
    }

    @NonNull
    private static FileInfo buildFileInfo(Cursor cursor) {

        String id = cursor.getString(0);
        String filePath = cursor.getString(1);
        String name = cursor.getString(2);
        Long size = cursor.getLong(3);
        // MediaStore keeps DATE_MODIFIED in seconds; multiplying by 1000 gives milliseconds, so
        // 1500 becomes 1500000.
        Long modified = cursor.getLong(4) * 1000L;

        FileInfo fileInfo = new FileInfo(FileInfo.TYPE_IMAGE, filePath, name, size);
        fileInfo.modifiedTime = modified;
        return fileInfo;
    }

    @NonNull
    public static ArrayList listImages(Context context) {

        ArrayList fileList = new ArrayList();

        Cursor cursor = queryImages(context);
        // A null cursor, returned when the provider cannot be queried, gives an empty list.
        if (cursor == null) return fileList;

        while (cursor.moveToNext()) {

            FileInfo info = buildFileInfo(cursor);

            File parentFile = new File(info.path).getParentFile();
            String parentName = parentFile.getName();
            // Only the immediate folder is checked: /sdcard/.cache/a.jpg is skipped, but
            // /sdcard/.cache/pics/a.jpg is kept because its parent is pics.
            if (parentName.startsWith(".")) continue;

            fileList.add(info);
        }
        cursor.close();

        return fileList;
    }

    public static void deleteImageByPath(Context context, String filePath) {

        ContentResolver contentResolver = context.getContentResolver();
        // Removes the MediaStore rows whose stored path equals filePath exactly.
        String where = MediaStore.Images.Media.DATA + "=?";
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] {filePath});
    }
}
