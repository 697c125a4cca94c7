/*
 * Supplies a RecyclerView with category cells, each showing a label, a count and an icon from a
 * CategoryItem. setItems replaces the whole list and redraws. onCreateViewHolder builds a
 * CategoryHolder, which reads itemWidth to size its frame, and onBindViewHolder fills that holder
 * from the item at its position.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.sections.logs.model.CategoryItem;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class CategoryAdapter extends ClickableAdapter {
    /**
     * Raw list that holds CategoryItem objects. getItem and onBindViewHolder cast each element, so
     * anything else put here fails with ClassCastException.
     */
    protected ArrayList items = new ArrayList();
    protected int itemWidth;
    protected int margin;

    public CategoryAdapter(Context context) {

        margin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_sth);
        // The width left after four margins is split three ways with integer division. For
        // example, a 1080 screen and a margin of 12 give (1080 - 48) / 3 = 344.
        int w = ScreenUtils.getScreenWidth() - margin*4;
        itemWidth = w/3;
    }

    public int getMargin() {
        return margin;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_receive_files_item, null);
        return new CategoryHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        CategoryHolder categoryHolder = (CategoryHolder)holder;

        CategoryItem item = (CategoryItem)items.get(position);
        categoryHolder.titleView.setText(item.label);
        categoryHolder.countView.setText(String.valueOf(item.count));
        categoryHolder.imageView.setImageResource(item.iconRes);

    }

    public void setItems(ArrayList data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public CategoryItem getItem(int position) {
        return (CategoryItem)items.get(position);
    }
}
