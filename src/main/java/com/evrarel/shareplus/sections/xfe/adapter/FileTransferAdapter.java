/*
 * Drives a sectioned grid of file transfers, where each section is an XfeMessage and its items are
 * the FileInfo entries in its fileList. Callers append messages with addGroup, toggle files with
 * stopFile and resumeFile, and feed transfer reports into updateProgress. Each of these finds the
 * file by uuid, edits its xfeStatus and xfePercent in place, and rebinds only a holder that is on
 * screen. GroupViewHolder and ChildViewHolder read the same groups and deviceId, and
 * ChildViewHolder also edits stoppedFileIds and calls listener.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public class FileTransferAdapter extends GridSectionAdapter {

    /**
     * The current user's id, compared with each message's owner to tell sent groups from received
     * ones.
     */
    protected String deviceId = "";
    protected ArrayList groups = new ArrayList();
    /**
     * Uuids of files switched to status 2. updateProgress drops reports for them unless the
     * report's status is 1.
     */
    protected ArrayList stoppedFileIds = new ArrayList();
    protected RecyclerView recyclerView;
    protected OnFileActionListener listener;
    protected int itemMargin;
    protected int itemWidth;

    public FileTransferAdapter(GridLayoutManager layoutManager, RecyclerView rcvFileList) {
        super(layoutManager);

        deviceId = UserInfoHelper.getCurrentUserId();

        recyclerView = rcvFileList;
        itemMargin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.view_margin_tin);

        int columnCount = 3;
        // Fits three columns with margins on both sides and between them. With a 1080 px screen
        // and a 10 px margin, (1080 - 10 * 4) / 3 gives 346 after integer division.
        itemWidth = (ScreenUtils.getScreenWidth() - (itemMargin) * (columnCount + 1)) / columnCount;
    }

    public void addGroup(XfeMessage message) {
        groups.add(message);
        notifySectionInserted(groups.size() - 1);
        recyclerView.smoothScrollToPosition(getItemCount());
    }

    /**
     * Sets the file to status 2 with zero progress and records its uuid, even when no section
     * holds the file. An off-screen cell is not redrawn here, because binding later reads these
     * same fields.
     */
    public void stopFile(FileInfo item) {
        stoppedFileIds.add(item.uuid);

        final ItemPosition pos = findPosition(item.uuid);
        if (pos == null) return;

        final XfeMessage xfeMessage = (XfeMessage) this.groups.get(pos.groupIndex);
        FileInfo info = (FileInfo) xfeMessage.fileList.get(pos.itemIndex);
        info.xfeStatus = XfeProgress.STATUS_CANCEL;
        info.xfePercent = 0;

        int position = getAdapterPosition(pos.groupIndex, pos.itemIndex);
        ChildViewHolder viewHolder = (ChildViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) return;

        viewHolder.bindFile();
    }

    @Nullable
    public XfeMessage resumeFile(FileInfo item) {
        stoppedFileIds.remove(item.uuid);

        final ItemPosition pos = findPosition(item.uuid);
        if (pos == null) return null;

        final XfeMessage xfeMessage = (XfeMessage) this.groups.get(pos.groupIndex);
        FileInfo info = (FileInfo) xfeMessage.fileList.get(pos.itemIndex);
        info.xfeStatus = XfeProgress.STATUS_UPDATE;
        info.xfePercent = 0;

        int position = getAdapterPosition(pos.groupIndex, pos.itemIndex);
        ChildViewHolder viewHolder = (ChildViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            viewHolder.bindFile();
        }

        return xfeMessage;
    }

    /**
     * Stores the report's status and percent (xfePercent) on the file and its speed on the
     * message, then refreshes the visible header and cell. For example, a status 0 report for a
     * pending uuid is ignored, while status 1 for that uuid still applies.
     */
    public void updateProgress(int status, XfeProgress progress) {
        if (stoppedFileIds.contains(progress.uuid) && status != XfeProgress.STATUS_COMPLETE) return;

        final ItemPosition pos = findPosition(progress.uuid);
        if (pos == null) return;

        XfeMessage xfeMessage = (XfeMessage) groups.get(pos.groupIndex);
        FileInfo info = (FileInfo) xfeMessage.fileList.get(pos.itemIndex);
        info.xfeStatus = status;
        info.xfePercent = progress.getPercent();

        int groupPosition = getSectionOffset(pos.groupIndex);
        int itemPosition = getAdapterPosition(pos.groupIndex, pos.itemIndex);
        GroupViewHolder groupViewHolder = (GroupViewHolder) recyclerView.findViewHolderForAdapterPosition(groupPosition);
        ChildViewHolder viewHolder = (ChildViewHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);

        xfeMessage.xfeSpeed = progress.speed;
        if (groupViewHolder != null) {
            groupViewHolder.speedText.setText(xfeMessage.getSpeedText());
        }

        // Status 0 reports change memory only. Any other status saves the message through
        // MessageDao. On the receiving side, a status 1 report first copies the report's name into
        // path, so the saved message and later opening or media scanning use it.
        if (status != XfeProgress.STATUS_UPDATE) {
            if (!xfeMessage.isOwner(deviceId) && status == XfeProgress.STATUS_COMPLETE) {
                info.path = progress.name;
            }
            MessageDao.updateMessage(xfeMessage);
        }

        if (viewHolder != null) {
            viewHolder.updateStatus();
        }
    }

    @Nullable
    public XfeMessage findRecord(FileInfo item) {
        final ItemPosition pos = findPosition(item.uuid);
        if (pos == null) return null;

        return (XfeMessage) groups.get(pos.groupIndex);
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public void setListener(OnFileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return ((XfeMessage) this.groups.get(section)).fileList.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        XfeMessage xfeMessage = (XfeMessage) this.groups.get(section);

        if (xfeMessage.isOwner(deviceId)) {
            viewHolder.markImage.setImageResource(R.drawable.icon_send_file_mark);
        } else {
            viewHolder.markImage.setImageResource(R.drawable.icon_receive_file_mark);
        }

        viewHolder.timeText.setText(DateFormatter.formatDateTime(xfeMessage.time));
        viewHolder.speedText.setText(xfeMessage.getSpeedText());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int itemIndex) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        viewHolder.bindFile();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_list_group, null);
        return new GroupViewHolder(this, view);
    }

    /**
     * The view type picks the layout: 0 gives the image layout, 1 the video layout, anything else
     * the common layout, and all of them share ChildViewHolder. Views are inflated without a
     * parent, so the holders set their own layout params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_list_child_image, null);
            return new ChildViewHolder(this, view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_list_child_video, null);
            return new ChildViewHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_list_child_comm, null);
            return new ChildViewHolder(this, view);
        }
    }

    @Override
    public int getSectionItemViewType(int groupIndex, int itemIndex) {
        FileInfo item = (FileInfo) ((XfeMessage) this.groups.get(groupIndex)).fileList.get(itemIndex);
        if (item.type == FileInfo.TYPE_IMAGE) return 0;
        else if (item.type == FileInfo.TYPE_VIDEO) return 1;

        return 2;
    }

    @Nullable
    public ItemPosition findPosition(String uuid) {
        int groupPosition = -1;
        int itemPosition = -1;

        out: for (int gPos = 0; gPos < groups.size(); gPos++) {
            XfeMessage xfeMessage = (XfeMessage) groups.get(gPos);
            ArrayList children = xfeMessage.fileList;

            for (int iPos = 0; iPos < children.size(); iPos++) {
                FileInfo info = (FileInfo) children.get(iPos);
                if (info.uuid.equals(uuid)) {
                    groupPosition = gPos;
                    itemPosition = iPos;
                    break out;
                }
            }
        }

        if (groupPosition == -1) return null;
        return new ItemPosition(this, groupPosition, itemPosition);
    }

}
