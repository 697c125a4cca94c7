/*
 * Acts as the sending phone for ScreensTest in a separate JVM, but only when the screens.peer
 * property is set; otherwise run returns at once and an ordinary test run passes over it. run
 * starts the app's web service and writes two files of known bytes. It picks them on the main
 * screen, then joins the receiver's hotspot through shadowed Wi-Fi scan and connect broadcasts.
 * Then it blocks on stdin until the receiver writes a line, opens the transfer screen and prints
 * its file states whenever they change. The static helpers are shared with ScreensTest, so both
 * JVMs open, wait on and close screens the same way.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.StorageConfig;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfe.server.WebServiceConnection;
import com.evrarel.shareplus.sections.common.adapter.FileItemHolder;
import com.evrarel.shareplus.sections.xfe.adapter.ChildViewHolder;
import com.evrarel.shareplus.sections.xfe.adapter.FileTransferAdapter;
import com.evrarel.shareplus.sections.main.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.evrarel.shareplus.modules.xfe.ShortSleepClock;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sending phone of ScreensTest, run in a JVM of its own (-Dscreens.peer=SSID): its server on
 * 127.0.0.1, the receiver's hotspot at 127.0.0.2. It tells what its screens show as "PEER ..."
 * lines and opens the transfer screen when "GO" comes on stdin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortSleepClock.class)
public class ScreensPeer {

    /**
     * The prefix lets the receiving JVM pick these lines out of JUnit's own output on the same
     * stream; flushing sends each line through the pipe at once, while this JVM is still looping.
     */
    static void say(String line) {
        System.out.println("PEER " + line);
        System.out.flush();
    }

    /**
     * Deterministic content both JVMs can rebuild to compare: byte i is the low eight bits of
     * i*seed, e.g. with seed 7, i=37 gives 259, stored as 3.
     */
    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * seed);
        return b;
    }

    /** The app's server, bound as the Application binds it, at the given address. */
    static ServiceController<WebService> startServer(String address) {
        Application app = RuntimeEnvironment.getApplication();
        // The hotspot address is the same in both JVMs and only the server address differs, so
        // sender and receiver agree on where the hotspot is.
        NetworkAddressHelper.hotspotAddress = "127.0.0.2";
        NetworkAddressHelper.serverAddress = address;
        ServiceController<WebService> web = Robolectric.buildService(WebService.class).create();
        // Hands the service's binder to the shadowed application, so that the bindService call
        // made by WebServiceConnection.bind connects to this instance; it has to come before bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class), web.get().onBind(null));
        WebServiceConnection.getInstance().bind();
        // Runs the posted connection callback.
        idle();
        return web;
    }

    /** Runs the main looper's due tasks, a bounded number: other tests' threads may keep moving the clock. */
    static void idle() {
        // Runs at most 500 tasks one at a time; a looper that never reports idle would otherwise
        // keep this loop going without end.
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Waits for the tasks queued on the app's serial executor. */
    static void drainSerial() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch opens only after everything queued
        // before it has run; if an earlier task never finishes, this waits forever.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A two-minute ceiling; each pass also runs main-looper tasks, so conditions that depend
        // on posted UI work can turn true, then sleeps to let other threads move on.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Every controller made by open, kept so closeAll can destroy them; it is static, so it is
     * shared by every test in one JVM.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The screen the given one started, built as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // peek waits without consuming the intent, and getNextStartedActivity then removes it, so
        // a later call sees the one after.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent's text if a different screen was started.
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent.toString());
        return open(type, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume and makes it visible, as a
        // launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens, so that no listener of theirs outlives the test. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                // A screen that throws during teardown is skipped, so the rest still close.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        opened.clear();
    }

    static void collect(View view, Class<?> type, List<View> out) {
        // Depth first, each view before its children, so out holds matches in tree order.
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** The batches on the transfer screen. */
    static ArrayList<XfeMessage> records(TransferActivity transfer) {
        try {
            // The adapter keeps its batches in a private field named groups, read by reflection;
            // the list returned is the adapter's own reference, so later changes show through it.
            Field groups = FileTransferAdapter.class.getDeclaredField("groups");
            groups.setAccessible(true);
            return (ArrayList<XfeMessage>) groups.get(transfer.transferAdapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** "name=status" of every file on the transfer screen, and "+" after a finished icon shown. */
    static String shown(TransferActivity transfer) {
        // Sorted by name, so the string is the same whatever order the adapter holds, e.g.
        // {a.bin=0, b.txt=2}; ScreensTest matches these strings literally.
        TreeMap<String, String> files = new TreeMap<>();
        RecyclerView list = transfer.findViewById(R.id.rcvFileList);
        for (XfeMessage record : records(transfer)) {
            for (Object item : record.fileList) {
                FileInfo file = (FileInfo) item;
                // The group index passed is 0 for every batch, so each file's row is looked up as
                // if it sat in the first batch.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(
                        transfer.transferAdapter.getAdapterPosition(0, record.fileList.indexOf(file)));
                // A row not laid out has a null holder and counts as not finished; otherwise the
                // first child of the status button must draw the finish icon resource.
                boolean finished = holder != null && shadowOf(((ImageView) ((ChildViewHolder) holder).statusButton.getChildAt(0)).getDrawable())
                        .getCreatedFromResId() == R.drawable.icon_xfe_finish;
                files.put(file.name, file.xfeStatus + (finished ? "+" : ""));
            }
        }
        return files.toString();
    }

    @Test
    public void run() throws Exception {
        // The property carries the receiver's SSID and is set only when ScreensTest launches this
        // JVM.
        String ssid = System.getProperty("screens.peer");
        if (ssid == null) return;
        Application app = RuntimeEnvironment.getApplication();
        startServer("127.0.0.1");
        File root = new File(StorageConfig.rootPath);
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "a.bin"))) {
            // Sizes and seeds match what ScreensTest checks after the transfer.
            out.write(bytes(700 * 1024, 7));
        }
        try (FileOutputStream out = new FileOutputStream(new File(root, "b.txt"))) {
            out.write(bytes(3000, 3));
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both files picked on the folders page of the main screen, then Send.
        MainActivity main = open(MainActivity.class, new Intent());
        List<String> picked = new ArrayList<>();
        // Rows appear as the folder page loads; each pass clicks whichever of the two files is not
        // yet in picked, so no file is clicked twice.
        waitFor(() -> {
            List<View> lists = new ArrayList<>();
            collect(main.getWindow().getDecorView(), RecyclerView.class, lists);
            for (View list : lists) {
                for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = ((RecyclerView) list).getChildViewHolder(((RecyclerView) list).getChildAt(i));
                    String name = holder instanceof FileItemHolder ? ((FileItemHolder) holder).fileName.getText().toString() : "";
                    if (name.matches("a.bin|b.txt") && !picked.contains(name)) {
                        holder.itemView.performClick();
                        picked.add(name);
                    }
                }
            }
            return picked.size() == 2;
        });
        main.findViewById(R.id.btnSend).performClick();
        SenderActivity sender = next(main, SenderActivity.class);

        // The receiver's hotspot turns up in a scan; a tap joins it.
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // A single scan result carrying the receiver's SSID.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412)));
        idle();
        // Lets work the sender screen queued on the serial executor finish before the broadcast
        // announces results.
        drainSerial();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WifiParams hotspot = WifiSsidUtil.parseSsid(ssid);
        View[] item = new View[1];
        // Items are tagged with the parsed WifiParams, so findViewWithTag finds the one whose tag
        // equals it; the one-slot array carries the view out of the lambda.
        waitFor(() -> (item[0] = sender.getWindow().getDecorView().findViewWithTag(hotspot)) != null);
        // Reports the name shown for the hotspot, which the receiver compares with its user's
        // name.
        say("LISTED " + ((TextView) item[0].findViewById(R.id.txvName)).getText());
        item[0].performClick();
        drainSerial();
        // The connection info and a connected Wi-Fi NetworkInfo in the broadcast make the joined
        // network look live to the sender screen.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        // Waits until the sender has started its next screen, but opens it only after the receiver
        // writes a line.
        waitFor(() -> shadowOf(sender).peekNextStartedActivity() != null);
        // Blocks until ScreensTest writes to stdin; the text of the line is not checked.
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        TransferActivity transfer = next(sender, TransferActivity.class);
        String last = "";
        // Never ends by itself; the receiving JVM kills this process when its test is torn down.
        while (true) {
            idle();
            String now = shown(transfer);
            // Only changed states are printed.
            if (!now.equals(last)) say(last = now);
            Thread.sleep(20);
        }
    }
}
