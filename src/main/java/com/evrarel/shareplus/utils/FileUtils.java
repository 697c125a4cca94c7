/*
 * String, file and bitmap helpers that work on plain paths: size labels, MIME lookup by extension,
 * recursive delete, drawable-to-bitmap conversion, PNG saving and opening read streams. On missing
 * input or I/O errors the methods return null or false instead of throwing.
 */
package com.evrarel.shareplus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Low-level file helpers; modules.store.files.FileUtils works on FileInfo. */
public class FileUtils {
    public static String formatSize(long size) {
        // Below 1024 the plain byte count is shown without decimals, so 500 gives "500B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 per step until the value is under 1024 or the unit is TB. For example,
        // 1536 becomes 1.5 with unit 0, giving "1.50KB". Sizes beyond the TB range stay in TB with
        // a larger number.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** The MIME type by file extension, or null when unknown. */
    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // A name with no dot, or one that ends in a dot such as "notes.", has no extension to look
        // up.
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        // The extension map uses lower-case keys, so "A.PNG" is looked up as "png".
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** Deletes a file or a whole folder. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles can return null for an unreadable folder, and then only the folder's own
        // delete is tried.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            // Children go first because a folder that still has entries cannot be deleted. A child
            // that fails is not reported; only the result for the top file is returned.
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap refuses sizes below 1,
        // so each side is at least one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap as PNG, creating the parent folders; false for a null bitmap or a write error. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG ignores the quality value; the result is whether compress wrote the image.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** A stream over the file, or null when the path is empty or missing. */
    public static InputStream openInputStream(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The caller owns the returned stream and has to close it.
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }
}
