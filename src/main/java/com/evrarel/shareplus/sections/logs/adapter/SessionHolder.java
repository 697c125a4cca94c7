/*
 * Holds the avatar, name and time views of one session row, for SessionListAdapter to fill.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class SessionHolder extends ListItemViewHolder {

    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;

    final SessionListAdapter adapter;
    public SessionHolder(SessionListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Inflated without a parent, the row has no RecyclerView layout params, so full width and
        // content height are set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Item clicks go to whatever adapter.self() returns.
        setOnItemClickListener(adapter.self());

        avatarView = (ImageView)itemView.findViewById(R.id.rivUserAvatar);
        nameView = (TextView)itemView.findViewById(R.id.txvUserName);
        timeView = (TextView)itemView.findViewById(R.id.txvTime);
    }
}
