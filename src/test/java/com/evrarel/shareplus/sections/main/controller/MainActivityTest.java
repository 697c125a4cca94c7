/*
 * Starts the app from its launcher intent and checks the main screen's layout. The running
 * Application must be the BasicApplication singleton, and the launcher intent must resolve to
 * MainActivity. The check expects five tabs from "Images" to "Folders", plus the side-menu and
 * send-button labels, compared as literal English strings.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.application.BasicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsThroughTheApplicationWithPagesAndSideMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // Same instance, not just equal: getInstance must hand back the application Robolectric
        // created from the manifest.
        assertSame(app, BasicApplication.getInstance());
        // Granted before the screen starts, so it builds its tabs rather than waiting for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        assertEquals("Folders", tabs.getTabAt(4).getText().toString());
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.vgItemSettings)).getText().toString());
        assertEquals("Send", ((TextView) activity.findViewById(R.id.btnSend)).getText().toString());
    }
}
