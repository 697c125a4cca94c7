/*
 * Static helpers that turn a Context plus a path, package name or URL into an Intent and start it:
 * other apps, system settings screens, share sheets, mail, and the app's own viewer screens. File
 * opening flows through openFile, openFileForEdit or openFileSorted into a dispatch method. That
 * method checks the file exists, sends folders to FileExplorerActivity and images to
 * MultiImageActivity, and hands every other type to openFileByType. openFileByType tries an
 * outside viewer by MIME type before falling back to OpenFileActivity. Most methods add
 * FLAG_ACTIVITY_NEW_TASK so any Context can be passed, and many catch and print every exception,
 * so a missing handler leaves the call with no effect.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.controller.MultiImageActivity;
import com.evrarel.shareplus.sections.common.controller.OpenFileActivity;
import com.evrarel.shareplus.sections.logs.controller.FileExplorerActivity;
import com.evrarel.shareplus.utils.AppInfoUtils;
import com.evrarel.shareplus.utils.FileUtils;
import com.evrarel.shareplus.utils.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App Launchers
 *
 */
public class ActivityLauncher {

    /**
     * Starts the package's launcher entry. A package with no launcher entry gives a null intent;
     * the exception from using it is caught and printed, so nothing opens.
     */
    public static void launchApp(Context c, String pkg) {
        try {
            Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system app-details screen; the "package:" URI selects which app's page is shown.
     */
    public static void openAppSettings(Context c, String pkg) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg));
            c.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setFlags replaces any existing flags rather than adding to them, which changes nothing here
     * because the intent is new. A URL that no installed app can view ends in a caught exception.
     */
    public static void openUrl(Context c, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mail draft. The subject is the app label, "-v" and the version name. The body
     * begins with blank lines so the user writes above a dashed separator, which is followed by
     * model, OS release, version, country, language and package name.
     */
    public static void sendFeedbackEmail(Context c, String mailTo) {
        try {
            Locale locale = Locale.getDefault();
            String subject = Strings.concat(c.getApplicationInfo().loadLabel(c.getPackageManager()).toString(),
                    "-v", AppInfoUtils.getVersionName(c));
            String email;
            // A null or empty mailTo falls back to the built-in support address.
            if (TextUtils.isEmpty(mailTo)) {
                email = "support@company.example";
            } else {
                email = mailTo;
            }


            Uri uri = Uri.parse(Strings.concat("mailto:", email));
            String text = Strings.concat("\n\n", "\n\n", "---------------------------", "\n",
                    "Model:", Build.MODEL, "\n",
                    "SDK:", Build.VERSION.RELEASE, "\n",
                    "Version:", AppInfoUtils.getVersionName(c), "\n",
                    "Country:", locale.getCountry(), "\n",
                    "Language:", locale.getLanguage(), "\n",
                    "pkg:", c.getPackageName());

            // ACTION_SENDTO with a mailto: URI lets only mail apps answer, unlike ACTION_SEND.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMarketPage(Context c) {
        try {
            Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the in-app deep-link form of the page only when the named package is installed and
     * enabled; otherwise the plain web URL from resources goes to openUrl.
     */
    public static void openFacebookPage(Context context) {
        String url = context.getString(R.string.url_facebook);

        try {
            // Flag 0 asks for no extra metadata; a missing package throws NameNotFoundException,
            // which leaves url unchanged.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (info.enabled) {
                url = Strings.concat("fb://facewebmodal/f?href=", url);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Facebook app not installed: open the plain url
        }

        openUrl(context, url);
    }

    public static void openGooglePlusPage(Context c) {
        openUrl(c, c.getString(R.string.url_goole_plus));
    }

    /**
     * Always shows a chooser titled with title. Unlike most methods here it has no try block, so a
     * failure to start reaches the caller.
     */
    public static void shareText(Context c, String title, String content) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(Intent.createChooser(shareIntent, title));
    }

    public static void shareAllFiles(Context c, ArrayList<FileInfo> arr) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");

            ArrayList<Uri> uris = new ArrayList<>();
            // Only info.path is read; the file is not checked for existence here.
            for (FileInfo info : arr) {
                File file = new File(info.path);
                uris.add(Uri.fromFile(file));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            c.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImages(Context c, ArrayList<FileInfo> imageList) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (FileInfo info : imageList) {
                File imageFile = new File(info.path);
                imageUris.add(Uri.fromFile(imageFile));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            c.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareAudios(Context c, ArrayList<FileInfo> arr) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");

            ArrayList<Uri> uris = new ArrayList<>();
            for (FileInfo info : arr) {
                File file = new File(info.path);
                uris.add(Uri.fromFile(file));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            c.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareVideos(Context c, ArrayList<FileInfo> arr) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");

            ArrayList<Uri> uris = new ArrayList<>();
            for (FileInfo info : arr) {
                File file = new File(info.path);
                uris.add(Uri.fromFile(file));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            c.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openFile except that hasEdit is true, which only reaches the folder screen as
     * EXTRA_HAS_EDIT.
     */
    public static void openFileForEdit(Context c, FileInfo fileInfo, ArrayList<FileInfo> selectedFiles) {
        dispatchFileOpen(c, true, fileInfo, selectedFiles);
    }

    /**
     * Uses the sorted dispatch, whose image branch filters with filterExistingSelectedImages
     * instead of filterExistingImages.
     */
    public static void openFileSorted(Context c, FileInfo fileInfo, ArrayList<FileInfo> selectedFiles) {
        dispatchFileOpenSorted(c, false, fileInfo, selectedFiles);
    }


    public static void openFile(Context c, FileInfo fileInfo, ArrayList<FileInfo> selectedFiles) {
        dispatchFileOpen(c, false, fileInfo, selectedFiles);
    }

    /**
     * Handles types other than folder and image; those two branches are empty because both
     * dispatch methods route folders and images elsewhere before calling here. Any type not
     * matched below falls through, and nothing opens.
     */
    public static void openFileByType(Context c, FileInfo fileInfo) {
        // 20: folder, 11: image, 12: video, 13: audio, 14: app, 10: other file
        if (fileInfo.type == FileInfo.TYPE_DIR || fileInfo.type == FileInfo.TYPE_IMAGE) {

        } else if (fileInfo.type == FileInfo.TYPE_VIDEO) {
            ActivityLauncher.openVideoFile(c, fileInfo.path);
        } else if (fileInfo.type == FileInfo.TYPE_AUDIO) {
            ActivityLauncher.openAudioFile(c, fileInfo.path);
        } else if (fileInfo.type == FileInfo.TYPE_APP) {
            // APK entries go to OpenFileActivity with the whole FileInfo as an extra; FileInfo is
            // Parcelable, as putParcelableArrayListExtra in openImageGallery requires.
            Intent intent = new Intent(c, OpenFileActivity.class);
            intent.putExtra("EXTRA_FILE_INFO", fileInfo);
            c.startActivity(intent);
        } else if (fileInfo.type == FileInfo.TYPE_FILE) {
            // Generic files first try an outside viewer chosen by MIME type; only when tryOpenFile
            // returns false does OpenFileActivity open instead.
            boolean success = tryOpenFile(c, fileInfo.path);
            if (success) return;

            Intent intent = new Intent(c, OpenFileActivity.class);
            intent.putExtra("EXTRA_FILE_INFO", fileInfo);
            c.startActivity(intent);
        }
    }

    /**
     * Checks the file on disk first, so a stale entry shows a toast and opens nothing. Folders
     * open FileExplorerActivity with the path and the hasEdit flag. Images open the gallery over
     * the existing images in selectedFiles, starting at the tapped one.
     */
    public static void dispatchFileOpen(Context c, boolean hasEdit, FileInfo fileInfo, ArrayList<FileInfo> selectedFiles) {
        File file = new File(fileInfo.path);
        if (!file.exists()) {
            Toast.makeText(c, R.string.file_opts_exists_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (fileInfo.type == FileInfo.TYPE_DIR) {
            Intent intent = new Intent(c, FileExplorerActivity.class);
            intent.putExtra("EXTRA_DIR_PATH", fileInfo.path);
            intent.putExtra("EXTRA_HAS_EDIT", hasEdit);
            c.startActivity(intent);
        } else if (fileInfo.type == FileInfo.TYPE_IMAGE) {
            ArrayList<FileInfo> imageFiles = com.evrarel.shareplus.modules.store.files.FileUtils.filterExistingImages(selectedFiles);
            // indexOf relies on FileInfo.equals; if the tapped file is not in the filtered list,
            // -1 is passed as the start position.
            int index = imageFiles.indexOf(fileInfo);
            openImageGallery(c, imageFiles, index);
        } else {
            openFileByType(c, fileInfo);
        }
    }

    /**
     * Mirrors dispatchFileOpen, and only the image filter differs, so a change to the folder or
     * fallback handling must be made in both.
     */
    public static void dispatchFileOpenSorted(Context c, boolean hasEdit, FileInfo fileInfo, ArrayList<FileInfo> selectedFiles) {
        File file = new File(fileInfo.path);
        if (!file.exists()) {
            Toast.makeText(c, R.string.file_opts_exists_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (fileInfo.type == FileInfo.TYPE_DIR) {
            Intent intent = new Intent(c, FileExplorerActivity.class);
            intent.putExtra("EXTRA_DIR_PATH", fileInfo.path);
            intent.putExtra("EXTRA_HAS_EDIT", hasEdit);
            c.startActivity(intent);
        } else if (fileInfo.type == FileInfo.TYPE_IMAGE) {
            ArrayList<FileInfo> imageFiles = com.evrarel.shareplus.modules.store.files.FileUtils.filterExistingSelectedImages(selectedFiles);
            int index = imageFiles.indexOf(fileInfo);
            openImageGallery(c, imageFiles, index);
        } else {
            openFileByType(c, fileInfo);
        }
    }

    /**
     * Passes the list and the starting index. No NEW_TASK flag is added here, so starting from a
     * non-Activity context may fail.
     */
    public static void openImageGallery(Context c, ArrayList<FileInfo> imageFiles, int currIndex) {
        Intent intent = new Intent(c, MultiImageActivity.class);
        intent.putExtra("EXTRA_CURR_POSITION", currIndex);
        intent.putParcelableArrayListExtra("EXTRA_FILE_LIST", imageFiles);
        c.startActivity(intent);
    }

    public static void openVideoFile(Context c, String filePath) {
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
            c.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAudioFile(Context c, String filePath) {
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "audio/*");
            c.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openTextFile(Context c, String filePath) {
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "text/plain");
            c.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the MIME type from the file name alone; an unknown extension returns false without
     * starting anything. Returns true once the chooser starts and false if starting throws;
     * openFileByType uses this result to choose its fallback.
     */
    public static boolean tryOpenFile(Context c, String filePath) {
        try {
            File file = new File(filePath);
            String mimeType = FileUtils.getMimeType(file.getName());
            if (TextUtils.isEmpty(mimeType)) return false;

            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, mimeType);
            c.startActivity(Intent.createChooser(intent, ""));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openImageFile(Context c, String filePath) {
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "image/*");
            c.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the file to the system package installer through the APK MIME type. There is no try
     * block, so a start failure reaches the caller.
     */
    public static void installApk(Context c, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        c.startActivity(intent);
    }


    /**
     * Uses a raw action string. Like the two methods below, it has no try block, so a device
     * without this screen throws to the caller.
     */
    public static void openDataRoamingSettings(Context c) {
        Intent intent = new Intent();
        intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    public static void openVpnSettings(Context c) {
        Intent intent = new Intent();
        intent.setAction("android.net.vpn.SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    public static void openLocationSettings(Context c) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

}
