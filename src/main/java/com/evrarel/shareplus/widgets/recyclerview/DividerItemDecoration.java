/*
 * Reserves a strip of fixed pixel size after each child of a linear RecyclerView and paints a gray
 * rectangle into that strip. getItemOffsets makes the space, below the item when vertical and to
 * its right otherwise, and onDraw fills the same space for every attached child. Both read the
 * size from the same dimension resource, so the drawn bar always matches the gap.
 */
package com.evrarel.shareplus.widgets.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrarel.shareplus.R;

/**
 * Draws a line under every row of a plain list (or right of every item when horizontal), the
 * horizontal lines inset from the left by the start offset.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    protected int orientation;
    /**
     * Dimension resource id; 0 means no inset, and onDraw then skips the resource lookup.
     */
    protected int startOffsetRes;
    /**
     * Built on the first draw because its color is resolved through the parent's Context.
     */
    protected Paint paint;

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setStartOffset(@DimenRes int offsetRes) {
        this.startOffsetRes = offsetRes;
    }

    protected int getDividerSize(RecyclerView parent) {
        return parent.getContext().getResources().getDimensionPixelSize(R.dimen.std_divider_size_px);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getDividerSize(parent));
        } else {
            outRect.set(0, 0, getDividerSize(parent), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.divider_gray_std));
            paint.setStyle(Paint.Style.FILL);
        }
        int size = getDividerSize(parent);
        // getDimensionPixelOffset truncates to whole pixels; the inset moves only the left end of
        // vertical-list dividers, and horizontal ones ignore it.
        int inset = startOffsetRes == 0 ? 0 : parent.getContext().getResources().getDimensionPixelOffset(startOffsetRes);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts past the bottom margin, where the space added by getItemOffsets begins.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft() + inset, top,
                        parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
