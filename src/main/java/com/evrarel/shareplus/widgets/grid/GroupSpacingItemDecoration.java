package com.evrarel.shareplus.widgets.grid;

/**
 * Spacing for a grouped grid: no offset for headers, columns counted within each section.
 */
public class GroupSpacingItemDecoration extends GridSpacingItemDecoration {

    public GroupSpacingItemDecoration(int spacing) {
        super(spacing);
    }
}
