/*
 * Sets up and uses the Universal Image Loader singleton. initImageLoader must run once before any
 * display call, because the loader rejects use without a configuration. Five shared option sets
 * trade quality for memory: the ARGB_8888 sets scale exactly to the view, while the RGB_565 sets
 * decode at a power-of-two sample size and use half the bytes per pixel. Each display method
 * applies one set and loads a URL into an ImageView asynchronously.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConstants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageHelper {
    /**
     * Default set, also made the loader-wide default in initImageLoader: a placeholder while
     * loading, an error picture for empty or failed loads, memory cache only, and EXIF orientation
     * honoured.
     */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pic_image_load) //resource or drawable
            .showImageForEmptyUri(R.drawable.pic_image_error) //resource or drawable
            .showImageOnFail(R.drawable.pic_image_error) //resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Like defaultOptions but with no placeholder or error drawables, so the view stays blank
     * until the bitmap arrives.
     */
    public static final DisplayImageOptions plainOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(null) //resource or drawable
            .showImageForEmptyUri(null) //resource or drawable
            .showImageOnFail(null) //resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * plainOptions plus a 100 ms fade-in when the bitmap is shown.
     */
    public static final DisplayImageOptions fadeInOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(null) //resource or drawable
            .showImageForEmptyUri(null) //resource or drawable
            .showImageOnFail(null) //resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Uses power-of-two subsampling and RGB_565. A 1000x1000 image takes 2,000,000 bytes instead
     * of 4,000,000 in ARGB_8888, before any subsampling.
     */
    public static final DisplayImageOptions lowMemoryOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pic_image_load) //resource or drawable
            .showImageForEmptyUri(R.drawable.pic_image_error) //resource or drawable
            .showImageOnFail(R.drawable.pic_image_error) //resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The only set that also caches on disk, in the directory configured by initImageLoader;
     * otherwise it matches lowMemoryOptions.
     */
    public static final DisplayImageOptions diskCacheOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pic_image_load) //resource or drawable
            .showImageForEmptyUri(R.drawable.pic_image_error) //resource or drawable
            .showImageOnFail(R.drawable.pic_image_error) //resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Call this at app start-up, before any display method. Cached files live in the app's own
     * cache folder under IMAGE_CACHE_DIR and are named by the MD5 of the URL. Loads run at minimum
     * thread priority in first-in first-out order.
     */
    public static void initImageLoader(Context c) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(c, AppConstants.IMAGE_CACHE_DIR);
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per URL in memory, and the
        // weak memory cache lets the garbage collector reclaim bitmaps; 30 * 1024 * 1024 is
        // 31,457,280 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
                .threadPriority(Thread.MIN_PRIORITY)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .memoryCacheSize(30 * 1024 * 1024)
                .diskCacheFileCount(200)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // init applies this config to the singleton once; a later call does not replace it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Registers an ImageScrollListener on the list. Each call adds another listener, so call this
     * once per RecyclerView.
     */
    public static void attachScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new ImageScrollListener());
    }

    /**
     * displayDefaultImage, displayLowMemoryImage, displayCachedImage and displayPlainImage differ
     * only in the option set they pass.
     */
    public static void displayDefaultImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
    }


    public static void displayLowMemoryImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, lowMemoryOptions);
    }

    public static void displayCachedImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, diskCacheOptions);
    }

    public static void displayPlainImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, plainOptions);
    }
}
