/*
 * Base for the grid browsers that show files grouped by date, one header per DateGroup followed by
 * its files. Subclasses supply loadGroups and item binding, while this class owns the groups list,
 * the select-mode flag and the selectedFiles list that every bind reads. Item holders call
 * onChildClick and onChildLongClick, which either open the item through GridSectionAdapter's click
 * hooks or toggle its selection. Each change to the selection reports the new count to the
 * optional SelectionListener.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.DateFormatter;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public abstract class BrowserAdapter extends GridSectionAdapter {
	/**
	 * Raw list whose elements are cast to DateGroup everywhere; section positions index into it
	 * directly.
	 */
	protected ArrayList groups;
	protected boolean selectMode = false;
	/**
	 * Holds FileInfo objects; membership is tested with contains, so it depends on FileInfo
	 * equality.
	 */
	protected ArrayList selectedFiles = new ArrayList();

	protected SelectionListener listener;

	/**
	 * Runs from the constructor, before a subclass's own fields are initialised, so
	 * implementations should read only static data such as AppConfig paths.
	 */
	protected abstract ArrayList loadGroups();

	public BrowserAdapter() {
		groups = loadGroups();
	}

	public BrowserAdapter(GridLayoutManager manager) {
		super(manager);
		groups = loadGroups();
	}

	/**
	 * Starts over after the files on disk may have changed: the old selection refers to FileInfo
	 * objects that are being replaced, so it is cleared, and the listener is told the count is now
	 * 0.
	 */
	public void reload() {
		selectedFiles.clear();
		groups = loadGroups();
		invalidateAll();
		if(listener != null) {
			listener.onSelectionCountChanged(selectedFiles.size());
		}
	}

	/**
	 * Turning select mode off clears the selection through selectAll(false), which also rebinds
	 * and reports 0; turning it on only rebinds so the check buttons appear.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		if(!selectMode) {
			selectAll(false);
		} else {
			rebindVisibleItems();
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}


	/**
	 * Flips one file in or out of selectedFiles and updates the pressed button right away instead
	 * of rebinding the row.
	 */
	private void toggleSelection(View checkButton, int sectionPosition, int itemPosition) {
		FileInfo info = getFile(sectionPosition, itemPosition);
		boolean isSelected = selectedFiles.contains(info);
		if(isSelected) {
			selectedFiles.remove(info);
		} else {
			selectedFiles.add(info);
		}
		checkButton.setSelected(!isSelected);
		if(listener == null)return;
		listener.onSelectionCountChanged(selectedFiles.size());
	}

	protected void onChildClick(View clickView, View checkButton, int sectionPosition, int itemPosition) {
		if(!selectMode) {
			onItemClick(clickView, sectionPosition, itemPosition);
		} else {
			toggleSelection(checkButton, sectionPosition, itemPosition);
		}
	}

	/**
	 * Ignored while already in select mode; otherwise the long-press hook runs first and the
	 * pressed file becomes the first selected one.
	 */
	protected void onChildLongClick(View clickView, View checkButton, int sectionPosition, int itemPosition) {
		if(selectMode)return;
		onItemLongClick(clickView, sectionPosition, itemPosition);
		toggleSelection(checkButton, sectionPosition, itemPosition);
	}

	/**
	 * Selecting all walks every group and skips files already present, so 2 groups of 3 files with
	 * 1 already selected end at 6 entries, not 7.
	 */
	public void selectAll(boolean isSelectAll) {
		if(isSelectAll) {
			for(int i = 0; i < groups.size(); i++) {
				DateGroup group = (DateGroup)groups.get(i);
				for(int m = 0; m < group.files.size(); m++) {
					FileInfo info = group.files.get(m);
					if(!selectedFiles.contains(info)) {
						selectedFiles.add(info);
					}
				}
			}
		} else {
			selectedFiles.clear();
		}

		rebindVisibleItems();
		if(listener == null)return;
		listener.onSelectionCountChanged(selectedFiles.size());
	}

	/**
	 * Returns the live list, so callers that change it bypass the listener and the check buttons.
	 */
	public ArrayList getSelectionList() {
		return selectedFiles;
	}

	/**
	 * Returns a new list holding the same FileInfo references, so later selection changes do not
	 * affect it.
	 */
	public ArrayList getSelectedFiles() {
		ArrayList results = new ArrayList();
		results.addAll(selectedFiles);
		return results;
	}

	public FileInfo getFile(int sectionPosition, int itemPosition) {
		DateGroup group = (DateGroup) groups.get(sectionPosition);
		return group.files.get(itemPosition);
	}

	@Override
	public int getSectionItemCount(int sectionPosition) {
		return ((DateGroup)groups.get(sectionPosition)).files.size();
	}

	public DateGroup getGroup(int position) {
		return (DateGroup)groups.get(position);
	}

	@Override
	public int getSectionCount() {
		return groups.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_browser_group, null);
		return new SectionTitleHolder(this, v);
	}

	/**
	 * The header shows the formatted group date followed by the file count, for example a group of
	 * 3 files reads as the date text plus " (3)".
	 */
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
		SectionTitleHolder h = (SectionTitleHolder) holder;
		DateGroup group = (DateGroup)groups.get(sectionPosition);
		String headStr = DateFormatter.formatDate(group.date);
		String text = headStr + " (" + group.files.size() + ")";
		h.timeView.setText(text);
	}
}
