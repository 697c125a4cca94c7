package com.evrarel.shareplus.sections.xfe.grid;

import android.graphics.Rect;

/**
 * One of the eight slots around the scan center: its index and, once placed, its bounds.
 */
public class GridCell {
    public int index;
    public Rect bounds;

    public GridCell(int index) {
        this.index = index;
    }
}
