/*
 * Tests the file store layer under Robolectric with native graphics, so bitmaps are really encoded
 * and decoded. Providers defined here answer MediaStore and document queries with fixed rows, and
 * the shadow package manager supplies installed apps. Real files written under the app's
 * configured directories feed the folder scanner, path helpers and thumbnail cache. The icon test
 * swaps the thumbnail loader's private memory cache by reflection and puts it back afterwards,
 * because the loader is a shared instance.
 */
package com.evrarel.shareplus.modules.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.util.LruCache;
import android.widget.ImageView;

import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.modules.database.dao.ThumbInfoDao;
import com.evrarel.shareplus.modules.database.helper.DatabaseManager;
import com.evrarel.shareplus.modules.database.table.ThumbInfo;
import com.evrarel.shareplus.modules.store.files.AppPackageUtil;
import com.evrarel.shareplus.modules.store.files.AudioFiles;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.files.MediaQuery;
import com.evrarel.shareplus.modules.store.files.StorePathUtils;
import com.evrarel.shareplus.modules.store.files.ThumbnailHelper;
import com.evrarel.shareplus.modules.store.files.VideoFiles;
import com.evrarel.shareplus.modules.store.loader.ThumbnailLoader;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    /**
     * The Robolectric application, created afresh for each test method.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Rounded down to whole seconds, e.g. 12345 ms becomes 12000, so times set with
     * setLastModified compare equal even where file times keep only seconds.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    /** The host's MediaStore: per kind one row in a camera folder and one in a hidden folder. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can read what the registered provider instance saw; each entry is the
         * where clause, a space and the first argument.
         */
        static final ArrayList<String> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Rows carry five values whatever the projection asks for, so MatrixCursor needs a
         * five-column projection or addRow throws. The extension follows the URI path: images give
         * .jpg, audio gives .mp3, and anything else gives .mp4.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            String path = uri.getPath();
            String ext = path.contains("images") ? ".jpg" : path.contains("audio") ? ".mp3" : ".mp4";
            MatrixCursor c = new MatrixCursor(projection);
            // The second value is the file path and the fourth the size, as the image assertions
            // show; the second row lies in a dot-folder.
            c.addRow(new Object[]{1, "/sdcard/DCIM/Camera/a" + ext, "a" + ext, 10L, 2000L});
            c.addRow(new Object[]{2, "/sdcard/.thumbs/b" + ext, "b" + ext, 20L, 1000L});
            return c;
        }

        @Override public int delete(Uri uri, String where, String[] args) {
            // Reading args[0] requires a selection with at least one argument.
            deleted.add(where + " " + args[0]);
            return 1;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A document provider: its row has no file path. */
    public static class Docs extends Media {
        /**
         * One null value per row, so the projection must have a single column, and the row carries
         * no usable path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{null});
            return c;
        }
    }

    /**
     * Writes that many zero bytes, creating parent folders first, then stamps the modification
     * time.
     */
    private static File write(File f, int bytes, long time) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Builds an image-typed FileInfo named after the last segment of the path.
     */
    private static FileInfo file(String path) {
        return new FileInfo(11, path, new File(path).getName(), 1);
    }

    @Test
    public void mediaOfEachCategoryIsListedFromMediaStore() {
        Media.deleted.clear();
        // Registering under the authority media makes MediaStore URIs resolve to this provider.
        Robolectric.setupContentProvider(Media.class, "media");

        ArrayList images = MediaQuery.listImages(app);
        // One image: the row in the dot-folder is dropped, while the audio and video lists below
        // keep it at index 1.
        assertEquals(1, images.size());
        FileInfo image = (FileInfo) images.get(0);
        assertEquals(11, image.type);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", image.path);
        assertEquals(10, image.size);
        assertEquals(13, AudioFiles.listAudios(app).get(1).type);
        assertEquals("b.mp4", VideoFiles.listVideos(app).get(1).name);

        FileUtils.deleteFile(app, image);
        // Deletion goes through the provider exactly once, selecting by path.
        assertEquals(Arrays.asList("_data=? /sdcard/DCIM/Camera/a.jpg"), Media.deleted);
    }

    /**
     * Registers a package whose label is its name upper-cased, so the name assertions show where
     * the label comes from.
     */
    private void install(String pkg, String source, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = pkg.toUpperCase();
        p.applicationInfo.sourceDir = source;
        p.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Test
    public void userAppsAreListedFromPackageManagerWithTheirIcons() throws Exception {
        // A real 123-byte file, so the app's size is read from its source file.
        File apk = write(new File(app.getFilesDir(), "demo.apk"), 123, now);
        install("com.demo", apk.getPath(), 0);
        install("com.sys", "/system/app/sys.apk", ApplicationInfo.FLAG_SYSTEM);

        FileInfo demo = AppPackageUtil.findInstalledApp(app, "com.demo");
        assertEquals("COM.DEMO", demo.name);
        assertEquals(14, demo.type);
        assertEquals(apk.getAbsolutePath(), demo.path);
        assertEquals(123, demo.size);
        assertEquals("com.demo", demo.getPackageName());
        // The system-flagged package is left out of both user-app lookups, yet isInstalled still
        // finds it, even when the name is spelled in upper case.
        assertNull(AppPackageUtil.findInstalledApp(app, "com.sys"));
        assertTrue(AppPackageUtil.listUserApps(app).contains(demo));
        assertFalse(AppPackageUtil.listUserApps(app).contains(file("/system/app/sys.apk")));
        assertTrue(AppPackageUtil.isInstalled(app, "COM.SYS"));

        ImageView view = new ImageView(app);
        // The icon arrives asynchronously. The loop waits up to 500 × 10 ms = 5 s and idles the
        // main looper each time, so a posted result gets applied.
        FileUtils.loadIcon(demo, view);
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    /**
     * Sleeping gives background threads time to finish, and idling runs whatever they posted to
     * the main looper.
     */
    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aReusedViewShowsOnlyItsNewestIcon() throws Exception {
        // Stays closed until the test releases it, blocking creation of the first key's icon.
        CountDownLatch slow = new CountDownLatch(1);
        Drawable stale = new ColorDrawable(Color.RED), fresh = new ColorDrawable(Color.BLUE);
        // The first item's icon comes only after the second item's.
        LruCache<Object, Drawable> icons = new LruCache<Object, Drawable>(10) {
            // LruCache calls create on a miss inside get and stores the returned value, so a value
            // for first appears in the cache only after the latch opens.
            @Override protected Drawable create(Object key) {
                if (!"first".equals(key)) return fresh;
                try { slow.await(); } catch (InterruptedException e) { }
                return stale;
            }
        };
        ThumbnailLoader loader = ThumbnailLoader.getInstance();
        // The loader is a shared instance, so its cache is replaced by reflection and restored in
        // finally to leave other tests unaffected.
        Field cache = ThumbnailLoader.class.getDeclaredField("memoryCache");
        cache.setAccessible(true);
        Object kept = cache.get(loader);
        cache.set(loader, icons);
        try {
            ImageView view = new ImageView(app);
            // Had loadIcon queried the cache on this thread, it would block here forever; the test
            // depends on the lookup running elsewhere.
            loader.loadIcon("first", view);
            loader.loadIcon("second", view);
            idle(50);
            // The second request has finished while the first is still blocked.
            assertSame(fresh, view.getDrawable());
            slow.countDown();
            // Waits up to 5 s until the late icon has been created and cached, then idles so any
            // result posted for it runs.
            for (int i = 0; i < 500 && !icons.snapshot().containsKey("first"); i++) Thread.sleep(10);
            idle(20);
            // The late result for first must not replace the newer icon on the reused view.
            assertSame(fresh, view.getDrawable());
        } finally {
            cache.set(loader, kept);
        }
    }

    @Test
    public void folderIsListedAndGroupedByDayAndByFolder() throws Exception {
        File dir = new File(AppConfig.otherDir);
        // One day in milliseconds, computed as a long.
        long day = 24 * 3600 * 1000L;
        write(new File(dir, "b.txt"), 5, now);
        write(new File(dir, "a.png"), 6, now - 60000);
        // Dot-named entries are written to check that they are skipped.
        write(new File(dir, ".dot"), 7, now);
        write(new File(dir, "Camera/.hidden"), 3, now);
        write(new File(dir, "Camera/c.mp3"), 4, now);
        // Set after the files inside it are written, since adding them updates the folder's own
        // time.
        new File(dir, "Camera").setLastModified(now - 2 * day);

        ArrayList<FileInfo> list = FileScanner.listFileInfos(dir.getPath());
        // Three visible entries with the folder first, followed by the image and the text file;
        // .dot is left out.
        assertEquals(3, list.size());
        assertEquals("Camera", list.get(0).name);
        assertEquals(20, list.get(0).type);
        // 4 is c.mp3's byte count alone; the 3 bytes of .hidden are not counted.
        assertEquals(4, list.get(0).getSize());
        assertEquals(11, list.get(1).type);
        assertEquals(10, list.get(2).type);

        ArrayList<DateGroup> days = FileScanner.scanFolders(dir.getPath());
        // The current day's group holds three entries; Camera, dated two days back, lands in the
        // second group.
        assertEquals(2, days.size());
        assertEquals(3, days.get(0).files.size());
        // The first group's date equals now, the newest time written.
        assertEquals(now, days.get(0).date);
        assertEquals("Camera", days.get(1).files.get(0).name);
        // A path that is a file or is missing lists nothing.
        assertTrue(FileScanner.listFileInfos(dir + "/b.txt").isEmpty());
        assertTrue(FileScanner.listFileInfos(dir + "/none").isEmpty());
        assertTrue(FileScanner.scanFolders(dir + "/b.txt").isEmpty());

        // The .thumbs file is dropped. p.jpg and q.jpg share one group although their parents and
        // letter case differ, and the group is titled as p.jpg's folder is spelled.
        ArrayList<FileGroup> folders = FileUtils.groupByFolder(new ArrayList<>(Arrays.asList(
                file("/x/Pictures/p.jpg"), file("/x/.thumbs/t.jpg"), file("/x/camera/c.jpg"), file("/y/pictures/q.jpg"))));
        assertEquals(2, folders.size());
        assertEquals("camera", folders.get(0).title);
        assertEquals("Pictures", folders.get(1).title);
        assertEquals(2, folders.get(1).files.size());
    }

    @Test
    public void receivedFilesGetFreePathsAndOnlyFinishedOnesAreDeleted() throws Exception {
        // Registered so the media provider can answer during the deletion below.
        Robolectric.setupContentProvider(Media.class, "media");
        String first = FileUtils.getAvailablePath(11, "p.jpg");
        // Type 11 files go to the image directory, and the name is kept while nothing occupies it.
        assertEquals(AppConfig.imageDir + "/p.jpg", first);
        write(new File(first), 1, now);
        String second = FileUtils.getAvailablePath(11, "p.jpg");
        // Once p.jpg exists, the counter goes before the extension: p(1).jpg.
        assertEquals(AppConfig.imageDir + "/p(1).jpg", second);
        assertEquals(second, StorePathUtils.getAvailablePath(first));
        assertEquals(AppConfig.otherDir + "/d", StorePathUtils.getCategoryPath(20, "d"));
        write(new File(second), 1, now);

        // Each file URI yields a one-element list.
        FileInfo done = FileUtils.fileFromUri(Uri.fromFile(new File(first))).get(0);
        FileInfo failed = FileUtils.fileFromUri(Uri.fromFile(new File(second))).get(0);
        assertEquals(11, done.type);
        done.xfeStatus = 1;
        failed.xfeStatus = 3;
        // Status 1 is deleted and status 3 is kept, so deletion depends on each file's xfeStatus.
        FileUtils.deleteSelected(app, new ArrayList<>(Arrays.asList(done, failed)));
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());

        Robolectric.setupContentProvider(Docs.class, "docs");
        // A row without a path gives no FileInfo.
        assertTrue(FileUtils.fileFromUri(Uri.parse("content://docs/document/1")).isEmpty());
    }

    @Test
    public void fileInfoSurvivesJsonAndParcelWithItsFieldNames() throws Exception {
        FileInfo f = new FileInfo(14, "/sdcard/app.apk", "App", 77);
        f.attach = "com.app";
        f.xfeStatus = 2;
        f.modifiedTime = 5;
        ArrayList<FileInfo> list = new ArrayList<>(Arrays.asList(f));
        // Sets each file's thumb key from the prefix, its type and its URL-encoded path, so every
        // / becomes %2F.
        FileUtils.assignThumbnailKeys("thumb", list);

        JSONObject json = new JSONObject(f.toJson());
        assertEquals("thumb?type=14&name=%2Fsdcard%2Fapp.apk", json.getString("thumb"));
        assertEquals("com.app", json.getString("attach"));
        assertEquals(2, json.getInt("xfeStatus"));
        FileInfo back = FileInfo.fromJsonArray(FileInfo.toJsonString(list)).get(0);
        assertEquals(f.uuid, back.uuid);
        assertEquals(f.path, back.path);
        assertEquals(f.thumbPath, back.thumbPath);
        assertEquals(2, back.xfeStatus);
        // The display name adds .apk to the label of this app entry.
        assertEquals("App.apk", back.getDisplayName());
        // 77 bytes are shown as a plain number with a B suffix.
        assertEquals("77B", back.getSizeText());

        Parcel p = Parcel.obtain();
        f.writeToParcel(p, 0);
        // Rewinds to the start so the creator reads what was just written.
        p.setDataPosition(0);
        FileInfo copy = (FileInfo) FileInfo.CREATOR.createFromParcel(p);
        assertEquals(f.uuid, copy.uuid);
        assertEquals("com.app", copy.attach);
        assertEquals(5, copy.modifiedTime);
        // The parcel carries uuid, attach and modified time but not the transfer status, which
        // comes back as 0, while JSON keeps it.
        assertEquals(0, copy.xfeStatus);
    }

    private static int thumbRows() {
        // Counts rows straight from the table, bypassing the DAO, and closes the cursor.
        Cursor c = DatabaseManager.getInstance().getReadableDb().rawQuery("SELECT _id FROM ThumbInfoTable", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void thumbnailIsMadeCachedAndExpired() throws Exception {
        File img = new File(AppConfig.imageDir, "big.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Thumbnails are written here; its file count shows whether a call made a new one.
        File cache = new File(AppConfig.THUMB_CACHE_DIR);

        // A 400-pixel-wide source yields a 200-pixel-wide thumbnail, and the call also stores a
        // ThumbInfo row for type 11 and this path.
        assertEquals(200, ThumbnailHelper.loadImageThumb(img.getPath()).getWidth());
        ThumbInfo t = ThumbInfoDao.findByTypeAndPath(11, img.getPath());
        assertTrue(new File(t.thumbPath).exists());
        // The thumb endpoint sends the cached file; nothing new is made.
        assertEquals(t.thumbPath, ThumbnailHelper.getThumbnailPath(11, img.getPath()));
        assertEquals(1, cache.list().length);
        String icon = ThumbnailHelper.getThumbnailPath(1, "web/icon_download_blue.png");
        // For type 1 the path names a web image, whose result must decode to a bitmap 8 pixels
        // wide.
        assertEquals(8, BitmapFactory.decodeFile(icon).getWidth());

        // A row whose file is gone is replaced, not kept beside the new one.
        new File(t.thumbPath).delete();
        // The thumbnail is made again after its cached file was removed.
        assertNotNull(ThumbnailHelper.loadImageThumb(img.getPath()));
        assertEquals(1, thumbRows());

        // Zeroing both the row times and the file times makes every entry count as expired.
        DatabaseManager.getInstance().getWritableDb().execSQL("UPDATE ThumbInfoTable SET time = 0");
        for (File f : cache.listFiles()) {
            f.setLastModified(0);
        }
        ThumbnailHelper.clearExpiredCache();
        assertEquals(0, thumbRows());
        // Both the table and the cache directory end up empty.
        assertEquals(0, cache.list().length);

        // An image of the thumbnail's own size is its own thumbnail, and stays usable.
        File exact = new File(AppConfig.imageDir, "exact.png");
        try (FileOutputStream out = new FileOutputStream(exact)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertFalse(ThumbnailHelper.loadImageThumb(exact.getPath()).isRecycled());
    }
}
