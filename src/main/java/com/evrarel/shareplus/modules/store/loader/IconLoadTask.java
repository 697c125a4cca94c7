/*
 * Shows the icon that AppPackageUtil.loadArchiveIcon reads from the file at path, and reads and
 * fills the owner's shared memoryCache under the key path. The view is cleared before the load,
 * the load runs on a worker thread, and the result is set afterwards.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;

final class IconLoadTask extends AsyncTask<Void, Void, Drawable> {

    final String path;
    final ImageView target;
    final ThumbnailLoader owner;

    IconLoadTask(ThumbnailLoader owner, ImageView target, String path) {
        this.owner = owner;
        this.target = target;
        this.path = path;
    }


    protected Drawable loadDrawable(Void[] args) {
        // Shares the key space with ThumbLoadTask, so for the same path string whichever icon was
        // cached first is returned by both tasks.
        Drawable icon = (Drawable) owner.memoryCache.get(path);
        if (icon != null)
            return icon;

        icon = AppPackageUtil.loadArchiveIcon(path);

        // Null results are not cached, so an unreadable file is retried on every request.
        if (icon != null)
            owner.memoryCache.put(path, icon);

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
