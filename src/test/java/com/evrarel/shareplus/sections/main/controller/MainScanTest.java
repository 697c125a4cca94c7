/*
 * Tests the scan button twice. With no app able to handle the scan intent it only shows a toast
 * and starts nothing. With a scanner registered, the scanner's text is passed to
 * QRCodeResultActivity, and the class name that screen returns is started with the picked files.
 * scan() is public and static so other tests can reuse the scanner setup.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.sections.xfe.controller.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan button: a scanner app (played here by handing its result back) reads the code, its text
 * goes to QRCodeResultActivity, and the screen that one names opens with the picked files.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScanTest {

    @Test
    public void scannedTextGoesToTheResultScreenAndTheScreenItNamesOpens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes starting an intent that no activity resolves fail, as on a device, which is what
        // leads to the scan_no_app toast below.
        shadowOf(app).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(main);

        main.findViewById(R.id.btnScan).performClick();
        assertEquals(app.getString(R.string.scan_no_app), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getNextStartedActivityForResult());

        Intent result = scan(main, "the code");
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("the code", result.getStringExtra("EXTRA_TEXT"));
        // QRCodeResultActivity's result names TransferActivity; with nothing picked, that screen
        // starts with an empty file list.
        screen.receiveResult(result, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CLASS_NAME", TransferActivity.class.getName()));
        Intent next = screen.getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getParcelableArrayListExtra("EXTRA_FILE_LIST").size());
    }

    /**
     * Scan on the main screen with a scanner app installed, which reads the given text; returns
     * the intent that the main screen then starts for QRCodeResultActivity.
     */
    public static Intent scan(MainActivity main, String text) {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "scanner.app";
        scanner.activityInfo.name = "scanner.app.Scan";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        main.findViewById(R.id.btnScan).performClick();
        ShadowActivity screen = shadowOf(main);
        // Each getNextStartedActivityForResult call takes the entry off the queue: the first
        // returns the scan request, answered here with SCAN_RESULT, and the second returns the
        // request for QRCodeResultActivity that this answer triggers.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        return screen.getNextStartedActivityForResult().intent;
    }
}
