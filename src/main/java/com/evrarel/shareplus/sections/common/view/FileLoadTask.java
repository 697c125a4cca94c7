/*
 * Fills a FilePickerView page in the background. doInBackground picks the loader by the view's
 * pageType. onPostExecute, on the UI thread, hands the list to fileAdapter, and to groupAdapter
 * grouped by folder when that adapter exists. It then hides the progress bar and shows emptyView
 * only for an empty list.
 */
package com.evrarel.shareplus.sections.common.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;
import com.evrarel.shareplus.modules.store.files.AudioFiles;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.files.MediaQuery;
import com.evrarel.shareplus.modules.store.files.VideoFiles;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

/**
 * Loads the files of a picker page by its type: 0 images, 1 videos, 2 apps, 3 audio, 4 the
 * current folder.
 */
class FileLoadTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    final FilePickerView pickerView;

    FileLoadTask(FilePickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<FileInfo> doInBackground(Void... voids) {
        Context context = pickerView.getContext();
        // pageType is read when the task runs, so the page type at execution time decides the
        // loader.
        switch (pickerView.pageType) {
            case 0:
                return MediaQuery.listImages(context);
            case 1:
                return VideoFiles.listVideos(context);
            case 2:
                return AppPackageUtil.listUserApps(context);
            case 3:
                return AudioFiles.listAudios(context);
            // Any pageType other than 0 to 3, not only 4, lists the folder that pathAdapter
            // currently points at.
            default:
                return FileScanner.listFileInfos(pickerView.pathAdapter.getCurrentPath());
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> fileInfos) {
        pickerView.fileAdapter.setItems(fileInfos);
        // groupAdapter is null on pages without folder groups, and then the grouping step is
        // skipped.
        if (pickerView.groupAdapter != null) {
            pickerView.groupAdapter.setGroups(FileUtils.groupByFolder(fileInfos));
        }
        pickerView.progressBar.setVisibility(View.GONE);
        // The loaders must return a list, not null; an empty list shows the empty view.
        pickerView.emptyView.setVisibility(fileInfos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
