/*
 * Drives the settings and about screens under Robolectric. One test flips the guard-data switch
 * and rebuilds the screen, which shows the choice is read back from AppConfig and not kept by the
 * view; it then follows the about row. The other checks the about screen's version text, opens and
 * confirms the update-history dialog, and checks that the official-site link starts exactly one
 * view intent.
 */
package com.evrarel.shareplus.sections.settings.controller;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.sections.settings.updatehistory.UpdateHistoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void guardDataSwitchHoldsItsValueAcrossARestart() {
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchCompat guard = first.get().findViewById(R.id.btnGuardData);
        // A fresh screen shows the switch checked, so the click below turns guarding off.
        assertTrue(guard.isChecked());
        guard.performClick();
        assertFalse(AppConfig.isGuardDataEnabled(first.get()));
        // The first instance is fully torn down before the second is built, so the second can only
        // learn the value from stored config.
        first.pause().stop().destroy();

        SettingsActivity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) second.findViewById(R.id.btnGuardData)).isChecked());

        second.findViewById(R.id.vgAbout).performClick();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheUpdateHistory() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.txvVersion)).getText().toString());

        about.findViewById(R.id.txvUpdateHistory).performClick();
        // The dialog is committed through the fragment manager on the main looper, so it appears
        // in getFragments only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = about.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof UpdateHistoryDialog);
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        // Idling again lets the dismissal commit, after which the manager holds no fragments at
        // all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.getSupportFragmentManager().getFragments().isEmpty());

        about.findViewById(R.id.txvOfficialUrl).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The intent data is the string resource with a scheme prefixed by the screen.
        assertEquals("http://" + about.getString(R.string.evrarel_official_url), site.getDataString());
        // Nothing else was started by the tap: the queue of started intents is now empty.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
