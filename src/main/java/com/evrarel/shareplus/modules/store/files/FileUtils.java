/*
 * Helpers over FileInfo lists for display, deletion, naming and grouping. Icons come from bundled
 * assets for directories, audio and other types, while images, videos and APKs load from the file
 * or from a cached thumbnail keyed by thumbPath, which assignThumbnailKeys fills. Deletion removes
 * the file on disk and then its media store row, either directly or through DeleteFilesTask.
 * Destination paths are chosen per type under AppConfig folders, with a numbered suffix when a
 * name is taken. A ':' in a name is kept or replaced after probing whether the storage accepts it.
 */
package com.evrarel.shareplus.modules.store.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrarel.shareplus.application.BasicApplication;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.store.model.FileGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.store.loader.ThumbnailLoader;
import com.evrarel.shareplus.modules.query.QueryParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// File types: 10 other, 11 image, 12 video, 13 audio, 14 apk, 20 directory
public class FileUtils {

    /**
     * True when the path lies under /data/app or /mnt/asec; any other path gives false.
     */
    public static boolean isAppPackage(FileInfo fileInfo) {
        if (!fileInfo.path.startsWith("/data/app")) {
            return fileInfo.path.startsWith("/mnt/asec");
        }
        return true;
    }

    public static void loadIcon(FileInfo f, ImageView view) {
        if (f.type == FileInfo.TYPE_DIR) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_dir.png", view);
        } else if (f.type == FileInfo.TYPE_AUDIO) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_audio.png", view);
        } else if (f.type == FileInfo.TYPE_IMAGE || f.type == FileInfo.TYPE_VIDEO) {
            // Images and videos load from the FileInfo's own URI, so the file itself is read,
            // unlike in loadSimpleIcon.
            ImageHelper.displayLowMemoryImage(f.getUri(), view);
        } else if (f.type == FileInfo.TYPE_APP) {
            // The installed package's icon is used, else the icon inside the APK file.
            ThumbnailLoader.getInstance().loadFileIcon(f, view);
        } else {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_comm.png", view);
        }
    }

    /**
     * Unlike loadIcon, images, videos and APKs are shown only from the cache under thumbPath, so
     * the file on disk is never read.
     */
    public static void loadSimpleIcon(FileInfo f, ImageView view) {
        if (f.type == FileInfo.TYPE_DIR) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_dir.png", view);
        } else if (f.type == FileInfo.TYPE_AUDIO) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_audio.png", view);
        } else if (f.type == FileInfo.TYPE_IMAGE || f.type == FileInfo.TYPE_VIDEO || f.type == FileInfo.TYPE_APP) {
            ImageHelper.displayCachedImage(f.thumbPath, view);
        } else {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_comm.png", view);
        }
    }

    public static ArrayList<FileInfo> filterByName(ArrayList<FileInfo> fileInfos, String keyword) {
        ArrayList<FileInfo> result = new ArrayList<>();

        // An empty or null keyword returns the input list itself rather than a copy, so changes to
        // the result reach the caller's list.
        if (TextUtils.isEmpty(keyword)) {
            return fileInfos;
        }

        for (FileInfo fileInfo: fileInfos) {
            keyword = keyword.toLowerCase();
            // Both sides are lower-cased, so "IMG" matches "img_01.jpg" at any position.
            String name = fileInfo.name.toLowerCase();

            if (!name.contains(keyword)) {
                continue;
            }

            result.add(fileInfo);
        }

        return result;
    }

    public static void deleteFile(Context context, FileInfo fileInfo) {
        // Only the media store rows for image, audio and video types are removed here; other
        // types, and the file on disk, are left as they are.
        if(fileInfo.type == FileInfo.TYPE_IMAGE) {
            MediaQuery.deleteImageByPath(context, fileInfo.path);
        } else if(fileInfo.type == FileInfo.TYPE_AUDIO) {
            AudioFiles.deleteAudioByPath(context, fileInfo.path);
        } else if(fileInfo.type == FileInfo.TYPE_VIDEO) {
            VideoFiles.deleteVideoByPath(context, fileInfo.path);
        }
    }

    protected static String buildUniquePath(int index, String path) {
        // The counter goes before the last '.', or at the end when there is none, and recursion
        // tries the next number until no file exists there. If /a/b(1).txt is taken, index 1 on
        // /a/b.txt gives /a/b(2).txt.
        int i = path.lastIndexOf(".");
        String afterRename;

        if (i == -1) {
            afterRename = path + "(" + index + ")";
        } else {
            String after = path.substring(i);
            afterRename = path.substring(0, i) + "(" + index + ")" + after;
        }

        File afterFile = new File(afterRename);
        if (afterFile.exists()) {
            return buildUniquePath(++index, path);
        } else {
            return afterRename;
        }
    }

    public static long totalSize(ArrayList<FileInfo> files) {
        long size = 0;
        for(FileInfo f: files) {
            // A directory of size 0 is measured and the total is stored back into its FileInfo, so
            // later calls reuse it. An empty directory stays 0 and is measured again on every
            // call.
            if(f.type == FileInfo.TYPE_DIR && f.size == 0) {
                f.size = FileScanner.getPathSize(f.path);
            }
            size += f.size;
        }

        return size;
    }

    // Checks whether the storage accepts ':' in directory names
    public static boolean createTestDir() {
        File file = new File(AppConfig.rootDir, "test:");
        if(file.exists()) {
            return true;
        }

        // The probe directory is left in place, so after one success later calls return true
        // through exists.
        return file.mkdirs();
    }

    public static String sanitizeDirName(String name) {
        // A name without ':' returns unchanged. Otherwise an existing directory of that name, or a
        // successful create-and-delete probe, keeps the name, and a failed probe turns "a:b" into
        // "a_b".
        if(!name.contains(":")) {
            return name;
        }

        File file = new File(AppConfig.rootDir, name);
        if(file.exists()) {
            return name;
        }

        boolean isOk = file.mkdirs();
        if(isOk) {
            // The probe directory is removed again so that only the check remains.
            file.delete();
            return name;
        }

        return name.replaceAll(":", "_");
    }

    public static ArrayList<FileGroup> groupByFolder(ArrayList<FileInfo> files) {
        ArrayList<FileGroup> groups = new ArrayList<>();

        for(FileInfo f: files) {
            File file = new File(f.path);
            file = file.getParentFile();
            // Files are grouped by parent directory through FileGroup's equals; each group takes
            // the parent's name as its title, together with the parent's absolute path.
            FileGroup group = new FileGroup(file.getName(), file.getAbsolutePath());

            // Files whose parent directory name starts with '.' are left out of every group.
            if(!group.title.startsWith(".")) {
                if(groups.contains(group)) {
                    group = groups.get(groups.indexOf(group));
                    group.files.add(f);
                } else {
                    groups.add(group);
                    group.files = new ArrayList<>();
                    group.files.add(f);
                }
            }
        }

        // A folder titled "camera", in any letter case, sorts ahead of the rest, which follow in
        // order of lower-cased title.
        Collections.sort(groups, (o1, o2) -> {
            String name1 = o1.title.toLowerCase();
            String name2 = o2.title.toLowerCase();

            if("camera".equals(name2)) {
                return 1;
            }

            if("camera".equals(name1)) {
                return -1;
            }

            return name1.compareTo(name2);
        });

        return groups;
    }

    /**
     * Deletes the file on disk first, then its media store entry, only for finished items
     * (xfeStatus STATUS_COMPLETE); a null list does nothing.
     */
    public static void deleteSelected(Context ctx, ArrayList<FileInfo> fileInfos) {
        if (fileInfos == null) return;
        for (FileInfo fileInfo: fileInfos) {
            if (fileInfo.xfeStatus == XfeProgress.STATUS_COMPLETE) {
                // The fully qualified call reaches the other FileUtils class, which deletes the
                // file on disk; the unqualified deleteFile below is this class's media store
                // removal.
                com.evrarel.shareplus.utils.FileUtils.deleteFile(fileInfo.path);
                deleteFile(ctx, fileInfo);
            }
        }
    }

    public static void deleteInBackground(final Context ctx, final ArrayList<FileInfo> fileInfos) {
        // executeOnExecutor with the thread pool lets this run alongside other AsyncTasks instead
        // of waiting in the default serial queue.
        new DeleteFilesTask(ctx, fileInfos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Like loadIcon, but falls back to the cached thumbnail under thumbPath when the file no longer
     * exists on disk.
     */
    public static void loadIconWithFallback(FileInfo fileInfo, ImageView view) {
        if (fileInfo.type == FileInfo.TYPE_DIR) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_dir.png", view);
        } else if (fileInfo.type == FileInfo.TYPE_AUDIO) {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_audio.png", view);
        } else if (fileInfo.type == FileInfo.TYPE_IMAGE || fileInfo.type == FileInfo.TYPE_VIDEO) {
            File file = new File(fileInfo.path);
            if (file.exists()) {
                ImageHelper.displayLowMemoryImage(fileInfo.getUri(), view);
            } else {
                ImageHelper.displayCachedImage(fileInfo.thumbPath, view);
            }
        } else if (fileInfo.type == FileInfo.TYPE_APP) {
            File file = new File(fileInfo.path);
            if (file.exists()) {
                // An existing APK is loaded by path through ThumbnailLoader.loadImage, not through
                // loadFileIcon as in loadIcon.
                ThumbnailLoader.getInstance().loadImage(fileInfo.path, view);
            } else {
                ImageHelper.displayCachedImage(fileInfo.thumbPath, view);
            }
        } else {
            ImageHelper.displayLowMemoryImage("assets://icon/icon_file_comm.png", view);
        }
    }

    public static ArrayList<FileInfo> fileFromUri(Uri uri) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        String path = getPathFromUri(uri);
        // The result holds at most one entry, and it is empty when the resolved path names no
        // existing file or directory.
        File file = new File(path);
        if(!file.exists()) {
            return fileInfos;
        }

        FileInfo fileInfo = new FileInfo();
        fileInfo.name = file.getName();
        fileInfo.path = file.getAbsolutePath();
        if(file.isDirectory()) {
            fileInfo.size = 0;
            fileInfo.type = FileInfo.TYPE_DIR;
        } else {
            fileInfo.size = file.length();
            fileInfo.type = FileScanner.getFileType(fileInfo.name);
        }

        fileInfos.add(fileInfo);
        return fileInfos;
    }


    public static ArrayList<FileInfo> fileInfosFromUris(ArrayList<Uri> uris) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        // Uris that resolve to no existing file are skipped; the rest keep their input order.
        for(Uri uri: uris) {
            String path = getPathFromUri(uri);
            File file = new File(path);
            if(!file.exists()) {
                continue;
            }

            FileInfo fileInfo = new FileInfo();
            fileInfo.name = file.getName();
            fileInfo.path = file.getAbsolutePath();
            if(file.isDirectory()) {
                fileInfo.size = 0;
                fileInfo.type = FileInfo.TYPE_DIR;
            } else {
                fileInfo.size = file.length();
                fileInfo.type = FileScanner.getFileType(fileInfo.name);
            }
            fileInfos.add(fileInfo);
        }

        return fileInfos;
    }

    public static String formatTotalSize(ArrayList<FileInfo> fileInfos) {
        // totalSize also stores measured directory sizes back into the entries.
        long size = totalSize(fileInfos);
        return com.evrarel.shareplus.utils.FileUtils.formatSize(size);
    }

    public static ArrayList<FileInfo> filterExistingImages(ArrayList<FileInfo> fileInfos) {
        ArrayList<FileInfo> result = new ArrayList<>();

        for(FileInfo fileInfo: fileInfos) {
            // Only image entries whose file still exists are kept, in input order, in a new list.
            if (fileInfo.type != FileInfo.TYPE_IMAGE) {
                continue;
            }

            File file = new File(fileInfo.path);
            if(!file.exists()) {
                continue;
            }

            result.add(fileInfo);
        }

        return result;
    }

    /**
     * Supports only "file" and "content" schemes; anything else, or a content query with no row,
     * no "_data" column (a FileProvider share) or a null one (a document provider), gives "".
     */
    public static String getPathFromUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath();
        }

        if ("content".equals(scheme)) {
            // The application context is used because the method receives none.
            Context context = BasicApplication.getInstance().getAppContext();
            String[] proj = {"_data"};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return "";
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return "";
            }
            String path;
            try {
                // getColumnIndex returns -1 when the provider has no such column.
                int column = cursor.getColumnIndex(proj[0]);
                path = column < 0 || cursor.isNull(column) ? "" : cursor.getString(column);
            } finally {
                cursor.close();
            }
            return path;
        }

        return "";
    }

    public static ArrayList<FileInfo> filterExistingSelectedImages(ArrayList<FileInfo> fileInfos) {
        ArrayList<FileInfo> result = new ArrayList<>();

        for(FileInfo fileInfo: fileInfos) {
            // An entry is kept only if it has TYPE_IMAGE, an xfeStatus of exactly 1 and an
            // existing file.
            if (fileInfo.type != FileInfo.TYPE_IMAGE || fileInfo.xfeStatus != 1) continue;

            if(!new File(fileInfo.path).exists()) continue;
            result.add(fileInfo);
        }

        return result;
    }

    public static String buildThumbnailKey(String thumbnailsPath, FileInfo fileInfo) {
        // Gives the same text that assignThumbnailKeys stores in thumbPath, which loadSimpleIcon
        // and loadIconWithFallback then display.
        return QueryParam.toQueryString(thumbnailsPath, QueryParam.ofType(fileInfo.type), QueryParam.ofName(fileInfo.path));
    }

    protected static String getDirByType(int type) {
        // TYPE_DIR, TYPE_FILE and any unknown type all map to AppConfig.otherDir.
        if(type == FileInfo.TYPE_IMAGE) {
            return AppConfig.imageDir;
        } else if(type == FileInfo.TYPE_VIDEO) {
            return AppConfig.videoDir;
        } else if(type == FileInfo.TYPE_AUDIO) {
            return AppConfig.audioDir;
        } else if(type == FileInfo.TYPE_APP) {
            return AppConfig.apkDir;
        } else {
            return AppConfig.otherDir;
        }
    }

    public static String getAvailablePath(int type, String name) {
        String dir = getDirByType(type);
        String path = dir + File.separator + name;
        File file = new File(path);
        if(!file.exists()) {
            return path;
        }

        // Before numbering, every "(d)" holding a single digit is removed from the whole path. If
        // photo(1).jpg is taken it becomes photo.jpg, then photo(2).jpg when photo(1).jpg exists;
        // a two-digit "(12)" is not removed.
        path = path.replaceAll("\\(\\d\\)", "");
        path = buildUniquePath(1, path);
        return path;
    }

    public static void sanitizeNames(ArrayList<FileInfo> fileInfos) {
        // When the storage accepts ':' nothing changes; otherwise every ':' in each name is
        // replaced with '_' in place.
        if(FileUtils.createTestDir()) {
            return;
        }

        for(FileInfo f: fileInfos) {
            f.name = f.name.replaceAll(":", "_");
        }
    }

    /**
     * Gives each file the same key format as buildThumbnailKey, made from thumbnailsPath, the type
     * and the path.
     */
    public static void assignThumbnailKeys(String thumbnailsPath, ArrayList<FileInfo> fileInfos) {
        for (FileInfo f : fileInfos) {
            // Any existing thumbPath is overwritten.
            f.thumbPath = QueryParam.toQueryString(thumbnailsPath, QueryParam.ofType(f.type), QueryParam.ofName(f.path));
        }
    }
}
