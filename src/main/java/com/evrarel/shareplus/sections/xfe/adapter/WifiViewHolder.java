/*
 * Holds one hotspot cell of WifiListAdapter. It exposes the avatar and name views the adapter
 * fills, and fixes the cell frame to the adapter's computed width so that three cells fit in a
 * row.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class WifiViewHolder extends ListItemViewHolder {
    final WifiListAdapter adapter;

    public View frameView;
    public ImageView avatarImage;
    public TextView nameText;

    public WifiViewHolder(WifiListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The cell is inflated without a parent, so full-width layout params are set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Item clicks are registered against the object returned by the adapter's self method.
        setOnItemClickListener(adapter.self());

        frameView = itemView.findViewById(R.id.vgItemFrame);
        avatarImage = (ImageView) itemView.findViewById(R.id.rivAvatar);
        nameText = (TextView) itemView.findViewById(R.id.txvName);

        // 设置定宽
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        params.width = adapter.itemWidth;
        frameView.setLayoutParams(params);
    }

}
