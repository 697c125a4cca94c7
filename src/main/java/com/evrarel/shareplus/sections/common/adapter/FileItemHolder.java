/*
 * Binds one file cell of the FileListAdapter grid. The constructor looks up the cell's views, sets
 * the frame to the adapter's itemWidth and wires its clicks. A tap passes the check button and the
 * holder's position to the adapter's toggleSelection. Long clicks go to the listener returned by
 * the adapter's self().
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class FileItemHolder extends ListItemViewHolder implements View.OnClickListener {
    final FileListAdapter adapter;
    public View itemFrame;
    public ImageView fileImage;
    public TextView fileName;
    public TextView fileSize;
    public AppImageButton checkButton;

    public FileItemHolder(FileListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The row is inflated without a parent, so it has no RecyclerView layout params; these
        // make it fill the list width and wrap its height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);
        setOnItemLongClickListener(adapter.self());

        itemFrame = itemView.findViewById(R.id.vgItemFrame);
        fileImage = (ImageView) itemView.findViewById(R.id.imvFileImage);
        fileName = (TextView) itemView.findViewById(R.id.txvFileName);
        fileSize = (TextView) itemView.findViewById(R.id.txvFileSize);
        checkButton = (AppImageButton) itemView.findViewById(R.id.btnChecked);

        // The cast requires vgItemFrame to sit directly inside a FrameLayout in every layout this
        // holder is built from.
        FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) itemFrame.getLayoutParams();
        itemLayoutParams.width = adapter.itemWidth;
        itemFrame.setLayoutParams(itemLayoutParams);
    }

    public FileItemHolder(FileListAdapter adapter, View itemView, int itemType) {
        this(adapter, itemView);

        // Types 0 and 1 are the image and video cells from getItemViewType, and only they stretch
        // the thumbnail to the item width; the null check lets a layout without imvFileImage pass.
        if((itemType == 0 || itemType == 1) && fileImage != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fileImage.getLayoutParams();
            layoutParams.width = adapter.itemWidth;
            fileImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        adapter.toggleSelection(checkButton, position);
    }
}
