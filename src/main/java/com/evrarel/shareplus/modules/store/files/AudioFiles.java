/*
 * Reads and removes audio entries of the media store's external collection. listAudios queries
 * five columns, newest first, and turns each row into a TYPE_AUDIO FileInfo through buildFileInfo.
 * deleteAudioByPath removes rows by their stored file path, and FileUtils.deleteFile calls it for
 * audio.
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

public class AudioFiles {

    /**
     * buildFileInfo reads these columns by position 0 to 4, so reordering or inserting entries
     * here shifts every value it reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    private static final String[] MIME_TYPES = {
            "video/mp4"
    };

    public static void deleteAudioByPath(Context ctx, String path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Deletes the rows whose DATA column equals the path exactly, with the path passed as a
        // bound argument; a path with no matching row deletes nothing.
        ctx.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA+"=?", new String[]{path});
    }

    @NonNull
    public static ArrayList<FileInfo> listAudios(Context ctx) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        Cursor cursor = queryAudios(ctx);
        // A null cursor from the resolver gives an empty list, never null.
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
        // DATE_MODIFIED is stored in seconds, and multiplying by 1000 gives milliseconds:
        // 1,600,000,000 becomes 1,600,000,000,000.
        Long modifiedTime = cursor.getLong(4) * 1000L;
        FileInfo fileInfo = new FileInfo(FileInfo.TYPE_AUDIO, path, name, size);
        fileInfo.modifiedTime = modifiedTime;
        return fileInfo;
    }

    @Nullable
    private static Cursor queryAudios(Context ctx) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return ctx.getContentResolver().query(uri, PROJECTION, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
    }
}
