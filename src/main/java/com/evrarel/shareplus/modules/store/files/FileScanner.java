/*
 * Turns directory contents into FileInfo entries. scanFolders buckets one directory's direct
 * entries into DateGroups by compact date text, and listFileInfos lists them sorted by type then
 * name; both set each file's type through getFileType. collectFiles walks a tree depth-first for
 * listAllFiles and toJsonPaths, parseJsonArray reads such JSON back into paths, and computeSize
 * sums file lengths under a path.
 */
package com.evrarel.shareplus.modules.store.files;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class FileScanner {

    @NonNull
    public static ArrayList<DateGroup> scanFolders(String dirPath) {
        ArrayList<DateGroup> dateGroups = new ArrayList<>();
        File dir = new File(dirPath);

        if(!dir.exists()) {
            return dateGroups;
        }

        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and an empty
        // list is returned.
        if(files == null) {
            return dateGroups;
        }
        ArrayList<File> fileList = new ArrayList<>();

        Collections.addAll(fileList, files);

        // Sorting newest first makes each group start with its newest file, so groups come out
        // newest first and each group's date is that file's time.
        Collections.sort(fileList, (o1, o2) -> {
            Long d1 = o1.lastModified();
            Long d2 = o2.lastModified();
            return d2.compareTo(d1);
        });

        // Unlike listFileInfos, entries whose names start with '.' are kept here.
        for(File f: fileList) {
            long date = f.lastModified();
            String dateName = DateFormatter.formatDateCompact(f.lastModified());
            DateGroup dateGroup = new DateGroup(dateName);
            // The lookup is linear and relies on DateGroup's equals. With times A > B > C, where A
            // and B format to the same text, the result is group {A, B} dated A, then group {C}.
            int index = dateGroups.indexOf(dateGroup);

            if(index == -1) {
                dateGroup.date = date;
                dateGroup.files = new ArrayList<>();
                dateGroups.add(dateGroup);
            } else {
                dateGroup = dateGroups.get(index);
            }

            FileInfo fileInfo = new FileInfo();
            fileInfo.name = f.getName();
            fileInfo.path = f.getAbsolutePath();
            if(f.isDirectory()) {
                fileInfo.size = 0;
                fileInfo.type = FileInfo.TYPE_DIR;
            } else {
                fileInfo.size = f.length();
                fileInfo.type = getFileType(fileInfo.name);
            }
            dateGroup.files.add(fileInfo);
        }

        return dateGroups;
    }

    // Maps the MIME type to a file type: 10 other, 11 image, 12 video, 13 audio, 14 apk
    public static int getFileType(String name) {
        String mimeType = com.evrarel.shareplus.utils.FileUtils.getMimeType(name);
        if(TextUtils.isEmpty(mimeType)) {
            // A name with no MIME type, null or empty, counts as a plain file.
            return FileInfo.TYPE_FILE;
        }

        int type;
        // The APK check runs before the prefix tests; audio/mpeg, for example, matches "audio" and
        // gives TYPE_AUDIO.
        if("application/vnd.android.package-archive".equals(mimeType)) {
            type = FileInfo.TYPE_APP;
        } else if(mimeType.startsWith("image")) {
            type = FileInfo.TYPE_IMAGE;
        } else if(mimeType.startsWith("video")) {
            type = FileInfo.TYPE_VIDEO;
        }else if(mimeType.startsWith("audio")) {
            type = FileInfo.TYPE_AUDIO;
        }else {
            type = FileInfo.TYPE_FILE;
        }

        return type;
    }

    public static long getPathSize(String path) {
        return computeSize(new File(path));
    }

    @NonNull
    public static ArrayList<FileInfo> listFileInfos(String path) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if(files == null) {
            return fileInfos;
        }

        for(File f: files) {
            // Hidden names are skipped, and directories get size 0 instead of a measured total.
            if(f.getName().startsWith(".")) {
                continue;
            }

            FileInfo fileInfo = new FileInfo();
            fileInfo.name = f.getName();
            fileInfo.path = f.getAbsolutePath();
            if(f.isDirectory()) {
                fileInfo.size = 0;
                fileInfo.type = FileInfo.TYPE_DIR;
            } else {
                fileInfo.size = f.length();
                fileInfo.type = getFileType(fileInfo.name);
            }

            fileInfos.add(fileInfo);
        }

        // Entries of equal type sort by upper-cased name, so "b.txt" precedes "C.txt"; entries of
        // different types sort by descending type value.
        Collections.sort(fileInfos, (o1, o2) -> {
            if(o1.type == o2.type) {
                String name1 = o1.name.toUpperCase();
                String name2 = o2.name.toUpperCase();
                return name1.compareTo(name2);
            }

            return Integer.valueOf(o2.type).compareTo(o1.type);
        });

        return fileInfos;
    }


    @NonNull
    public static ArrayList<String> parseJsonArray(String pathJsonArray) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(pathJsonArray);
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                paths.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paths;
    }

    @NonNull
    public static ArrayList<File> listAllFiles(String path) {
        ArrayList<File> files = new ArrayList<>();
        collectFiles(files, new File(path));
        return files;
    }

    @NonNull
    public static String toJsonPaths(String rootPath) {
        ArrayList<File> files = listAllFiles(rootPath);
        JSONArray jsonArray = new JSONArray();
        for(File f: files) {
            // Directories go in alongside files, each as an absolute path.
            jsonArray.put(f.getAbsolutePath());
        }
        return jsonArray.toString();
    }

    public static void collectFiles(ArrayList<File> list, File dir) {
        // A leading '.' keeps only this entry out of the list. Its children are still visited, so
        // visible files inside a hidden directory are collected. Each entry is added before its
        // children.
        if(!dir.getName().startsWith(".")) {
            list.add(dir);
        }

        if(dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files != null) {
                for (File f : files) {
                    collectFiles(list, f);
                }
            }
        }
    }

    public static long computeSize(File file) {
        if(file.isFile()) {
            return file.length();
        }

        long size = 0;
        // A missing path is neither a file nor listable, so it sums to 0.
        File[] files = file.listFiles();
        if(files != null) {
            for (File f : files) {
                // Only children are tested for a leading '.', so a hidden path passed in is still
                // measured; directories add nothing of their own.
                if(f.getName().startsWith(".")) {
                    continue;
                }
                size += computeSize(f);
            }
        }

        return size;
    }


}
