/*
 * Shows WifiParams entries in a three-column grid, each cell holding a name and an avatar loaded
 * from the URL that UserInfoHelper builds from the entry's avatar. WifiPagerAdapter supplies the
 * list through setItems and reads clicked entries back with getItem, while click dispatch comes
 * from ClickableAdapter.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class WifiListAdapter extends ClickableAdapter {

    protected ArrayList items;

    protected int itemMargin;
    protected int itemWidth;

    public WifiListAdapter(Context context) {
        super();

        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_sth);

        int columnCount = 3;
        // Uses the same three-column width formula as FileTransferAdapter, with this adapter's
        // margin dimension. WifiViewHolder fixes each cell's frame to this width.
        itemWidth = (ScreenUtils.getScreenWidth() - (itemMargin) * (columnCount + 1)) / columnCount;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public void setItems(ArrayList items) {
        // Keeps the given list itself rather than a copy, and redraws everything. Before the first
        // call, the adapter reports zero items.
        this.items = items;
        notifyDataSetChanged();
    }

    public WifiParams getItem(int position) {
        return (WifiParams) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        WifiViewHolder viewHolder = (WifiViewHolder) holder;
        WifiParams wifi = (WifiParams) items.get(position);
        viewHolder.nameText.setText(wifi.name);
        ImageHelper.displayPlainImage(UserInfoHelper.buildAvatarUrl(wifi.avatar), viewHolder.avatarImage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wifi_list_item, null);
        return new WifiViewHolder(this, view);
    }

}
