/*
 * Spaces the non-header items of a GridSectionAdapter grid evenly by setting each item's offsets
 * from its column within its own section. Every section restarts at column 0 under its full-width
 * header.
 */
package com.evrarel.shareplus.widgets.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing) {
        this(spacing, true);
    }

    public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridSectionAdapter adapter = (GridSectionAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter.isHeaderPosition(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // The span count is read from the GridLayoutManager at the first non-header item and kept
        // afterwards.
        if (spanCount == 0) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            spanCount = layoutManager.getSpanCount();
        }

        position = adapter.getPositionInSection(position);
        int column = position % spanCount;

        if (includeEdge) {
            // Example with spacing 12 and 3 spans: columns 0, 1 and 2 get left offsets of 12, 8
            // and 4 and right offsets of 4, 8 and 12. Each inner gap then totals 12, the same as
            // the outer edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, the same case gives left offsets of 0, 4 and 8 and right offsets of
            // 8, 4 and 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the section's first row get top space here.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
