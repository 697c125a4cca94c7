/*
 * Reads app information from the PackageManager: the icon, label and package name of APK files on
 * disk, the icon of an installed package, and FileInfo entries for installed non-system apps. Each
 * entry gives the app's label, package name, base APK path and APK size. The archive methods take
 * the application context from BasicApplication, while the listing methods use the Context passed
 * in. Caught failures are printed and become null, an empty string or a skipped entry instead of
 * being thrown.
 */
package com.evrarel.shareplus.modules.store.files;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.application.BasicApplication;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPackageUtil {

    @Nullable
    public static Drawable loadArchiveIcon(final String archiveFilePath) {
        Drawable icon = null;

        PackageManager pm = BasicApplication.getInstance().getAppContext().getPackageManager();
        // getPackageArchiveInfo parses an APK file that need not be installed; it returns null for
        // anything it cannot read.
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from that
            // file's resources.
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;

            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static Drawable loadInstalledIcon(String packageName) {
        Drawable icon = null;
        PackageManager pm = BasicApplication.getInstance().getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            icon = appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }
    @Nullable
    public static FileInfo findInstalledApp(Context context, String packageName) {

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {
            // System apps are skipped, so they are never returned even if their package name
            // matches.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            try {
                FileInfo fileInfo = new FileInfo();
                fileInfo.type = FileInfo.TYPE_APP;
                // A full FileInfo is built for each non-system package until the match is found;
                // the label, APK path and APK size come from the installed package.
                fileInfo.name = packageInfo.applicationInfo.loadLabel(manager).toString();
                fileInfo.attach = packageInfo.packageName;

                ApplicationInfo appInfo = manager.getApplicationInfo(packageInfo.packageName, 0);
                File sourceFile = new File(appInfo.sourceDir);
                fileInfo.size = sourceFile.length();
                fileInfo.path = sourceFile.getAbsolutePath();

                // The match is exact and case-sensitive; null comes back when no non-system
                // package has this name.
                if (packageName.equals(fileInfo.attach)) {
                    return fileInfo;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    @NonNull
    public static ArrayList listUserApps(Context context) {

        ArrayList appList = new ArrayList();

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {
            // Only apps without the system flag are listed, in the order the PackageManager
            // returns them.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            try {
                FileInfo fileInfo = new FileInfo();
                fileInfo.type = FileInfo.TYPE_APP;
                fileInfo.name = packageInfo.applicationInfo.loadLabel(manager).toString();
                fileInfo.attach = packageInfo.packageName;

                ApplicationInfo appInfo = manager.getApplicationInfo(packageInfo.packageName, 0);
                File sourceFile = new File(appInfo.sourceDir);
                // size is the length of the installed base APK at sourceDir; a package that
                // vanishes between listing and lookup throws NameNotFoundException and is left
                // out.
                fileInfo.size = sourceFile.length();
                fileInfo.path = sourceFile.getAbsolutePath();
                appList.add(fileInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appList;
    }

    public static boolean isInstalled(Context context, String packageName) {

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        // Unlike the lookups above, this checks every installed package, system ones included, and
        // ignores letter case.
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    public static String loadArchiveLabel(final String archiveFilePath) {

        // Starts as an empty string, so an unreadable archive or an out-of-memory error yields an
        // empty label.
        String label = "";
        PackageManager pm = BasicApplication.getInstance().getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;

            try {
                label = appInfo.loadLabel(pm).toString();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return label;
    }

    @NonNull
    public static String getArchivePackageName(final String archiveFilePath) {

        PackageManager pm = BasicApplication.getInstance().getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.packageName;
        }

        // An empty string stands for an archive that could not be parsed.
        return "";
    }
}
