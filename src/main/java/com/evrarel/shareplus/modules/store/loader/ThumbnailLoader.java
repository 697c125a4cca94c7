/*
 * Process-wide entry point for putting icons into ImageViews. Each load method starts a one-shot
 * AsyncTask that checks the shared memoryCache, loads on a worker thread on a miss, caches the
 * result and sets it on the view. The three tasks differ only in their icon source and cache key,
 * and all three use the same cache.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public class ThumbnailLoader {

    protected LruCache memoryCache;
    private static ThumbnailLoader instance;

    private ThumbnailLoader() {
        // cache sized to an eighth of the heap limit
        this.memoryCache = new ThumbMemoryCache(this, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null)
            instance = new ThumbnailLoader();
        return instance;
    }


    public void loadImage(String thumbPath, ImageView tagImgView) {
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing behind each
        // other on AsyncTask's serial default executor.
        new IconLoadTask(this, tagImgView, thumbPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void loadFileIcon(FileInfo fileInfo, ImageView tagImgView) {
        new FileIconLoadTask(this, tagImgView, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void loadIcon(String thumbPath, ImageView tagImgView) {
        new ThumbLoadTask(this, tagImgView, thumbPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
