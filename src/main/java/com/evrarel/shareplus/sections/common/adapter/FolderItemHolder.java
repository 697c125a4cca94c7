/*
 * Binds a folder cell of FileListAdapter and decides what a tap on it means. A tap on the body of
 * an unselected folder opens it through the adapter's dispatchItemClick. A tap on the click layer,
 * or any tap on a selected folder, toggles its membership in the adapter's shared selection, with
 * the same 30-file cap as toggleSelection, and reports the change to the adapter's listener. A
 * long click on a folder also opens it; for other types it is passed on as a long click.
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class FolderItemHolder extends ListItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
    final FileListAdapter adapter;
    public View itemFrame;
    public ImageView fileImage;
    public TextView fileName;
    public AppImageButton checkButton;
    public View clickLayer;

    public FolderItemHolder(FileListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        itemFrame = itemView.findViewById(R.id.vgItemFrame);
        fileImage = (ImageView) itemView.findViewById(R.id.imvFileImage);
        fileName = (TextView) itemView.findViewById(R.id.txvFileName);
        checkButton = (AppImageButton) itemView.findViewById(R.id.btnChecked);
        clickLayer = itemView.findViewById(R.id.vgClickLayer);
        // The click layer shares this listener, and onClick tells it apart from the row body by
        // its view id.
        clickLayer.setOnClickListener(this);

        FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) itemFrame.getLayoutParams();
        itemLayoutParams.width = adapter.itemWidth;
        itemFrame.setLayoutParams(itemLayoutParams);
    }

    @Override
    public void onClick(View view) {
        FileInfo info = adapter.items.get(position);
        boolean checked;

        checked = adapter.selected.contains(info);

        // an unselected folder opens on click unless the click layer was hit
        if(info.type == FileInfo.TYPE_DIR && !checked && view.getId() != R.id.vgClickLayer) {
            adapter.dispatchItemClick(itemView, position);
            return;
        }

        // A selected folder is deselected whether its body or its click layer is hit, because the
        // open branch above requires it to be unselected.
        if (checked) {
            adapter.selected.remove(info);
        } else if (adapter.selected.size() < 30) {
            adapter.selected.add(info);
        } else {
            // At the cap, selecting does nothing, and neither the button nor the listener is
            // touched.
            return;
        }

        checkButton.setSelected(!checked);

        if (adapter.listener != null)
            adapter.listener.onFilePickChanged(!checked, info);
    }

    @Override
    public boolean onLongClick(View view) {
        FileInfo fileInfo = adapter.items.get(getItemPosition());

        if(fileInfo.type == FileInfo.TYPE_DIR) {
            adapter.dispatchItemClick(itemView, position);
            return true;
        }

        adapter.dispatchItemLongClick(itemView, position);
        return true;
    }
}
