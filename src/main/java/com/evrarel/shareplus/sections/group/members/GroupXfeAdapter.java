/*
 * Sectioned grid adapter over a list of XfeMessage. Each message is a section whose header is a
 * GroupXfeHeaderViewHolder and whose items are its files, shown as GroupXfeChildViewHolder tiles.
 * Data enters through setGroups or addGroup. Progress enters through updateProgress, which finds a
 * file by uuid, writes status and percent into its FileInfo, and repaints only the holders that
 * are currently laid out instead of notifying the adapter. The holders read groups, userId,
 * itemWidth and listener straight from this adapter, so the adapter and the holders share that
 * state.
 */
package com.evrarel.shareplus.sections.group.members;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public class GroupXfeAdapter extends GridSectionAdapter {

    /**
     * The current user, compared with each message's owner to tell own shares from received ones.
     */
    protected String userId = "";
    protected ArrayList groups = new ArrayList();
    protected GroupXfeActionListener listener;
    protected RecyclerView recyclerView;
    protected int margin;
    protected int itemWidth;

    public GroupXfeAdapter(GridLayoutManager manager, RecyclerView recyclerView) {
        super(manager);
        this.userId = UserInfoHelper.getCurrentUserId();
        this.recyclerView = recyclerView;
        this.margin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.view_margin_tin);
        // Three tiles per row need four margins: left edge, two gaps and right edge.
        int innerMargin = margin * 4;
        // For example, a 1080 px screen with an 8 px margin gives (1080 - 32) / 3 = 349 px, with
        // the remainder dropped by integer division.
        itemWidth = (ScreenUtils.getScreenWidth() - innerMargin) / 3;
    }

    public void setListener(GroupXfeActionListener listener) {
        this.listener = listener;
    }

    public int getMargin() {
        return margin;
    }

    @Override
    public int getSectionItemCount(int section) {
        XfeMessage msg = (XfeMessage) groups.get(section);
        // only share messages (type 0) carry files
        if(msg.type == 0) {
            // The section's file count is the number of tiles, so member-joined and member-left
            // messages show only their header.
            return msg.fileList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionItemViewType(int section, int position) {
        XfeMessage msg = (XfeMessage) groups.get(section);
        FileInfo fi = (FileInfo) msg.fileList.get(position);
        // file type 11 uses the image layout, 12 the video layout
        if(fi.type == FileInfo.TYPE_IMAGE) {
            // These view types must match the branches in onCreateItemViewHolder. Any file that is
            // neither image nor video falls through to type 2, the common layout.
            return 0;
        } else if(fi.type == FileInfo.TYPE_VIDEO) {
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        GroupXfeChildViewHolder vh = (GroupXfeChildViewHolder) holder;
        // bind reads the holder's own section and item indices rather than the arguments passed
        // here.
        vh.bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        if(viewType == 0) {
            view = inflater.inflate(R.layout.layout_group_xfe_child_image, null);
            vh = new GroupXfeChildViewHolder(this, view);
        } else if(viewType == 1) {
            view = inflater.inflate(R.layout.layout_group_xfe_child_video, null);
            vh = new GroupXfeChildViewHolder(this, view);
        } else {
            view = inflater.inflate(R.layout.layout_group_xfe_child_comm, null);
            vh = new GroupXfeChildViewHolder(this, view);
        }

        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        GroupXfeHeaderViewHolder vh = (GroupXfeHeaderViewHolder) holder;
        vh.bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_group_xfe_list_item, null);
        return new GroupXfeHeaderViewHolder(this, view);
    }

    public void setGroups(ArrayList groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        // Any change rebuilds the whole grid, so item width and section layout are recomputed for
        // every tile.
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    public void addGroup(XfeMessage msg) {
        groups.add(msg);
        // The new message is always the last section, so only that section is announced; the
        // scroll then moves toward the end of the list to bring it into view.
        notifySectionInserted(groups.size() - 1);
        recyclerView.smoothScrollToPosition(getItemCount());
    }

    @Nullable
    public GroupXfeFilePosition findFilePosition(String fileUuid) {
        int groupIndex = -1;
        int childIndex = -1;

        for (int i = 0; i < groups.size(); i++) {
            XfeMessage msg = (XfeMessage) groups.get(i);
            // only files shared by others are tracked
            if(msg.isOwner(userId) || msg.type != 0) {
                continue;
            }

            ArrayList childs = msg.fileList;
            for (int j = 0; j < childs.size(); j++) {
                FileInfo child = (FileInfo) childs.get(j);
                if(child.uuid.equals(fileUuid)) {
                    groupIndex = i;
                    childIndex = j;
                    // Stops at the first match; a file with the same uuid in a later message is
                    // never found.
                    break;
                }
            }

            if(groupIndex != -1) {
                break;
            }
        }

        if(groupIndex == -1) {
            // Returned when no received share contains the uuid; callers must check for null.
            return null;
        }

        return new GroupXfeFilePosition(this, groupIndex, childIndex);
    }

    public void updateProgress(int status, XfeProgress progress) {
        GroupXfeFilePosition fp = findFilePosition(progress.uuid);
        if (fp == null) {
            return;
        }

        XfeMessage msg = (XfeMessage) groups.get(fp.groupIndex);
        FileInfo fi = (FileInfo) msg.fileList.get(fp.childIndex);
        // Written into the model first, so a holder bound later, after scrolling, shows the same
        // state as a live one.
        fi.xfeStatus = status;
        fi.xfePercent = progress.getPercent();

        // Header and child positions are flattened adapter positions;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and those
        // rows pick the values up on their next bind.
        int headerPos = getSectionOffset(fp.groupIndex);
        int childPos = getAdapterPosition(fp.groupIndex, fp.childIndex);
        GroupXfeHeaderViewHolder headerVH = (GroupXfeHeaderViewHolder) recyclerView.findViewHolderForAdapterPosition(headerPos);
        GroupXfeChildViewHolder childVH = (GroupXfeChildViewHolder) recyclerView.findViewHolderForAdapterPosition(childPos);

        msg.xfeSpeed = progress.speed;
        if(headerVH != null) {
            headerVH.speedView.setText(msg.getSpeedText());
        }

        // status 0: transferring, 1: finished
        if(status != XfeProgress.STATUS_UPDATE) {
            if(!msg.isOwner(userId) && status == XfeProgress.STATUS_COMPLETE) {
                // Stores the received file's name from the progress as its path before saving, and
                // updateStatus later scans that path.
                fi.path = progress.name;
            }
            MessageDao.updateMessage(msg);
        }

        if(childVH != null) {
            childVH.updateStatus();
        }
    }
}
