/*
 * Lists the videos found under AppConfig.videoDir as dated sections of cells. Each cell has a
 * thumbnail, a name, a size and, in select mode, a check button. BrowserAdapter supplies groups,
 * selectMode and selectedFiles, and VideoHolder routes taps back to this adapter.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

public class VideoBrowserAdapter extends BrowserAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_browser_child, null);
        return new VideoHolder(this, view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        VideoHolder videoHolder = (VideoHolder)holder;

        FileInfo file = ((DateGroup)groups.get(section)).files.get(position);

        videoHolder.nameView.setText(file.name);
        videoHolder.sizeView.setText(file.getFormattedSize());

        // The thumbnail view's tag records which uri it last loaded. A recycled cell already
        // showing this video skips the reload, while a fresh view, whose tag is null, always
        // loads.
        if(!file.getUri().equals(videoHolder.thumbView.getTag())) {
            ImageHelper.displayLowMemoryImage(file.getUri(), videoHolder.thumbView);
            videoHolder.thumbView.setTag(file.getUri());
        }

        if(selectMode) {
            videoHolder.checkButton.setVisibility(View.VISIBLE);
            videoHolder.checkButton.setSelected(selectedFiles.contains(file));
        } else {
            // INVISIBLE keeps the button's space, so the cell layout doesn't shift when select
            // mode ends.
            videoHolder.checkButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected ArrayList loadGroups() {
        return FileScanner.scanFolders(AppConfig.videoDir);
    }

}
