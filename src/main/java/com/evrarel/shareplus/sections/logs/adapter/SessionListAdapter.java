/*
 * Shows one row per XfeSession, with the other party's avatar, the time and the name. For group
 * sessions the name is wrapped in the group title string. setSessions replaces the list and
 * redraws, and getSession lets callers map a clicked position back to its session.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class SessionListAdapter extends ClickableAdapter {

    protected ArrayList sessions = new ArrayList();

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_session_list_item, null);
        return new SessionHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        SessionHolder sessionHolder = (SessionHolder)holder;
        Context context = sessionHolder.itemView.getContext();

        // sessions is a raw list, so every element must be an XfeSession or this cast throws.
        XfeSession item = (XfeSession)sessions.get(position);
        String url = UserInfoHelper.buildAvatarUrl(item.othAvatar);
        ImageHelper.displayPlainImage(url, sessionHolder.avatarView);
        sessionHolder.timeView.setText(DateFormatter.formatDateTime(item.time));
        if(item.type == XfeSession.TYPE_GROUP) {
            String value = context.getString(R.string.group_main_title);
            // The group title string is used as a format pattern, with othName as its one
            // argument.
            sessionHolder.nameView.setText(String.format(value, item.othName));
        } else {
            sessionHolder.nameView.setText(item.othName);
        }
    }

    public void setSessions(ArrayList data) {

        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // don't show until setSessions is called again. A null list makes addAll throw
        // NullPointerException.
        sessions.clear();
        sessions.addAll(data);
        notifyDataSetChanged();
    }

    public XfeSession getSession(int position) {
        return (XfeSession)sessions.get(position);
    }
}
