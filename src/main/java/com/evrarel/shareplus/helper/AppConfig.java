/*
 * Reads and writes a few app-wide flags in the private preferences file SP_APP_CONFIG. Each getter
 * opens the file again, and each setter writes one key with apply. Defaults when a key is unset:
 * grouping off, stored version 0, data guard on.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    public static boolean isGroupingEnabled(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        return preferences.getBoolean("KEY_GROUPING", false);
    }

    public static void setGroupingEnabled(Context c, boolean enabled) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_GROUPING", enabled);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static int getOldVersion(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        // 0 means no version was ever recorded, e.g. when setOldVersion has never run.
        return preferences.getInt("KEY_OLD_VERSION", 0);
    }

    public static boolean isGuardDataEnabled(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        return preferences.getBoolean("KEY_GUARD_DATA", true);
    }

    public static void setGuardDataEnabled(Context c, boolean enable) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_GUARD_DATA", enable);
        editor.apply();
    }

    public static void setOldVersion(Context c, int versionCode) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_OLD_VERSION", versionCode);
        editor.apply();
    }
}
