/*
 * Splits the spacing between neighbouring grid cells by column, so every cell gives up the same
 * width and every gap equals spacing. Only the first row gets a top offset. The layout manager
 * must be a GridLayoutManager.
 */
package com.evrarel.shareplus.widgets.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds even spacing around the cells of a flat grid, edges included.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // With spacing 30 and 3 spans, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30,
        // so each inner gap is 30.
        int column = position % spanCount;

        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
