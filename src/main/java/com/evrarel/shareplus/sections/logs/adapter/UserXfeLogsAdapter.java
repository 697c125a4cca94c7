/*
 * Lays out file-transfer messages as a grid of sections. Each XfeMessage in groups gives a header
 * with its owner's name, avatar and time, followed by one cell per file in its fileList.
 * getSectionItemViewType picks one of three cell layouts by file type. The holders read back from
 * the adapter: UserChildHolder reads groups, itemWidth and currentUserId to bind, and
 * UserGroupHolder reads listener. setData and removeGroup change groups and then call
 * invalidateAll.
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
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public class UserXfeLogsAdapter extends GridSectionAdapter{

    /**
     * Id of the signed-in user, read once at construction. It decides which cells hide their
     * status button.
     */
    protected String currentUserId = "";
    protected int margin;
    protected int itemWidth;
    /**
     * Raw list of XfeMessage objects shared with the holders. Its indices are the section numbers.
     */
    protected ArrayList groups = new ArrayList();
    protected OnUserMoreClickListener listener;

    public UserXfeLogsAdapter(GridLayoutManager manager, Context context) {
        super(manager);
        currentUserId = UserInfoHelper.getCurrentUserId();
        margin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_tin);
        // Four margins are taken off the screen width and the rest is split into three equal cell
        // widths. For example, (720 - 4*8) / 3 = 229, with a remainder of 1 dropped.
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
        // Images give 0, videos give 1, and anything else gives 2. This must match the layouts
        // picked in onCreateItemViewHolder.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_xfe_logs_item, null);
        return new UserGroupHolder(this, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // All three layouts use UserChildHolder, so each must contain the ids it looks up and a
        // frame inside a FrameLayout.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_image, null);
            return new UserChildHolder(this, view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_video, null);
            return new UserChildHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_xfe_logs_child_comm, null);
            return new UserChildHolder(this, view);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        UserGroupHolder groupHolder = (UserGroupHolder)holder;

        XfeMessage group = getGroup(section);
        // A message without an owner makes the next line throw NullPointerException.
        UserInfo info = group.owner;
        groupHolder.nameView.setText(info.name);
        groupHolder.timeView.setText(DateFormatter.formatDateTime(group.time));

        // The avatar value is shown as given, without the UserInfoHelper.buildAvatarUrl step that
        // the session list uses.
        String avatar = info.getAvatar();
        ImageHelper.displayPlainImage(avatar, groupHolder.avatarView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        UserChildHolder childHolder = (UserChildHolder)holder;
        // Binding is left to the holder, which finds its file through its own section and item
        // positions.
        childHolder.bind();
    }

    public int getMargin() {
        return margin;
    }

    public XfeMessage getGroup(int position) {
        return (XfeMessage)groups.get(position);
    }

    /**
     * Later sections shift down one index, so any section number held by a caller is stale after
     * this call.
     */
    public void removeGroup(int position) {
        groups.remove(position);
        invalidateAll();
    }

    public void setListener(OnUserMoreClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList data) {
        groups.clear();
        groups.addAll(data);
        invalidateAll();
    }
}
