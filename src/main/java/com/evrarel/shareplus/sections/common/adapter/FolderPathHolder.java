/*
 * Holds the name label of one folder path entry and sends taps on it to the click handling the
 * FolderPathAdapter returns from self().
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class FolderPathHolder extends ListItemViewHolder {
    final FolderPathAdapter adapter;
    public TextView pathName;

    public FolderPathHolder(FolderPathAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The entry is as wide as its content and as tall as the list.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));

        setOnItemClickListener(adapter.self());

        pathName = (TextView) itemView.findViewById(R.id.txvPathName);
    }
}
