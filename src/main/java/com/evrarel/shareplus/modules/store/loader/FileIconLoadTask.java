/*
 * Shows an icon for a FileInfo, cached under its getThumbnailUrl() value: for an app this is its
 * package name, for a directory a FileScanner string. The installed-app icon for that key is tried
 * first, then the archive at fileInfo.path. The task clears the view first, loads on a worker
 * thread and sets the result on completion, like the other load tasks.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;
import com.evrarel.shareplus.modules.store.model.FileInfo;

final class FileIconLoadTask extends AsyncTask<Void, Void, Drawable> {

    final FileInfo fileInfo;
    final ImageView target;
    final ThumbnailLoader owner;

    FileIconLoadTask(ThumbnailLoader owner, ImageView tag, FileInfo fileInfo) {
        this.owner = owner;
        this.target = tag;
        this.fileInfo = fileInfo;
    }


    protected Drawable loadDrawable(Void[] args) {
        // getThumbnailUrl can look up and store an app's package name, so this runs on the worker
        // thread and may change fileInfo.attach.
        String key = fileInfo.getThumbnailUrl();
        Drawable bitmap = (Drawable) owner.memoryCache.get(key);
        if (bitmap != null)
            return bitmap;

        bitmap = AppPackageUtil.loadInstalledIcon(key);
        // fall back to the icon inside the file itself
        if (bitmap == null)
            bitmap = AppPackageUtil.loadArchiveIcon(fileInfo.path);

        // The icon is cached under key, not fileInfo.path, even when it came from the archive
        // fallback.
        if (bitmap != null)
            owner.memoryCache.put(key, bitmap);

        return bitmap;
    }

    protected void showDrawable(Drawable obj) {
        target.setImageDrawable(obj);
    }

    @Override
    protected Drawable doInBackground(Void[] params) {
        return loadDrawable(params);
    }

    @Override
    protected void onPostExecute(Drawable o) {
        showDrawable(o);
    }

    @Override
    protected void onPreExecute() {
        target.setImageBitmap(null);
    }
}
