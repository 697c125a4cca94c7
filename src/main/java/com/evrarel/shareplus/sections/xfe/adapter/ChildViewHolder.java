/*
 * Binds and handles one file cell of FileTransferAdapter. Each call reads its file from the
 * adapter's groups through sectionPosition and itemPosition at that moment, so bindFile,
 * updateStatus and onClick reflect the FileInfo as currently stored. Edits made here to xfeStatus,
 * xfePercent and stoppedFileIds are shared with the adapter's stopFile, resumeFile and
 * updateProgress.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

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

public class ChildViewHolder extends GridViewHolder implements View.OnClickListener {

    final FileTransferAdapter adapter;

    public View frameView;
    public ImageView fileImage;
    public TextView nameText;
    public TextView sizeText;
    public ProgressView progressView;
    public AppImageButton statusButton;

    public ChildViewHolder(FileTransferAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);

        frameView = itemView.findViewById(R.id.vgItemFrame);
        fileImage = (ImageView) itemView.findViewById(R.id.imvFileImage);
        nameText = (TextView) itemView.findViewById(R.id.txvFileName);
        sizeText = (TextView) itemView.findViewById(R.id.txvFileSize);
        progressView = (ProgressView) itemView.findViewById(R.id.pvXfeProgress);
        statusButton = (AppImageButton) itemView.findViewById(R.id.btnXfeStatus);

        // The frame's width is fixed to the adapter's column width. The cast requires the frame to
        // carry FrameLayout layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        params.width = adapter.itemWidth;
        frameView.setLayoutParams(params);

        statusButton.setOnClickListener(this);
    }


    /**
     * Chooses the icon loader by ownership, refreshes the status views, then sets the size. For
     * every type except 11 it also sets the name; a type 11 cell leaves nameText untouched.
     */
    public void bindFile() {
        XfeMessage xfeMessage = (XfeMessage) adapter.groups.get(sectionPosition);
        FileInfo item = (FileInfo) xfeMessage.fileList.get(itemPosition);

        if (xfeMessage.isOwner(adapter.deviceId)) {
            FileUtils.loadIcon(item, fileImage);
        } else {
            FileUtils.loadSimpleIcon(item, fileImage);
        }
        updateStatus();

        sizeText.setText(item.getFormattedSize());
        if (item.type == FileInfo.TYPE_IMAGE) return;

        nameText.setText(item.name);
    }

    /**
     * Maps xfeStatus to the progress bar and the button icon. Only status 0 shows the bar, with
     * xfePercent.
     */
    public void updateStatus() {
        XfeMessage xfeMessage = (XfeMessage) adapter.groups.get(sectionPosition);
        FileInfo info = (FileInfo) xfeMessage.fileList.get(itemPosition);
        int status = info.xfeStatus;

        // 0: transferring, 1: finished, 2: stopped, other: failed
        if (status == XfeProgress.STATUS_UPDATE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(info.xfePercent);

            statusButton.setImageResource(R.drawable.icon_xfe_cancel);
        } else if (status == XfeProgress.STATUS_COMPLETE) {
            progressView.setVisibility(View.INVISIBLE);

            statusButton.setImageResource(R.drawable.icon_xfe_finish);

            // A finished file of type 11, 12 or 13 has its path handed to MediaScanner. This runs
            // on every rebind of such a cell, not only once.
            if (info.type == FileInfo.TYPE_IMAGE
                    || info.type == FileInfo.TYPE_AUDIO
                    || info.type == FileInfo.TYPE_VIDEO) {
                MediaScanner.scanFile(itemView.getContext(), info.path);
            }
        } else if (status == XfeProgress.STATUS_CANCEL) {
            progressView.setVisibility(View.INVISIBLE);

            statusButton.setImageResource(R.drawable.icon_xfe_refresh);
        } else {
            progressView.setVisibility(View.INVISIBLE);

            statusButton.setImageResource(R.drawable.icon_xfe_error);
        }
    }

    @Override
    public void onClick(View view) {
        XfeMessage xfeMessage = (XfeMessage) adapter.groups.get(sectionPosition);
        ArrayList children = xfeMessage.fileList;
        FileInfo item = (FileInfo) children.get(itemPosition);
        int status = item.xfeStatus;

        if (view == itemView) {
            if (xfeMessage.isOwner(adapter.deviceId)) {
                ActivityLauncher.openFile(itemView.getContext(), item, children);
            } else if (item.xfeStatus == XfeProgress.STATUS_COMPLETE) {
                ActivityLauncher.openFileSorted(itemView.getContext(), item, children);
            }
        } else if (view == statusButton) {
            if (status == XfeProgress.STATUS_UPDATE) {
                item.xfeStatus = XfeProgress.STATUS_CANCEL;
                item.xfePercent = 0;
                updateStatus();
                adapter.stoppedFileIds.add(item.uuid);
                if (adapter.listener == null) return;

                adapter.listener.onFileStopped(xfeMessage, item);
            } else if (status == XfeProgress.STATUS_CANCEL) {
                item.xfeStatus = XfeProgress.STATUS_UPDATE;
                item.xfePercent = 0;
                updateStatus();
                adapter.stoppedFileIds.remove(item.uuid);
                if (adapter.listener == null) return;

                adapter.listener.onFileResumed(xfeMessage, item);
            }
        }
    }

}
