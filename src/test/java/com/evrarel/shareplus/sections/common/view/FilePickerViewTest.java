/*
 * Tests FilePickerView pages and the classes around them inside a plain Activity whose screen size
 * comes from the qualifiers. The Media provider, registered under the media authority, answers
 * every query with `rows` rows whose extension follows the queried URI. setUp builds a small file
 * tree in a temporary folder and sets StorageConfig.rootPath to it, and tearDown points that path
 * back at external storage. page() builds a view for one page type, binds it to the shared picked
 * list and idles the looper so loading finishes. row() lays a list out at a fixed size so holders
 * exist before they are clicked. The tests cover listing, the pick limit and counts, folder
 * grouping, path navigation, the viewers opened by a long click and FilePickDetailView.
 */
package com.evrarel.shareplus.sections.common.view;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.StorageConfig;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.controller.MultiImageActivity;
import com.evrarel.shareplus.sections.common.controller.OpenFileActivity;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;
import com.evrarel.shareplus.widgets.grid.ItemClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five picker pages of the main screen, as a user picks files on them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FilePickerViewTest {
    /**
     * Gives each test a fresh root that is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static because Robolectric creates the provider, so the tests can only reach it through a
     * static field. Each test sets the value before calling page().
     */
    static int rows;

    /** The host's MediaStore: `rows` files of the queried kind in DCIM/Camera. */
    public static class Media extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // An images URI gives .jpg, an audio URI gives .mp3, and any other URI gives .mp4.
            String ext = uri.getPath().contains("images") ? ".jpg" : uri.getPath().contains("audio") ? ".mp3" : ".mp4";
            MatrixCursor c = new MatrixCursor(projection);
            // Each row has five values in a fixed order, so MatrixCursor accepts it only when the
            // projection has five columns. For i = 1 on an images URI the path is
            // /sdcard/DCIM/Camera/f1.jpg.
            for (int i = 0; i < rows; i++) c.addRow(new Object[]{i, "/sdcard/DCIM/Camera/f" + i + ext, "f" + i + ext, 10L, 1000L});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity activity;
    /**
     * Shared by every page a test builds. The views add to it and remove from it as rows are
     * clicked.
     */
    private final ArrayList<FileInfo> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        rows = 2;
        // Registers the provider under the "media" authority, so the media pages query it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Runs AsyncTasks inline, so listings load during page()'s idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = tmp.getRoot();
        new File(root, "Docs").mkdirs();
        new File(root, "Docs/x.txt").createNewFile();
        new File(root, "Docs/y.txt").createNewFile();
        // The root holds Docs, with x.txt and y.txt, and a.txt. The files page is expected to list
        // "Docs a.txt".
        new File(root, "a.txt").createNewFile();
        StorageConfig.rootPath = root.getAbsolutePath();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StorageConfig.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private FilePickerView page(int type) {
        FilePickerView view = new FilePickerView(activity);
        activity.setContentView(view);
        view.setup(type, picked);
        // Lets work posted during setup finish before the test reads the adapter.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates holders only during layout, and findViewHolderForAdapterPosition
        // finds only positions that were laid out. The tall fixed size is meant to cover the rows
        // the tests click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String names(FilePickerView view) {
        StringBuilder b = new StringBuilder();
        // Joins the adapter's names with spaces and trims the trailing space.
        for (FileInfo f : view.fileAdapter.getItems()) b.append(f.name).append(' ');
        return b.toString().trim();
    }

    @Test
    public void eachPageListsItsFiles() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        game.applicationInfo.sourceDir = "/data/app/game.apk";
        // Installs one package labelled "Game", which the apps page must list.
        shadowOf(activity.getPackageManager()).installPackage(game);

        // Page types 0 to 4 list images, videos, apps, audio and files in that order.
        assertEquals("f0.jpg f1.jpg", names(page(0)));
        assertEquals("f0.mp4 f1.mp4", names(page(1)));
        assertTrue(names(page(2)).contains("Game"));
        assertEquals("f0.mp3 f1.mp3", names(page(3)));
        assertEquals("Docs a.txt", names(page(4)));
    }

    @Test
    public void pickingCountsUpAndDownAndStopsAtThirty() {
        // One row more than the limit of 30.
        rows = 31;
        FilePickerView view = page(0);
        FilePickDetailView detail = new FilePickDetailView(activity, null);
        // Recounts the detail view after every pick change.
        view.setOnFilePickChangeListener((isPicked, f) -> detail.updateCounts(picked));
        // The badge is the second child of imageView.
        TextView badge = (TextView) detail.imageView.getChildAt(1);

        // Clicking all 31 rows leaves 30 picked, so the 31st click is refused.
        for (int i = 0; i < 31; i++) row(view.fileList, i).performClick();
        assertEquals(30, picked.size());
        assertEquals("30", badge.getText().toString());

        // Clicking a picked row unpicks it, and the badge drops to 29.
        row(view.fileList, 0).performClick();
        assertEquals("29", badge.getText().toString());
        assertEquals(View.VISIBLE, detail.imageView.getVisibility());
        assertEquals(View.GONE, detail.videoView.getVisibility());
    }

    @Test
    public void groupingSwitchesBetweenFoldersAndFlatList() {
        // Set before the page is built, so the view starts with the group list showing.
        AppConfig.setGroupingEnabled(activity, true);
        FilePickerView view = page(0);
        assertEquals(View.VISIBLE, view.groupList.getVisibility());
        assertEquals(View.GONE, view.fileList.getVisibility());
        // Both provider rows are in DCIM/Camera, so there is a single group.
        assertEquals(1, view.groupAdapter.getItemCount());

        row(view.groupList, 0).performClick();
        // Opening the group adds its two files below its row, making 3 rows.
        assertEquals(3, view.groupAdapter.getItemCount());
        // Row 2 is the second file, so this click picks one file.
        row(view.groupList, 2).performClick();
        assertEquals(1, picked.size());

        AppConfig.setGroupingEnabled(activity, false);
        // Reads the setting again and switches back to the flat list.
        view.updateVisibility();
        assertEquals(View.GONE, view.groupList.getVisibility());
        assertEquals(View.VISIBLE, view.fileList.getVisibility());
    }

    @Test
    public void foldedGroupsTakeOneRowInPositions() {
        AppConfig.setGroupingEnabled(activity, true);
        FilePickerView view = page(0);
        ArrayList<FileInfo> files = new ArrayList<>();
        for (String path : new String[]{"/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg", "/sdcard/Pictures/c.jpg"}) {
            files.add(new FileInfo(FileInfo.TYPE_IMAGE, path, new File(path).getName(), 10));
        }
        // Builds two groups, Camera with a.jpg and b.jpg, then Pictures with c.jpg, and replaces
        // the provider's listing.
        view.groupAdapter.setGroups(FileUtils.groupByFolder(files));

        // Camera folded above Pictures opened: c.jpg is the third row.
        row(view.groupList, 1).performClick();
        // Only Pictures is open, so the rows are Camera 0, Pictures 1 and c.jpg 2.
        assertEquals(2, view.groupAdapter.getAdapterPosition(1, 0));
        // Camera opened too: its two files come before it.
        row(view.groupList, 0).performClick();
        // Both groups are open, so the rows are Camera 0, a.jpg 1, b.jpg 2, Pictures 3 and c.jpg
        // 4.
        assertEquals(4, view.groupAdapter.getAdapterPosition(1, 0));
    }

    @Test
    public void clickBoundOnAnItemHolderReportsTheItem() {
        List<String> clicks = new ArrayList<>();
        ItemClickListener listener = new ItemClickListener() {
            @Override public void onHeaderClick(View v, int section) { clicks.add("header " + section); }
            @Override public void onItemClick(View v, int section, int item) { clicks.add("item " + section + " " + item); }
        };
        // The instance initializer sets both positions before binding. The click must then report
        // an item, not a header.
        new GridViewHolder(new View(activity)) {{
            sectionPosition = 1;
            itemPosition = 2;
            bindClickListener(listener);
        }}.itemView.performClick();
        assertEquals("[item 1 2]", clicks.toString());
    }

    @Test
    public void folderOpensAndPathBarGoesBack() {
        FilePickerView view = page(4);
        // Row 0 is Docs. Opening it lists its two files and adds one segment to the path bar.
        row(view.fileList, 0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("x.txt y.txt", names(view));
        assertEquals(1, view.pathAdapter.getItemCount());

        // Going back returns to the root listing and empties the path bar.
        view.findViewById(R.id.btnPathBack).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Docs a.txt", names(view));
        assertEquals(0, view.pathAdapter.getItemCount());
    }

    @Test
    public void imageOpensInViewerAtItsIndexAndPagesOn() {
        rows = 3;
        FilePickerView view = page(0);
        // A long click on the second image starts the viewer. The test takes that intent from the
        // application shadow.
        row(view.fileList, 1).performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        MultiImageActivity viewer = Robolectric.buildActivity(MultiImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpImageList);
        assertEquals(1, pager.getCurrentItem());
        // Zooms every page child to scale 2. The test expects that paging on resets child 0 to 1.
        for (int i = 0; i < pager.getChildCount(); i++) ((ZoomImageView) pager.getChildAt(i)).scale = 2f;
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1f, ((ZoomImageView) pager.getChildAt(0)).scale, 0f);
    }

    @Test
    public void appFileOpensOpenAppDialog() {
        FilePickerView view = page(2);
        // A long click on the first app row starts OpenFileActivity, which is expected to show
        // OpenAppDialog.
        row(view.fileList, 0).performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<OpenFileActivity> controller = Robolectric.buildActivity(OpenFileActivity.class, intent).setup();
        OpenFileActivity host = controller.get();
        shadowOf(getMainLooper()).idle();
        Fragment dialog = host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof OpenAppDialog);

        // Turning the phone keeps the host open.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertFalse(host.isFinishing());
        assertFalse(controller.get().isFinishing());
        // Closing it then closes the host.
        ((OpenAppDialog) controller.get().getSupportFragmentManager().getFragments().get(0)).getDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void detailViewMadeInCodeCountsAndDraws() {
        // Built with the one-argument constructor, unlike the (activity, null) form used in the
        // counting test.
        FilePickDetailView detail = new FilePickDetailView(activity);
        detail.setImageCount(2);
        assertEquals(View.VISIBLE, detail.imageView.getVisibility());
        detail.layout(0, 0, 360, 40);
        // Draws into a 360 by 40 bitmap. The test passes as long as layout and drawing do not
        // throw.
        detail.draw(new Canvas(Bitmap.createBitmap(360, 40, Bitmap.Config.ARGB_8888)));
    }
}
