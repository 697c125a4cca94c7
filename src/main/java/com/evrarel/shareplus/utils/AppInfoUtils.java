/*
 * Reads this app's version name from the package manager and builds a device label from the build
 * constants.
 */
package com.evrarel.shareplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfoUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, callers get an empty version name.
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
