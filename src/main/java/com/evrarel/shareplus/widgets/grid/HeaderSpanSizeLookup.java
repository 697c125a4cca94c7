/*
 * Gives header rows of a GridSectionAdapter the full span count of the adapter's layoutManager,
 * and every other row a single span. The adapter installs it from its layout-manager constructor.
 */
package com.evrarel.shareplus.widgets.grid;

import android.support.v7.widget.GridLayoutManager;

@SuppressWarnings({"WeakerAccess", "unused"})
final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final GridSectionAdapter adapter;

    HeaderSpanSizeLookup(GridSectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        // Header rows span the full width of the grid
        boolean isHeader = adapter.getItemViewType(position) == 7771;
        return isHeader ? adapter.layoutManager.getSpanCount() : 1;
    }
}
