/*
 * Header row for one message section, with two modes chosen by message type. Share messages show
 * the owner's avatar, name, formatted time and, for received shares, the transfer speed;
 * updateProgress also writes that speed view directly. Other message types hide the share header
 * and show one hint line built from a string resource and the owner's name.
 */
package com.evrarel.shareplus.sections.group.members;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class GroupXfeHeaderViewHolder extends GridViewHolder {

    final GroupXfeAdapter adapter;

    public View headerView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public TextView speedView;

    public View hintView;
    public TextView hintText;

    public GroupXfeHeaderViewHolder(GroupXfeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        headerView = itemView.findViewById(R.id.vgShareHeader);

        avatarView = (ImageView) itemView.findViewById(R.id.rivUserAvatar);
        nameView = (TextView) itemView.findViewById(R.id.txvUserName);
        timeView = (TextView) itemView.findViewById(R.id.txvTime);
        speedView = (TextView) itemView.findViewById(R.id.txvSpeed);

        hintView = itemView.findViewById(R.id.vgHintHeader);
        hintText = (TextView) itemView.findViewById(R.id.txvHint);
    }

    public void bind() {
        XfeMessage msg = (XfeMessage) adapter.groups.get(sectionPosition);

        // message type 0: share, 10: member joined, 11: member left
        if(msg.type == 0) {
            headerView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);

            UserInfo userInfo = msg.owner;
            nameView.setText(userInfo.name);
            timeView.setText(DateFormatter.formatDateTime(msg.time));
            ImageHelper.displayPlainImage(userInfo.getAvatarUrl(), avatarView);
            // Own shares hide the speed; INVISIBLE keeps the header layout unchanged.
            if(msg.isOwner(adapter.userId)) {
                speedView.setVisibility(View.INVISIBLE);
            } else {
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(msg.getSpeedText());
            }

        } else {
            // Hint mode; GONE removes the share header's space, unlike the INVISIBLE used for
            // speed.
            headerView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            Context context = itemView.getContext();

            if(msg.type == 10) {
                // The owner's name fills the format placeholder in the resource string.
                String hint = String.format(context.getString(R.string.group_xfe_hint_join), msg.owner.name);
                hintText.setText(hint);

            } else if(msg.type == 11) {
                String hint = String.format(context.getString(R.string.group_xfe_hint_exit), msg.owner.name);
                hintText.setText(hint);

            } else {
                // Cleared for unknown types so a recycled header does not keep a previous hint.
                hintText.setText("");
            }

        }

    }
}
