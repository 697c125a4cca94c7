/*
 * Process-wide entry point for putting icons into ImageViews. Each load method starts a one-shot
 * AsyncTask that checks the shared memoryCache, loads on a worker thread on a miss, caches the
 * result and sets it on the view; a newer load for the same view cancels the older one, so that
 * one never sets its icon. The three tasks differ only in their icon source and cache key, and all
 * three use the same cache.
 */
package com.evrarel.shareplus.modules.store.loader;

import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public class ThumbnailLoader {

    protected LruCache memoryCache;
    private static ThumbnailLoader instance;
    // The load last started for each view; a task holds its view, so it is held weakly here.
    private final WeakHashMap<ImageView, WeakReference<AsyncTask>> tasks = new WeakHashMap<>();

    private ThumbnailLoader() {
        // cache sized to an eighth of the heap limit
        this.memoryCache = new ThumbMemoryCache(this, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null)
            instance = new ThumbnailLoader();
        return instance;
    }


    public void loadImage(String archivePath, ImageView imageView) {
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing behind each
        // other on AsyncTask's serial default executor.
        track(imageView, new IconLoadTask(this, imageView, archivePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
    }

    public void loadFileIcon(FileInfo fileInfo, ImageView imageView) {
        track(imageView, new FileIconLoadTask(this, imageView, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
    }

    public void loadIcon(String packageName, ImageView imageView) {
        track(imageView, new ThumbLoadTask(this, imageView, packageName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
    }

    private void track(ImageView view, AsyncTask task) {
        WeakReference<AsyncTask> last = tasks.put(view, new WeakReference<>(task));
        AsyncTask older = last == null ? null : last.get();
        if (older != null) older.cancel(false);
    }
}
