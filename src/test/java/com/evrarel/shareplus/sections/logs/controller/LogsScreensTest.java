/*
 * Robolectric tests for the history screen, the per-session log screens, the category file browser
 * and the folder explorer. The data comes from sessions and records written through SessionDao and
 * MessageDao, plus 100-byte files written into the AppConfig directories. Each test seeds that
 * data, builds an activity from an intent and drains the main looper. It then reads text from
 * laid-out RecyclerView rows or checks the next intent the screen started. setUp runs AsyncTasks
 * inline and registers Media under the "media" authority, so that every delete the screens make
 * lands in one static list.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.main.controller.MainActivity;
import com.evrarel.shareplus.sections.xfe.controller.SenderActivity;
import com.evrarel.shareplus.sections.common.controller.MultiImageActivity;
import com.evrarel.shareplus.sections.logs.model.CategoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history and received-files screens, on records stored as SessionManager stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsScreensTest {

    /**
     * The one Robolectric application for the running test, used to build intents and to grant or
     * deny permissions.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The host's MediaStore, which only records the rows deleted. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the provider and the
         * tests can only share the list this way; setUp clears it so each test sees only its own
         * deletions.
         */
        static final ArrayList<String> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Only the first selection argument is kept; groupLogDeletesTheLastRecordWithItsFiles
         * expects it to be the deleted file's absolute path.
         */
        @Override public int delete(Uri u, String where, String[] args) { deleted.add(args[0]); return 1; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // With storage granted, the screens load their lists at once;
        // emptyAnswersLeaveTheScreensAsTheyAre denies it to cover the waiting case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background work now runs inside the execute call itself, but anything it posts back
        // still waits on the paused main looper until idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The provider is registered under the same authority that MediaStore content URIs use, so
        // the screens' media deletes reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.deleted.clear();
    }

    /**
     * Creates missing parent folders and writes 100 zero bytes, overwriting any earlier file, so
     * f.length() is always 100.
     */
    private static File file(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[100]);
        }
        return f;
    }

    /**
     * Every FileInfo built here gets the same xfeStatus of 1, with its size taken from the file on
     * disk.
     */
    private static FileInfo info(int type, File f) {
        FileInfo info = new FileInfo(type, f.getAbsolutePath(), f.getName(), f.length());
        info.xfeStatus = 1;
        return info;
    }

    /**
     * Stores the record at once through MessageDao; callers keep the returned object to check
     * later, by messageId, whether it still exists.
     */
    private static MessageRecord record(String sessionId, UserInfo owner, long time, FileInfo... files) {
        MessageRecord r = new MessageRecord();
        r.sessionId = sessionId;
        r.ownerId = owner.userId;
        r.owner = owner;
        // The time is stored as its decimal string, so 2000L becomes "2000".
        r.time = "" + time;
        r.fileList = new ArrayList<>(Arrays.asList(files));
        MessageDao.insertMessage(r);
        return r;
    }

    private static UserInfo user(String id, String name) {
        // The JSON is built by plain concatenation, so ids and names passed in must not contain
        // quotes or backslashes.
        return UserInfo.fromJson("{\"userId\":\"" + id + "\",\"name\":\"" + name + "\"}");
    }

    private static void idle() {
        // Runs every task waiting on the paused main looper, such as dialog commits, adapter
        // updates and posted task results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView that was never attached does no layout, so it is measured and laid out at
     * exactly 720x2000 before the holder is looked up; a position outside that height has no
     * holder and fails with a NullPointerException.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a dialog fragment committed by the previous click is attached, then clicks
     * the view in the first DialogFragment that contains it and idles again so the click's effects
     * apply.
     */
    private static void clickInDialog(FragmentActivity a, int id) {
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                ((DialogFragment) f).getDialog().findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog with that view");
    }

    @Test
    public void historyListsSessionsAndCategoriesAndOpensThem() throws Exception {
        UserInfo ann = user("ann", "Ann");
        // Ann's one-to-one session has time 2000 and the group has 1000, so Ann's row comes first
        // in the session list.
        SessionDao.saveUserSession(ann, 2000L);
        record(ann.userId, ann, 2000L, info(FileInfo.TYPE_FILE, file(AppConfig.otherDir, "a.txt")));
        XfeSession group = new XfeSession();
        group.type = XfeSession.TYPE_GROUP;
        group.sessionId = "g1";
        group.othName = "Bo";
        group.time = "1000";
        SessionDao.saveSession(group);
        record("g1", ann, 1000L, info(FileInfo.TYPE_FILE, file(AppConfig.otherDir, "b.txt")));
        // This image has no record; the images category still counts it, as the later check of "1"
        // shows.
        file(AppConfig.imageDir, "c.jpg");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHistory).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(XfeLoggerActivity.class.getName(), history.getComponent().getClassName());
        XfeLoggerActivity activity = Robolectric.buildActivity(XfeLoggerActivity.class, history).setup().get();
        idle();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLabelList)).getTabCount());

        RecyclerView sessions = activity.findViewById(R.id.rcvSessionList);
        assertEquals("Ann", text(row(sessions, 0), R.id.txvUserName));
        // A group row shows its othName inside the group_main_title format, not as the bare name.
        assertEquals(String.format(activity.getString(R.string.group_main_title), "Bo"), text(row(sessions, 1), R.id.txvUserName));
        row(sessions, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupXfeLogsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g1", ((XfeSession) opened.getParcelableExtra("EXTRA_XFE_SESSION")).sessionId);

        ((ViewPager) activity.findViewById(R.id.vpPageList)).setCurrentItem(1);
        idle();
        RecyclerView categories = activity.findViewById(R.id.rcvCategoryList);
        // There are five categories; the last one counts "2", which matches the two .txt files in
        // otherDir.
        assertEquals(5, categories.getAdapter().getItemCount());
        View images = row(categories, 1);
        assertEquals(activity.getString(R.string.category_image), text(images, R.id.txvTitle));
        assertEquals("1", text(images, R.id.txvCount));
        assertEquals("2", text(row(categories, 4), R.id.txvCount));
        images.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), opened.getComponent().getClassName());
        // The category opened from row 1 carries type 1.
        assertEquals(1, ((CategoryItem) opened.getParcelableExtra("EXTRA_CATEGORY_ITEM")).type);
    }

    /**
     * Looks up the stored session by id, taking the last match; if none matches, the extra is
     * null.
     */
    private <T extends Activity> T openLog(Class<T> type, String sessionId) {
        XfeSession session = null;
        for (Object s : SessionDao.getSessions()) {
            if (((XfeSession) s).sessionId.equals(sessionId)) session = (XfeSession) s;
        }
        T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("EXTRA_XFE_SESSION", session)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void p2pLogOpensRecordsDeletesOneAndClearsTheSession() throws Exception {
        UserInfo ann = user("ann", "Ann");
        SessionDao.saveUserSession(ann, 1000L);
        // This record's only entry is the otherDir folder itself, typed TYPE_DIR; x.txt is then
        // created so the folder is not empty.
        MessageRecord first = record(ann.userId, ann, 1000L, info(FileInfo.TYPE_DIR, new File(AppConfig.otherDir)));
        file(AppConfig.otherDir, "x.txt");
        MessageRecord second = record(ann.userId, ann, 2000L, info(FileInfo.TYPE_FILE, file(AppConfig.otherDir, "y.txt")));

        P2pXfeLogsActivity activity = openLog(P2pXfeLogsActivity.class, ann.userId);
        RecyclerView list = activity.findViewById(R.id.rcvLogsList);
        // One section per record, two records in all.
        assertEquals(2, activity.adapter.getSectionCount());
        // newest first: section 1 holds the folder; its cell opens the explorer there
        row(list, 3).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppConfig.otherDir, opened.getStringExtra("EXTRA_DIR_PATH"));

        // Row 0 is the header of the newest record (second). Its delete-log action removes only
        // the record: y.txt stays on disk, as checked below.
        row(list, 0).findViewById(R.id.btnMore).performClick();
        clickInDialog(activity, R.id.tvDeleteLogs);
        assertFalse(MessageDao.messageExists(second.messageId));
        assertEquals(1, activity.adapter.getSectionCount());
        assertTrue(new File(AppConfig.otherDir, "y.txt").exists());

        // Clearing through the options menu, then confirming, removes the remaining record and the
        // session itself. The screen then finishes with RESULT_CANCELED.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        clickInDialog(activity, R.id.btnConfirm);
        assertFalse(MessageDao.messageExists(first.messageId));
        assertFalse(SessionDao.sessionExists(ann.userId));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void groupLogDeletesTheLastRecordWithItsFiles() throws Exception {
        XfeSession group = new XfeSession();
        group.type = XfeSession.TYPE_GROUP;
        group.sessionId = "g2";
        group.othName = "Bo";
        group.time = "1000";
        SessionDao.saveSession(group);
        File received = file(AppConfig.imageDir, "r.jpg");
        MessageRecord r = record("g2", user("bo", "Bo"), 1000L, info(FileInfo.TYPE_IMAGE, received));

        GroupXfeLogsActivity activity = openLog(GroupXfeLogsActivity.class, "g2");
        View header = row(activity.findViewById(R.id.rcvLogsList), 0);
        assertEquals("Bo", text(header, R.id.txvUserName));
        header.findViewById(R.id.btnMore).performClick();
        clickInDialog(activity, R.id.tvDeleteFile);
        // A second idle lets work posted by the delete finish before the checks.
        idle();
        assertFalse(MessageDao.messageExists(r.messageId));
        assertFalse(SessionDao.sessionExists("g2"));
        assertFalse(received.exists());
        // Exactly one media delete, and it was made with the file's absolute path.
        assertEquals(Arrays.asList(received.getAbsolutePath()), Media.deleted);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryBrowserSelectsSharesAndDeletes() throws Exception {
        File a = file(AppConfig.imageDir, "a.jpg");
        File b = file(AppConfig.imageDir, "b.png");
        // Index 1 of buildCategories is the images category, the same one the history test opens.
        CategoryItem images = CategoryItem.buildCategories(app).get(1);
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(app, FileBrowserActivity.class).putExtra("EXTRA_CATEGORY_ITEM", images)).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rcvFileList);
        // Row 0 is a header whose time text ends with the item count, " (2)", so the two images
        // start at row 1.
        assertTrue(text(row(list, 0), R.id.txvTime).endsWith(" (2)"));

        // Tapping an image opens the gallery screen with every image in the list, not just the one
        // tapped.
        row(list, 1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getParcelableArrayListExtra("EXTRA_FILE_LIST").size());

        // A long click starts the action mode with one item selected; action_select then brings
        // the count to 2, every item in this list.
        row(list, 1).performLongClick();
        assertEquals("1", activity.actionMode.getTitle().toString());
        MenuItem select = activity.actionMode.getMenu().findItem(R.id.action_select);
        activity.onActionItemClicked(activity.actionMode, select);
        assertEquals("2", activity.actionMode.getTitle().toString());

        // Share and send leave the action mode open, which is why the following menu items can
        // still be looked up on it.
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.action_send));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SenderActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(2, send.getParcelableArrayListExtra("EXTRA_FILE_LIST").size());

        // Delete removes both files from disk and both media rows, empties the list and shows the
        // empty view.
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.action_delete));
        idle();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(2, Media.deleted.size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgEmptyView).getVisibility());
    }

    @Test
    public void explorerOpensAFolderAndBackGoesUp() throws Exception {
        // Builds tree/sub/inner.txt and tree/top.txt under rootDir, so the root folder holds one
        // folder and one file.
        File root = new File(AppConfig.rootDir, "tree");
        file(new File(root, "sub").getPath(), "inner.txt");
        file(root.getPath(), "top.txt");
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(app, FileExplorerActivity.class).putExtra("EXTRA_DIR_PATH", root.getPath())).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rcvFileList);
        RecyclerView path = activity.findViewById(R.id.rcvPathList);
        assertEquals("sub", text(row(list, 0), R.id.txvFileName));
        assertEquals(2, list.getAdapter().getItemCount());

        // Opening "sub" shows its one file and adds one entry to the path bar.
        row(list, 0).performClick();
        assertEquals("inner.txt", text(row(list, 0), R.id.txvFileName));
        assertEquals(1, path.getAdapter().getItemCount());

        // The back button goes up to the start folder and empties the path bar without closing the
        // screen; only the system back at the start folder finishes it.
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, path.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAnswersLeaveTheScreensAsTheyAre() {
        // Storage not yet granted: the browser and the explorer wait for the answer with no list.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the browser builds and stays open even though it has no list to
        // show.
        assertFalse(Robolectric.buildActivity(FileBrowserActivity.class, new Intent(app, FileBrowserActivity.class)
                .putExtra("EXTRA_CATEGORY_ITEM", CategoryItem.buildCategories(app).get(1))).setup().get().isFinishing());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(app, FileExplorerActivity.class).putExtra("EXTRA_DIR_PATH", AppConfig.rootDir)).setup().get();
        // An interrupted request (6001: storage) answers with empty arrays.
        explorer.onRequestPermissionsResult(6001, new String[0], new int[0]);
        // The same empty answer goes to every fragment of the history screen; this part passes as
        // long as no call throws.
        for (Fragment f : Robolectric.buildActivity(XfeLoggerActivity.class).setup().get().getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(6001, new String[0], new int[0]);
        }
        // A gallery pick (7002) whose row is gone.
        Uri picked = Uri.parse("content://gallery.app/images/1");
        // This cursor behaves like one with no rows: moveToFirst fails and reading a column throws
        // CursorIndexOutOfBoundsException, as a real cursor would.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }
            @Override public void close() { }
        });
        // A successful pick whose row is gone must leave the explorer open; a single back then
        // finishes it, because it is still at its start folder.
        shadowOf(explorer).callOnActivityResult(7002, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(explorer.isFinishing());
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }
}
