/*
 * Binds one file cell inside a section of GroupedFileAdapter and toggles that file's selection
 * when tapped. The file is found through the holder's sectionPosition and itemPosition in the
 * adapter's groups. The shared selectedFiles list is updated with a 30-file cap, then the check
 * button and the adapter's listener get the new state. Long clicks go to the listener bound from
 * asSectionAdapter().
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class GridFileHolder extends GridViewHolder implements View.OnClickListener {
    final GroupedFileAdapter adapter;
    public View itemFrame;
    public ImageView fileImage;
    public TextView fileName;
    public TextView fileSize;
    public AppImageButton checkButton;

    public GridFileHolder(GroupedFileAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);
        bindLongClickListener(adapter.asSectionAdapter());

        itemFrame = itemView.findViewById(R.id.vgItemFrame);
        fileImage = (ImageView) itemView.findViewById(R.id.imvFileImage);
        fileName = (TextView) itemView.findViewById(R.id.txvFileName);
        fileSize = (TextView) itemView.findViewById(R.id.txvFileSize);
        checkButton = (AppImageButton) itemView.findViewById(R.id.btnChecked);

        // Sizes the frame to the adapter's three-column itemWidth; the cast requires the frame's
        // parent to be a FrameLayout.
        FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) itemFrame.getLayoutParams();
        itemLayoutParams.width = adapter.itemWidth;
        itemFrame.setLayoutParams(itemLayoutParams);
    }

    @Override
    public void onClick(View view) {
        FileGroup group = adapter.groups.get(sectionPosition);
        FileInfo fileInfo = group.files.get(itemPosition);
        boolean checked;

        checked = adapter.selectedFiles.contains(fileInfo);
        if (checked) {
            adapter.selectedFiles.remove(fileInfo);
        } else if (adapter.selectedFiles.size() < 30) {
            adapter.selectedFiles.add(fileInfo);
        } else {
            // at most 30 files can be selected
            return;
        }

        // Reached only after the list has actually changed, so the button shows the same state as
        // the list.
        checkButton.setSelected(!checked);

        if (adapter.listener != null)
            adapter.listener.onFilePickChanged(!checked, fileInfo);
    }
}
