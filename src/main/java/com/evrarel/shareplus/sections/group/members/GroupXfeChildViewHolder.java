/*
 * One file tile in a share section. The constructor sizes the tile's frame to the adapter's
 * itemWidth and sends taps on both the tile and its status button to onClick. bind picks the icon
 * loader by ownership: own files hide the status button and progress, while received files go
 * through updateStatus. updateStatus maps the file's xfeStatus to progress visibility and button
 * icon. onClick changes xfeStatus in the model, repaints, then calls the adapter's listener.
 */
package com.evrarel.shareplus.sections.group.members;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.MediaScanner;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.common.ProgressView;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

import java.util.ArrayList;

public class GroupXfeChildViewHolder extends GridViewHolder implements View.OnClickListener {

    final GroupXfeAdapter adapter;

    public View frameView;
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;

    public ProgressView progressView;
    public AppImageButton statusButton;

    public GroupXfeChildViewHolder(GroupXfeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);

        frameView = itemView.findViewById(R.id.vgItemFrame);

        iconView = (ImageView) itemView.findViewById(R.id.imvFileImage);
        nameView = (TextView) itemView.findViewById(R.id.txvFileName);
        sizeView = (TextView) itemView.findViewById(R.id.txvFileSize);
        progressView = (ProgressView) itemView.findViewById(R.id.pvXfeProgress);
        statusButton = (AppImageButton) itemView.findViewById(R.id.btnXfeStatus);

        // The cast requires vgItemFrame to sit inside a FrameLayout in all three item layouts.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        lp.width = adapter.itemWidth;
        frameView.setLayoutParams(lp);

        statusButton.setOnClickListener(this);
    }

    public void bind() {
        // sectionPosition and itemPosition index into the adapter's groups and that message's
        // fileList.
        XfeMessage msg = (XfeMessage) adapter.groups.get(sectionPosition);
        FileInfo fi = (FileInfo) msg.fileList.get(itemPosition);

        // The sender's own files have no transfer to show, so their status controls are hidden.
        if(msg.isOwner(adapter.userId)) {
            FileUtils.loadIcon(fi, iconView);
            statusButton.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);

        } else {
            FileUtils.loadSimpleIcon(fi, iconView);
            updateStatus();
        }
        sizeView.setText(fi.getSizeText());
        // image items (type 11) show no file name
        if(fi.type == FileInfo.TYPE_IMAGE) return;

        nameView.setText(fi.name);
    }

    public void updateStatus() {
        XfeMessage msg = (XfeMessage) adapter.groups.get(sectionPosition);
        ArrayList childs = msg.fileList;
        FileInfo fi = (FileInfo) childs.get(itemPosition);

        int status = fi.xfeStatus;

        // Only received files reach here, so the button is shown in every status.
        statusButton.setVisibility(View.VISIBLE);
        // status 0: transferring, 1: finished, 2: cancelled, other: failed
        if(status == XfeProgress.STATUS_UPDATE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(fi.xfePercent);
            statusButton.setImageResource(R.drawable.icon_xfe_cancel);

        } else if(status == XfeProgress.STATUS_COMPLETE) {
            progressView.setVisibility(View.INVISIBLE);
            statusButton.setImageResource(R.drawable.icon_xfe_finish);
            // Runs each time a completed media file is bound or updated, not only once when the
            // transfer finishes.
            if(fi.type == FileInfo.TYPE_IMAGE || fi.type == FileInfo.TYPE_AUDIO || fi.type == FileInfo.TYPE_VIDEO) {
                Context context = itemView.getContext();
                MediaScanner.scanFile(context, fi.path);
            }

        } else if(status == XfeProgress.STATUS_CANCEL) {
            progressView.setVisibility(View.INVISIBLE);
            statusButton.setImageResource(R.drawable.icon_xfe_refresh);

        } else {
            progressView.setVisibility(View.INVISIBLE);
            statusButton.setImageResource(R.drawable.icon_xfe_refresh);
        }
    }

    @Override
    public void onClick(View v) {
        XfeMessage msg = (XfeMessage) adapter.groups.get(sectionPosition);
        ArrayList childs = msg.fileList;
        FileInfo fi = (FileInfo) childs.get(itemPosition);
        int status = fi.xfeStatus;

        if(v == itemView) {
            // Own files always open; received files open only once complete, so taps during or
            // after a failed transfer do nothing.
            if(msg.isOwner(adapter.userId)) {
                ActivityLauncher.openFile(itemView.getContext(), fi, childs);

            } else if(fi.xfeStatus == XfeProgress.STATUS_COMPLETE) {
                ActivityLauncher.openFileSorted(itemView.getContext(), fi, childs);
            }

        } else if(v == statusButton) {
            if(status == XfeProgress.STATUS_UPDATE) {
                // The model and view change before the listener is called, so the tile shows
                // cancelled even when no listener is set.
                fi.xfeStatus = XfeProgress.STATUS_CANCEL;
                fi.xfePercent = 0;
                updateStatus();
                if(adapter.listener == null) return;
                adapter.listener.onCancel(msg, fi);

            } else if(status == XfeProgress.STATUS_CANCEL || status == XfeProgress.STATUS_FAILED) {
                // Retry resets the percent to 0 and shows the progress bar at once, before any new
                // progress arrives through updateProgress.
                fi.xfeStatus = XfeProgress.STATUS_UPDATE;
                fi.xfePercent = 0;
                updateStatus();
                if(adapter.listener == null) return;
                adapter.listener.onRetry(msg, fi);
            }
        }
    }
}
