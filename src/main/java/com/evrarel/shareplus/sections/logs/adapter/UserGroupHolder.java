/*
 * Holds a UserXfeLogsAdapter section header and forwards taps on its more button, with the
 * header's section index, to the adapter's listener.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class UserGroupHolder extends GridViewHolder implements View.OnClickListener {

    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public AppImageButton moreButton;

    final UserXfeLogsAdapter adapter;
    public UserGroupHolder(UserXfeLogsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The header was inflated with no parent, so it gets full width and content height here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        avatarView = (ImageView)itemView.findViewById(R.id.rivUserAvatar);
        nameView = (TextView)itemView.findViewById(R.id.txvUserName);
        timeView = (TextView)itemView.findViewById(R.id.txvTime);
        moreButton = (AppImageButton)itemView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If no listener was set through setListener, a tap does nothing.
        if(adapter.listener == null) return;
        // sectionPosition, inherited from GridViewHolder, is this header's index into the
        // adapter's groups.
        adapter.listener.onMoreClick(sectionPosition);
    }
}
