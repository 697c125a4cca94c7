/*
 * Checks that each side-menu item and the profile button start the expected intent, and that the
 * update-history dialog shows once after the version code rises. start() builds MainActivity and
 * idles the main looper, so dialog fragments committed during start-up are attached before the
 * fragment manager is checked. tap() clicks a view and returns the next started intent, or null if
 * the click started none. Stored settings carry across the three starts within
 * updateHistoryShowsOnceAfterAnUpdateOnly, and the version checks rely on that.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.sections.settings.controller.SettingsActivity;
import com.evrarel.shareplus.sections.settings.updatehistory.UpdateHistoryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sideMenuItemsAndProfileButtonSendTheirIntents() {
        MainActivity main = start();
        main.findViewById(R.id.btnMenu).performClick();
        String pkg = app.getPackageName();

        assertEquals(SettingsActivity.class.getName(), tap(main, R.id.vgItemSettings).getComponent().getClassName());
        // The rate item opens the store page built from this app's own package name.
        assertEquals("market://details?id=" + pkg, tap(main, R.id.vgItemComment).getDataString());

        // The share item starts a chooser; the ACTION_SEND intent with the share text sits inside
        // it as EXTRA_INTENT.
        Intent share = tap(main, R.id.vgItemShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.main_share_app_text, pkg), share.getStringExtra(Intent.EXTRA_TEXT));

        // The contact item writes a mail whose body carries the device model, the app version (1.0
        // here) and the package name.
        Intent mail = tap(main, R.id.vgItemContact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Model:" + Build.MODEL) && body.contains("Version:1.0") && body.contains("pkg:" + pkg));

        // Without the Google+ app only the Facebook row shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.vgItemFacebook).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vgItemGoogle).getVisibility());
        assertEquals(main.getString(R.string.url_facebook), tap(main, R.id.vgItemFacebook).getDataString());
        // Clicking the hidden row directly still fires its intent; only its visibility depends on
        // the app being installed.
        assertEquals(main.getString(R.string.url_goole_plus), tap(main, R.id.vgItemGoogle).getDataString());

        assertEquals(UserProfileActivity.class.getName(), tap(main, R.id.btnProfile).getComponent().getClassName());
    }

    @Test
    public void updateHistoryShowsOnceAfterAnUpdateOnly() {
        // A first start stores the current version, 1, as the old version and shows no dialog.
        assertFalse(hasUpdateHistory(start()));  // first install
        assertEquals(1, AppConfig.getOldVersion(app));

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Raising the version code in the package info makes the next start look like a start
        // after an update: the dialog shows once and the new version is stored, so the third start
        // shows nothing.
        info.versionCode = 2;
        assertTrue(hasUpdateHistory(start()));
        assertFalse(hasUpdateHistory(start()));
    }

    private static boolean hasUpdateHistory(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateHistoryDialog) return true;
        }
        return false;
    }
}
