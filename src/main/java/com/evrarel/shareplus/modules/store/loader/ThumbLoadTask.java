/*
 * Shows the icon that AppPackageUtil.loadInstalledIcon returns for path, and reads and fills the
 * owner's shared memoryCache under the key path. onPreExecute clears the view on the UI thread,
 * doInBackground runs loadDrawable on a worker thread, and onPostExecute sets the result.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;

final class ThumbLoadTask extends AsyncTask<Void, Void, Drawable> {

    final String path;
    final ImageView target;
    final ThumbnailLoader owner;

    ThumbLoadTask(ThumbnailLoader owner, ImageView tag, String path) {
        this.owner = owner;
        this.target = tag;
        this.path = path;
    }


    protected Drawable loadDrawable(Void[] args) {
        Drawable bitmap = (Drawable) owner.memoryCache.get(path);
        if (bitmap != null)
            return bitmap;

        bitmap = AppPackageUtil.loadInstalledIcon(path);

        // Only non-null icons are cached, so a failed lookup is tried again on the next request; a
        // null result still reaches showDrawable and leaves the view empty.
        if (bitmap != null)
            owner.memoryCache.put(path, bitmap);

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
