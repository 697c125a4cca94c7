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

    FileIconLoadTask(ThumbnailLoader owner, ImageView target, FileInfo fileInfo) {
        this.owner = owner;
        this.target = target;
        this.fileInfo = fileInfo;
    }


    protected Drawable loadDrawable(Void[] args) {
        // getThumbnailUrl can look up and store an app's package name, so this runs on the worker
        // thread and may change fileInfo.attach.
        String key = fileInfo.getThumbnailUrl();
        Drawable icon = (Drawable) owner.memoryCache.get(key);
        if (icon != null)
            return icon;

        icon = AppPackageUtil.loadInstalledIcon(key);
        // fall back to the icon inside the file itself
        if (icon == null)
            icon = AppPackageUtil.loadArchiveIcon(fileInfo.path);

        // The icon is cached under key, not fileInfo.path, even when it came from the archive
        // fallback.
        if (icon != null)
            owner.memoryCache.put(key, icon);

        return icon;
    }

    protected void showDrawable(Drawable icon) {
        target.setImageDrawable(icon);
    }

    @Override
    protected Drawable doInBackground(Void[] params) {
        return loadDrawable(params);
    }

    @Override
    protected void onPostExecute(Drawable icon) {
        showDrawable(icon);
    }

    @Override
    protected void onPreExecute() {
        target.setImageBitmap(null);
    }
}
