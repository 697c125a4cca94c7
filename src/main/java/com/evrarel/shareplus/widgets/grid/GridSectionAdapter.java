/*
 * Flattens a list of sections into one RecyclerView position space: each section takes one header
 * row, with view type 7771, followed by its visible items. Subclasses supply the counts and create
 * and bind holders through the abstract methods. Position lookups walk the sections in order,
 * adding one header plus the visible count for each, and store results in SparseArrays keyed by
 * position or by section index. Any change to the counts or to the expanded set must go through
 * clearCaches, which invalidateAll, notifySectionInserted, collapseSection and expandSection call
 * before notifying. Clicks from holders are forwarded to optional external listeners.
 */
package com.evrarel.shareplus.widgets.grid;

import android.annotation.SuppressLint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter that lays out sections, each made of a header row (view type 7771)
 * followed by its items, with cached position lookups.
 */
@SuppressWarnings("ALL")
public abstract class GridSectionAdapter
        extends RecyclerView.Adapter
        implements ItemClickListener, ItemLongClickListener {

    /**
     * When true, sections whose index is not in expandedSections show only their header.
     */
    protected boolean collapsible = false;
    /**
     * Set on attach and cleared on detach. rebindVisibleItems does nothing while it is null.
     */
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected ItemClickListener clickListener;
    protected ItemLongClickListener longClickListener;

    /**
     * Reads view types from this adapter and the grid's span count from layoutManager. Only the
     * constructor that takes a layout manager installs it.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new HeaderSpanSizeLookup(this);

    /**
     * sectionIndexCache and positionCache are keyed by adapter position, while visibleCountCache
     * and offsetCache are keyed by section index.
     */
    private SparseArray<Integer> sectionIndexCache;
    private SparseArray<Integer> positionCache;
    private SparseArray<Integer> visibleCountCache;
    private SparseArray<Integer> offsetCache;
    /**
     * Holds boxed Integers, so contains and remove match sections by value rather than by list
     * index.
     */
    private ArrayList<Integer> expandedSections;
    /**
     * -1 marks a count as not yet computed, since 0 is a valid total.
     */
    private int cachedItemCount;
    private int cachedSectionCount;

    /**
     * Leaves layoutManager null and installs no span lookup.
     */
    @SuppressLint("UseSparseArrays")
    public GridSectionAdapter() {
        sectionIndexCache = new SparseArray<>();
        positionCache = new SparseArray<>();
        visibleCountCache = new SparseArray<>();
        offsetCache = new SparseArray<>();
        expandedSections = new ArrayList<>();
        cachedItemCount = -1;
        cachedSectionCount = -1;
    }

    @SuppressLint("UseSparseArrays")
    public GridSectionAdapter(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.layoutManager.setSpanSizeLookup(spanSizeLookup);
        sectionIndexCache = new SparseArray<>();
        positionCache = new SparseArray<>();
        visibleCountCache = new SparseArray<>();
        offsetCache = new SparseArray<>();
        expandedSections = new ArrayList<>();
        cachedItemCount = -1;
        cachedSectionCount = -1;
    }

    private int getVisibleItemCount(int sectionIndex) {
        // isCollapsed is true for sections absent from expandedSections, so with collapsible set
        // those report no rows and listed ones show all.
        if (collapsible && isCollapsed(sectionIndex)) return 0;
        Integer count = this.visibleCountCache.get(sectionIndex);
        if (count != null) return count;
        int sectionItemCount = getSectionItemCount(sectionIndex);
        // The cache stores the section's full count. The collapsed check runs before the cache on
        // every call, so collapsing never needs a cached 0.
        this.visibleCountCache.put(sectionIndex, sectionItemCount);
        return sectionItemCount;
    }

    private int getCachedSectionCount() {
        if (cachedSectionCount >= 0) return cachedSectionCount;
        // The subclass is asked only once until the caches are cleared.
        cachedSectionCount = this.getSectionCount();
        return this.cachedSectionCount;
    }

    public abstract int getSectionItemCount(int sectionIndex);

    /**
     * Every item gets type 0 by default. An override must not return 7771, because
     * onCreateViewHolder and onBindViewHolder treat that type as a header.
     */
    public int getSectionItemViewType(int sectionIndex, int itemIndex) {
        return 0;
    }

    /**
     * Clears every position cache, then recomputes the total before notifying.
     */
    public void invalidateAll() {
        clearCaches();
        // Refills the cached total before notifying, so RecyclerView's own count queries hit the
        // cache.
        getItemCount();
        super.notifyDataSetChanged();
    }

    /**
     * Empties every position cache and marks both counts as not computed.
     */
    private void clearCaches() {
        this.sectionIndexCache.clear();
        this.positionCache.clear();
        this.visibleCountCache.clear();
        this.offsetCache.clear();
        cachedItemCount = -1;
        cachedSectionCount = -1;
    }

    /**
     * Rebinds the currently attached rows in place without any notify call, and leaves the row
     * count and caches as they are.
     */
    public void rebindVisibleItems() {
        if (recyclerView == null) return;

        for (int i = recyclerView.getChildCount() - 1; i > -1; i--) {
            View v = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // Rows without an adapter position, such as rows being removed, are skipped.
            if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                continue;
            }

            onBindViewHolder(holder, holder.getAdapterPosition());
        }
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract int getSectionCount();

    @Override
    public final int getItemCount() {
        // Example: sections of 3 and 0 items, not collapsible, give (3 + 1) + (0 + 1) = 5 rows. A
        // collapsed section still counts its header.
        if (cachedItemCount >= 0) return cachedItemCount;
        int count = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            count += getVisibleItemCount(i) + 1;
        }
        cachedItemCount = count;
        return cachedItemCount;
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers are checked first because getPositionInSection gives -1 for them.
        if (isHeaderPosition(position)) return 7771;
        int sectionIndex = getSectionIndex(position);
        int itemIndex = getPositionInSection(position);
        return getSectionItemViewType(sectionIndex, itemIndex);
    }

    /**
     * Resets the counts and the position caches, which the new section shifts.
     */
    public void notifySectionInserted(int sectionIndex) {
        clearCaches();
        getItemCount();
        // Computed after the caches are cleared, so the offset counts the sections before the new
        // one at their current sizes.
        int offset = getSectionOffset(sectionIndex);
        // Announces the header plus its shown items. Example: a section of 4 items at offset 10
        // inserts rows 10 to 14.
        notifyItemRangeInserted(offset, getVisibleItemCount(sectionIndex) + 1);
    }

    /**
     * Maps a section and item index to a row, where the + 1 skips the header. Example: offset 10
     * and item 2 give 13. The item index is not checked against the section's visible count.
     */
    public final int getAdapterPosition(int sectionIndex, int sectionPosition) {
        int offset = getSectionOffset(sectionIndex);
        return offset + 1 + sectionPosition;
    }

    /**
     * Adapter position of a section's header, from the rows shown (a section folded to its header
     * adds one), cached per section.
     */
    public final int getSectionOffset(int targetSection) {
        // Check cache
        Integer cached = offsetCache.get(targetSection);
        if (cached != null) return cached;
        int offset = 0;
        // Example: visible counts of 3 and 2 put section 2's header at (3 + 1) + (2 + 1) = 7.
        for (int i = 0; i < targetSection; i++) {
            offset += getVisibleItemCount(i) + 1;
        }
        offsetCache.put(targetSection, offset);
        return offset;
    }

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public GridSectionAdapter asSectionAdapter() {
        return this;
    }

    /**
     * Changing the flag neither clears the caches nor notifies, so row counts reflect it only
     * after invalidateAll.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isExpanded(int sectionIndex) {
        return expandedSections.contains(sectionIndex);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onHeaderClick(View headerView, int sectionIndex) {
        // Clicks are dropped while no listener is set.
        if (clickListener == null) return;
        clickListener.onHeaderClick(headerView, sectionIndex);
    }

    @Override
    public void onItemClick(View itemView, int sectionIndex, int itemIndex) {
        if (clickListener == null) return;
        clickListener.onItemClick(itemView, sectionIndex, itemIndex);
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onItemLongClick(View itemView, int sectionIndex, int itemIndex) {
        if (longClickListener == null) return;
        longClickListener.onItemLongClick(itemView, sectionIndex, itemIndex);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int sectionIndex = getSectionIndex(position);

        // Branches on the holder's view type, which comes from getItemViewType, rather than
        // checking the position again.
        if (holder.getItemViewType() == 7771) {

            // Storing the positions lets GridViewHolder click callbacks report the indices from
            // the latest bind. Other holder types are bound without them.
            if (holder instanceof GridViewHolder) {
                ((GridViewHolder) holder).sectionPosition = sectionIndex;
            }

            onBindHeaderViewHolder(holder, sectionIndex);
        } else {
            int itemIndex = getPositionInSection(position);

            if (holder instanceof GridViewHolder) {
                ((GridViewHolder) holder).sectionPosition = sectionIndex;
                ((GridViewHolder) holder).itemPosition = itemIndex;
            }

            onBindItemViewHolder(holder, sectionIndex, itemIndex);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 7771 goes to the header factory, and every other type, including the default 0, goes to
        // onCreateItemViewHolder.
        if (viewType == 7771) {
            return onCreateHeaderViewHolder(parent);
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Not cached: it walks the header offsets until it reaches or passes the position. Example:
     * counts of 3 and 2 put headers at 0 and 4. Position 2 returns false once the offset reaches
     * 4, and positions past the end also return false.
     */
    public final boolean isHeaderPosition(int position) {
        int offset = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            if (position == offset) return true;
            if (position < offset) return false;
            offset += 1 + getVisibleItemCount(i);
        }
        return false;
    }

    /**
     * For a header row the result is -1, since the header sits at sectionOffset. Example: with
     * counts 3 and 2, position 6 lies in section 1, which starts at 4, giving 6 - 4 - 1 = 1.
     * Positions beyond the last section return 0 without being cached.
     */
    public final int getPositionInSection(int adapterPosition) {
        Integer cached = positionCache.get(adapterPosition);
        if (cached != null) return cached;
        int sectionOffset = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            int visibleItemCount = getVisibleItemCount(i);
            int nextSectionOffset = sectionOffset + 1 + visibleItemCount;

            if (adapterPosition >= sectionOffset && adapterPosition < nextSectionOffset) {
                int result = adapterPosition - sectionOffset - 1;
                positionCache.put(adapterPosition, result);
                return result;
            }

            sectionOffset = nextSectionOffset;
        }
        return 0;
    }

    /**
     * Uses the same walk as getPositionInSection and returns the section whose range from its
     * offset up to the next offset holds the position. Position 6 in the example above gives 1,
     * and positions beyond the end give 0.
     */
    public final int getSectionIndex(int adapterPosition) {
        Integer cached = sectionIndexCache.get(adapterPosition);
        if (cached != null) return cached;
        int sectionOffset = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            int visibleItemCount = getVisibleItemCount(i);
            int nextSectionOffset = sectionOffset + 1 + visibleItemCount;

            if (adapterPosition >= sectionOffset && adapterPosition < nextSectionOffset) {
                sectionIndexCache.put(adapterPosition, i);
                return i;
            }

            sectionOffset = nextSectionOffset;
        }

        return 0;
    }

    public void toggleSection(int sectionIndex) {
        // Checking membership first keeps each index in expandedSections at most once when changes
        // go through this method.
        if (expandedSections.contains(sectionIndex)) {
            collapseSection(sectionIndex);
        } else {
            expandSection(sectionIndex);
        }
    }

    /**
     * Taking an Integer makes remove match the value instead of removing by list index.
     */
    public void collapseSection(Integer sectionIndex) {
        expandedSections.remove(sectionIndex);
        invalidateAll();
    }

    public void expandSection(Integer sectionIndex) {
        expandedSections.add(sectionIndex);
        invalidateAll();
    }

    /**
     * Reads only expandedSections and ignores the collapsible flag. getVisibleItemCount combines
     * the two.
     */
    public boolean isCollapsed(int sectionIndex) {
        return !expandedSections.contains(sectionIndex);
    }
}
