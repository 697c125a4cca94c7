/*
 * Produces and caches thumbnails for shared files and builds the query-string paths used to fetch
 * a file or its thumbnail. Image and video thumbnails are looked up through ThumbInfoDao. They are
 * rebuilt when the record is missing or its file is gone, then saved under
 * AppConfig.THUMB_CACHE_DIR with a new record. Other types get bundled asset icons or an APK's
 * icon. clearExpiredCache removes expired records through ThumbInfoDao and deletes cache files
 * older than the start of yesterday.
 */
package com.evrarel.shareplus.modules.store.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.database.dao.ThumbInfoDao;
import com.evrarel.shareplus.modules.database.table.ThumbInfo;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.query.QueryParam;
import com.evrarel.shareplus.utils.DateUtils;
import com.evrarel.shareplus.utils.FileUtils;
import com.evrarel.shareplus.utils.IdUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ThumbnailHelper {

    public static void clearExpiredCache() {

        ThumbInfoDao.deleteExpired();

        File thumbDir = new File(AppConfig.THUMB_CACHE_DIR);
        if (!thumbDir.exists()) return;

        // listFiles returns null when the directory cannot be read, which ends the cleanup.
        File[] cacheFiles = thumbDir.listFiles();
        if (cacheFiles == null) return;

        // Files last modified before the start of yesterday are deleted, so anything from
        // yesterday or today survives.
        long targetTime = DateUtils.getYesterdayStartMillis();
        for (File cacheFile : cacheFiles) {
            if (cacheFile.lastModified() < targetTime) {
                cacheFile.delete();
            }
        }
    }

    public static void startThumbTask() {

        // The thread pool executor lets the task run alongside other AsyncTasks instead of waiting
        // on the serial default executor.
        new WarmupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static String getDownloadThumbPath() {

        // Type 1 here matches the first branch of loadThumbnail, which treats the name as a path
        // inside the app's assets.
        return QueryParam.toQueryString("download/thumb",
                QueryParam.ofType(1), QueryParam.ofName("web/icon_download_blue.png"));
    }

    public static String getDownloadPath(FileInfo fileInfo) {

        return QueryParam.toQueryString("download",
                QueryParam.ofName(fileInfo.path));
    }

    public static String getThumbPath(FileInfo fileInfo) {

        return QueryParam.toQueryString("download/thumb",
                QueryParam.ofType(fileInfo.type), QueryParam.ofName(fileInfo.path));
    }

    @Nullable
    public static Bitmap loadThumbnail(int fileType, String name) {
        Bitmap bitmap = null;
        // The literal 1 is tested before the FileInfo types, so it wins over any of them with the
        // same value; unknown types return null.
        if (fileType == 1) {
            String filePath = "assets://" + name;
            bitmap = ImageLoader.getInstance().loadImageSync(filePath);

        } else if (fileType == FileInfo.TYPE_IMAGE) {
            bitmap = loadImageThumb(name);

        } else if (fileType == FileInfo.TYPE_VIDEO) {
            bitmap = loadVideoThumb(name);

        } else if (fileType == FileInfo.TYPE_AUDIO) {
            String filePath = "assets://icon/icon_file_audio.png";
            bitmap = ImageLoader.getInstance().loadImageSync(filePath, ImageHelper.lowMemoryOptions);

        } else if (fileType == FileInfo.TYPE_FILE) {
            String filePath = "assets://icon/icon_file_comm.png";
            bitmap = ImageLoader.getInstance().loadImageSync(filePath, ImageHelper.lowMemoryOptions);

        } else if (fileType == FileInfo.TYPE_APP) {
            // For apps, name is an APK file path whose icon is drawn into a bitmap.
            bitmap = FileUtils.drawableToBitmap(AppPackageUtil.loadArchiveIcon(name));

        }

        return bitmap;
    }

    /**
     * The file the thumb endpoint sends: the cached thumbnail of an image or video, else the
     * loadThumbnail bitmap saved under the cache directory; missing when there is no thumbnail.
     */
    public static String getThumbnailPath(int category, String path) {
        // For images and videos, loadThumbnail has already found or inserted a ThumbInfo record,
        // so the lookup below returns that record's path. For other types no record exists, and
        // the bitmap is written under a new id on every call.
        Bitmap bitmap = loadThumbnail(category, path);
        ThumbInfo thumbInfo = ThumbInfoDao.findByTypeAndPath(category, path);
        if (thumbInfo != null) return thumbInfo.thumbPath;
        String thumbPath = AppConfig.THUMB_CACHE_DIR + File.separator + IdUtil.generateId();
        FileUtils.saveBitmap(thumbPath, bitmap);
        return thumbPath;
    }

    @Nullable
    public static Bitmap loadImageThumb(String filePath) {

        Bitmap bitmap = null;
        // A record whose thumbnail file has vanished is deleted, leaving bitmap null so the
        // thumbnail is rebuilt and a new record inserted.
        ThumbInfo thumbInfo = ThumbInfoDao.findByTypeAndPath(FileInfo.TYPE_IMAGE, filePath);
        if (thumbInfo != null) {
            File thumbFile = new File(thumbInfo.thumbPath);
            if (thumbFile.exists()) {
                bitmap = BitmapFactory.decodeFile(thumbInfo.thumbPath);
            } else {
                ThumbInfoDao.deleteByThumbId(thumbInfo.thumbId);
            }
        }

        if (bitmap == null) {
            Bitmap source = BitmapFactory.decodeFile(filePath);
            if (source != null) {
                // OPTIONS_RECYCLE_INPUT asks ThumbnailUtils to recycle the input bitmap; a 200x200
                // input comes back as the thumbnail itself, which must stay usable.
                bitmap = ThumbnailUtils.extractThumbnail(source, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // The record is inserted before the file is saved, under a fresh generated name in
                // the cache directory.
                String thumbPath = AppConfig.THUMB_CACHE_DIR + File.separator + IdUtil.generateId();
                ThumbInfoDao.insertThumb(FileInfo.TYPE_IMAGE, filePath, thumbPath);
                FileUtils.saveBitmap(thumbPath, bitmap);
                if (bitmap != source) source.recycle();
            }
        }

        return bitmap;
    }

    @Nullable
    public static Bitmap loadVideoThumb(String filePath) {

        Bitmap bitmap = null;
        ThumbInfo thumbInfo = ThumbInfoDao.findByTypeAndPath(FileInfo.TYPE_VIDEO, filePath);
        if (thumbInfo != null) {
            File thumbFile = new File(thumbInfo.thumbPath);
            if (thumbFile.exists()) {
                bitmap = BitmapFactory.decodeFile(thumbInfo.thumbPath);
            } else {
                ThumbInfoDao.deleteByThumbId(thumbInfo.thumbId);
            }
        }

        if (bitmap == null) {
            String thumbPath = AppConfig.THUMB_CACHE_DIR + File.separator + IdUtil.generateId();
            // A MINI_KIND frame comes from the platform; when it yields null no record is written,
            // so the next call tries again.
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                ThumbInfoDao.insertThumb(FileInfo.TYPE_VIDEO, filePath, thumbPath);
                FileUtils.saveBitmap(thumbPath, bitmap);
            }
        }

        return bitmap;
    }
}
