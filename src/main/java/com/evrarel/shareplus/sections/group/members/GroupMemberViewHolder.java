/*
 * Holds the views of one group-member row: it gives the row full list width and content height,
 * then looks up the avatar, name and master button that GroupMembersAdapter fills in on each bind.
 */
package com.evrarel.shareplus.sections.group.members;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class GroupMemberViewHolder extends ListItemViewHolder {
    final GroupMembersAdapter adapter;

    public ImageView avatarView;
    public TextView nameView;
    public AppImageButton masterButton;

    public GroupMemberViewHolder(GroupMembersAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Needed because onCreateViewHolder inflates the row with a null parent, so the row would
        // otherwise carry no RecyclerView layout params.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        avatarView = (ImageView) itemView.findViewById(R.id.rivUserAvatar);
        nameView = (TextView) itemView.findViewById(R.id.txvUserName);
        masterButton = (AppImageButton) itemView.findViewById(R.id.aibMaster);
    }
}
