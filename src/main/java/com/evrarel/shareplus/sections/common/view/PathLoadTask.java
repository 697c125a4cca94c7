/*
 * Loads one folder's entries off the UI thread for a FilePickerView. On the UI thread it replaces
 * the file list, scrolls to the position saved for that path in scrollPositions and toggles
 * emptyView.
 */
package com.evrarel.shareplus.sections.common.view;

import android.os.AsyncTask;
import android.view.View;

import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

/**
 * Lists one folder of the folder page and returns to the scroll position it was left at.
 */
class PathLoadTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    final FilePickerView pickerView;
    final String path;

    PathLoadTask(FilePickerView pickerView, String path) {
        this.pickerView = pickerView;
        this.path = path;
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(Void... voids) {
        return FileScanner.listFileInfos(path);
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> fileInfos) {
        pickerView.fileAdapter.setItems(fileInfos);
        Integer position = (Integer) pickerView.scrollPositions.get(path);
        // A path with no saved position, as on its first visit, scrolls to the top (0) with no
        // offset.
        pickerView.gridLayoutManager.scrollToPositionWithOffset(position == null ? 0 : position, 0);
        pickerView.emptyView.setVisibility(fileInfos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
