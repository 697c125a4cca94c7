/*
 * Shows the transfer log as a grid of sections. Each XfeMessage in groups gets a header with a
 * send or receive mark, a description and a time, followed by one cell per file in its fileList.
 * getSectionItemViewType turns file types into 0, 1 or 2, and onCreateItemViewHolder picks the
 * matching layout. XfeLogsChildHolder binds cells by reading groups and itemWidth, and
 * XfeLogsGroupHolder reports more-button taps through listener. setData and removeGroup change
 * groups and call invalidateAll afterwards.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public class XfeLogsAdapter extends GridSectionAdapter{

    /**
     * Id of the signed-in user, fetched once in the constructor. Header marks compare each
     * message's owner against it.
     */
    protected String currentUserId = "";
    protected int margin;
    protected int itemWidth;
    /**
     * Raw list of XfeMessage objects, where index n is section n. The holders read it directly.
     */
    protected ArrayList groups = new ArrayList();
    protected OnMoreClickListener listener;

    public XfeLogsAdapter(GridLayoutManager manager, Context context) {
        super(manager);

        currentUserId = UserInfoHelper.getCurrentUserId();
        margin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_tin);
        // Three cells share what is left after four margins. For example, a 1080-wide screen with
        // a margin of 10 gives (1080 - 40) / 3 = 346, with a remainder of 2 dropped.
        int w = ScreenUtils.getScreenWidth(context) - margin*4;
        itemWidth = w / 3;
    }


    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        XfeMessage group = (XfeMessage)groups.get(section);
        return group.fileList.size();
    }


    @Override
    public int getSectionItemViewType(int section, int position) {
        XfeMessage group = (XfeMessage)groups.get(section);
        FileInfo file = (FileInfo)group.fileList.get(position);

        int type;
        // Maps file.type to a view type: images give 0 (image layout), videos give 1 (video layout),
        // anything else gives 2. This mapping must stay in step with onCreateItemViewHolder.
        if(file.type == FileInfo.TYPE_IMAGE)
            type = 0;
        else if(file.type == FileInfo.TYPE_VIDEO)
            type = 1;
        else
            type = 2;

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_p2p_xfe_logs_group, null);
        return new XfeLogsGroupHolder(this, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            // Each layout gets an XfeLogsChildHolder, so all three must hold the ids it looks up,
            // with the item frame inside a FrameLayout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_image, null);
            return new XfeLogsChildHolder(this, view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_video, null);
            return new XfeLogsChildHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_comm, null);
            return new XfeLogsChildHolder(this, view);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        XfeLogsGroupHolder groupHolder = (XfeLogsGroupHolder)holder;
        Context context = groupHolder.itemView.getContext();

        XfeMessage group = getGroup(section);
        // Messages owned by the current user get the send mark, and all others get the receive
        // mark.
        if(group.isOwner(currentUserId)) {
            groupHolder.markView.setImageResource(R.drawable.icon_send_file_mark);
        } else {
            groupHolder.markView.setImageResource(R.drawable.icon_receive_file_mark);
        }
        groupHolder.timeView.setText(DateFormatter.formatDateTime(group.time));
        groupHolder.titleView.setText(group.getDescription(context));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        XfeLogsChildHolder childHolder = (XfeLogsChildHolder)holder;
        childHolder.bind();
    }

    public int getMargin() {
        return margin;
    }

    public XfeMessage getGroup(int position) {
        return (XfeMessage)groups.get(position);
    }

    public void removeGroup(int position) {
        // Later sections move down one index, so a section number held elsewhere, such as one
        // passed to onMoreClick, refers to a different message after this call.
        groups.remove(position);
        invalidateAll();
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList data) {
        // Elements are copied into groups, so the caller's list can change afterwards without
        // affecting the grid until setData runs again.
        groups.clear();
        groups.addAll(data);
        invalidateAll();
    }
}
