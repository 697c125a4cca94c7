/*
 * Reads and removes video entries of the media store's external collection. listVideos queries
 * five columns, newest first, and turns each row into a TYPE_VIDEO FileInfo through buildFileInfo.
 * deleteVideoByPath removes rows by their stored file path, and FileUtils.deleteFile calls it for
 * videos.
 */
package com.evrarel.shareplus.modules.store.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

public class VideoFiles {

    /**
     * buildFileInfo reads these columns by position 0 to 4, so their order here must match.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED
    };

    private static final String[] MIME_TYPES = {
            "video/mp4"
    };

    public static void deleteVideoByPath(Context ctx, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Deletes the rows whose DATA column equals the path exactly; a path with no matching row
        // deletes nothing.
        ctx.getContentResolver().delete(uri, MediaStore.Video.Media.DATA+"=?", new String[]{path});
    }

    @NonNull
    public static ArrayList<FileInfo> listVideos(Context ctx) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        Cursor cursor = queryVideos(ctx);
        // A null cursor gives an empty list, never null.
        if(cursor == null) {
            return fileInfos;
        }

        while(cursor.moveToNext()) {
            FileInfo fileInfo = buildFileInfo(cursor);
            fileInfos.add(fileInfo);
        }

        cursor.close();
        return fileInfos;
    }

    @NonNull
    private static FileInfo buildFileInfo(Cursor cursor) {
        String id = cursor.getString(0);
        String path = cursor.getString(1);
        String name = cursor.getString(2);
        Long size = cursor.getLong(3);
        // DATE_MODIFIED is in seconds, and multiplying by 1000 gives milliseconds as
        // File.lastModified uses: 1,700,000,000 becomes 1,700,000,000,000.
        Long modifiedTime = cursor.getLong(4) * 1000L;
        FileInfo fileInfo = new FileInfo(FileInfo.TYPE_VIDEO, path, name, size);
        fileInfo.modifiedTime = modifiedTime;
        return fileInfo;
    }

    @Nullable
    private static Cursor queryVideos(Context ctx) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return ctx.getContentResolver().query(uri, PROJECTION, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
    }
}
