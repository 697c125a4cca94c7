/*
 * Lists the files found under AppConfig.otherDir as dated sections. Each cell shows an icon, a
 * name, a size for non-folders and, in select mode, a check button. The base BrowserAdapter
 * supplies groups, selectMode and selectedFiles. This class only builds the cells, binds them and
 * names the folder that loadGroups scans.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

public class FileBrowserAdapter extends BrowserAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_browser_child, null);
        return new FileItemHolder(this, view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        FileItemHolder itemHolder = (FileItemHolder)holder;
        // Each element of groups is taken to be a DateGroup, whose files list is indexed by the
        // cell's position within its section.
        FileInfo file = ((DateGroup)groups.get(section)).files.get(position);
        FileUtils.loadIcon(file, itemHolder.thumbnail);
        itemHolder.nameView.setText(file.name);
        // folders show no size
        if(file.type == FileInfo.TYPE_DIR) {
            itemHolder.sizeView.setVisibility(View.GONE);
        } else {
            itemHolder.sizeView.setVisibility(View.VISIBLE);
            itemHolder.sizeView.setText(file.getFormattedSize());
        }

        if(selectMode) {
            itemHolder.checkButton.setVisibility(View.VISIBLE);
            itemHolder.checkButton.setSelected(selectedFiles.contains(file));
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so cells keep the same layout
            // when select mode toggles.
            itemHolder.checkButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected ArrayList loadGroups() {
        return FileScanner.scanFolders(AppConfig.otherDir);
    }


}
