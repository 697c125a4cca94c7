/*
 * Shows the icon that AppPackageUtil.loadInstalledIcon returns for packageName, and reads and fills
 * the owner's shared memoryCache under the key packageName. onPreExecute clears the view on the UI
 * thread, doInBackground runs loadDrawable on a worker thread, and onPostExecute sets the result.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;

final class ThumbLoadTask extends AsyncTask<Void, Void, Drawable> {

    final String packageName;
    final ImageView target;
    final ThumbnailLoader owner;

    ThumbLoadTask(ThumbnailLoader owner, ImageView target, String packageName) {
        this.owner = owner;
        this.target = target;
        this.packageName = packageName;
    }


    protected Drawable loadDrawable(Void[] args) {
        Drawable icon = (Drawable) owner.memoryCache.get(packageName);
        if (icon != null)
            return icon;

        icon = AppPackageUtil.loadInstalledIcon(packageName);

        // Only non-null icons are cached, so a failed lookup is tried again on the next request; a
        // null result still reaches showDrawable and leaves the view empty.
        if (icon != null)
            owner.memoryCache.put(packageName, icon);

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
