/*
 * Draws solid dividers between RecyclerView rows backed by a GridSectionAdapter and reserves space
 * for them. In vertical orientation, getItemOffsets adds dividerSize below each item except
 * headers and the last item of each section. In the same orientation, onDraw paints a full-width
 * bar, shifted right by insetStart, under every row except headers and section ends; the list's
 * very last item still gets its bar. In horizontal orientation, it reserves dividerSize to the
 * right of each non-header item and paints a bar beside every child. All section checks cast the
 * RecyclerView's adapter to GridSectionAdapter and reuse that cast.
 */
package com.evrarel.shareplus.widgets.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.application.BasicApplication;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    protected int orientation = LinearLayoutManager.VERTICAL;
    protected int dividerSize = 1;
    protected int insetStart = 0;
    protected GridSectionAdapter adapter;
    protected Paint paint;

    public DividerItemDecoration(int orientation) {
        // Uses the standard gray color and divider size resources.
        this(orientation, R.color.divider_gray_std, R.dimen.std_divider_size_px);
    }

    public DividerItemDecoration(int orientation, @ColorRes int color, @DimenRes int widthRes) {
        this.orientation = orientation;
        // Resources come from the application context, so the decoration needs no Context
        // argument.
        Context context = BasicApplication.getInstance().getAppContext();
        // getDimensionPixelOffset truncates the dimension to whole pixels. The value replaces the
        // field's default of 1.
        this.dividerSize = context.getResources().getDimensionPixelOffset(widthRes);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, color));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only the horizontal bars drawn in vertical orientation use this inset, on their left edge.
     * The offsets reserved for items are unaffected.
     */
    public void setInsetResource(@DimenRes int paddingRes) {
        BasicApplication app = BasicApplication.getInstance();
        insetStart = app.getResources().getDimensionPixelOffset(paddingRes);
    }

    protected void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        // The bar spans the parent's height inside its top and bottom padding.
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i=0; i<childCount; i++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just past the child's right margin. Example: a child ending at 200
            // with margin 8 and size 2 gets a bar from 208 to 210.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawHorizontalDivider(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i=0; i<childCount; i++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar is placed directly under the child's bottom margin, matching the bottom
            // space that getItemOffsets reserves.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;

            if (isHeader(parent, child)) continue;
            // Section ends are skipped so no bar is drawn just above the next header. The list's
            // final item is the exception and still gets a bar.
            if (isLastInSection(parent, child) && !isLastItem(parent, child)) continue;

            canvas.drawRect(left + insetStart, top, right, bottom, paint);
        }
    }

    /**
     * Casts the parent's adapter once and reuses it, so that adapter must be a GridSectionAdapter.
     */
    protected GridSectionAdapter getGridAdapter(RecyclerView parent) {
        if (adapter == null) {
            adapter = (GridSectionAdapter) parent.getAdapter();
        }
        return adapter;
    }

    protected boolean isLastInSection(RecyclerView parent, View view) {
        GridSectionAdapter adapter = getGridAdapter(parent);
        int position = parent.getChildAdapterPosition(view);
        int sectionIndex = adapter.getSectionIndex(position);
        int itemIndex = adapter.getPositionInSection(position);
        // The last item's index, one less than the count. Example: 5 items give 4.
        int lastItemIndex = adapter.getSectionItemCount(sectionIndex) - 1;
        return itemIndex == lastItemIndex;
    }

    protected boolean isHeader(RecyclerView parent, View view) {
        GridSectionAdapter adapter = getGridAdapter(parent);
        int position = parent.getChildAdapterPosition(view);
        return adapter.isHeaderPosition(position);
    }

    protected boolean isLastItem(RecyclerView parent, View view) {
        GridSectionAdapter adapter = getGridAdapter(parent);
        int position = parent.getChildAdapterPosition(view);
        // Compares against the adapter's cached total. Example: sections of 3 and 2 items give 7
        // rows, so position 6 is the last one.
        return position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isHeader(parent, view)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            // A section's last item gets no bottom space, so the next header sits directly below
            // it.
            if (isLastInSection(parent, view)) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A vertical list gets horizontal bars between rows, and a horizontal list gets vertical
        // bars between columns.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDivider(c, parent);
        } else {
            drawVerticalDivider(c, parent);
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
