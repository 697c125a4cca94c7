/*
 * Shows the members of the current group as a list of GroupMemberViewHolder rows, one per
 * UserInfo. The group owner's id is read once from the GroupManager singleton at construction.
 * Each bind then compares it with the row's user id to decide which single row shows the master
 * button. Callers feed data only through setMembers, which redraws every row.
 */
package com.evrarel.shareplus.sections.group.members;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class GroupMembersAdapter extends ClickableAdapter {

    /**
     * Fixed at construction, so a later change of group owner is not reflected until a new adapter
     * is made.
     */
    protected String ownerId = "";
    protected ArrayList members = new ArrayList();

    public GroupMembersAdapter() {
        // Requires GroupManager to already hold a group, since getGroup() is dereferenced straight
        // away.
        GroupManager manager = GroupManager.getInstance();
        ownerId = manager.getGroup().ownerId;
    }

    public void setMembers(ArrayList members) {
        // Copies the elements into the adapter's own list, so later adds or removals in the
        // caller's list do not show until setMembers is called again.
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final GroupMemberViewHolder viewHolder = (GroupMemberViewHolder) holder;
        // Every element must be a UserInfo, or this cast throws.
        final UserInfo userInfo = (UserInfo) members.get(position);

        ImageHelper.displayPlainImage(userInfo.getAvatarUrl(), viewHolder.avatarView);
        viewHolder.nameView.setText(userInfo.name);

        // Compares against the group's ownerId, so only that one member shows the master button;
        // INVISIBLE keeps row layout the same for others.
        boolean isMaster = ownerId.equals(userInfo.userId);
        viewHolder.masterButton.setVisibility(isMaster ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, which is why the holder sets its own layout params.
        View view = inflater.inflate(R.layout.layout_group_members_item, null);
        return new GroupMemberViewHolder(this, view);
    }
}
