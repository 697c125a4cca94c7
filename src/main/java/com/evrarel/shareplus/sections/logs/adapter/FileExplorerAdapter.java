/*
 * Lists the entries of one folder as a flat list, loading FileInfo objects for currentPath through
 * FileScanner. Select mode shows check buttons and toggles entries in selectedFiles, and each
 * change reports the new count to the optional ExplorerSelectionListener. FileExplorerItemHolder
 * reads the selectable and selectMode fields directly and calls toggleSelection and the click
 * hooks inherited from ClickableAdapter.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class FileExplorerAdapter extends ClickableAdapter {
	/**
	 * Starts empty and is only filled through setPath, so reload before setPath lists whatever
	 * FileScanner returns for "".
	 */
	protected String currentPath = "";
	protected boolean selectMode = false;
	/**
	 * When false, the item holder ignores long presses and treats every tap as a plain item click.
	 */
	protected boolean selectable = true;
	protected ArrayList files = new ArrayList();
	protected ArrayList selectedFiles = new ArrayList();
	protected ExplorerSelectionListener explorerListener;

	/**
	 * Rescans the same folder and clears the selection, since the old FileInfo objects are
	 * replaced; the listener then receives 0.
	 */
	public void reload() {
		selectedFiles.clear();
		files = FileScanner.listFileInfos(currentPath);
		notifyDataSetChanged();
		if(explorerListener != null) {
			explorerListener.onSelectionCountChanged(selectedFiles.size());
		}
	}

	/**
	 * Switching folders rescans but leaves selectedFiles as it is and sends no count to the
	 * listener.
	 */
	public void setPath(String path) {
		currentPath = path;
		files = FileScanner.listFileInfos(currentPath);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	/**
	 * Leaving select mode clears the selection through selectAll(false), which refreshes and
	 * reports 0; entering it only refreshes so the check buttons show.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		if(!selectMode) {
			selectAll(false);
		} else {
			notifyDataSetChanged();
		}
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelectionListener(ExplorerSelectionListener listener) {
		this.explorerListener = listener;
	}

	/**
	 * Package-private so the item holder can call it; it updates the pressed button directly
	 * rather than refreshing the list.
	 */
	final void toggleSelection(View checkButton, int position) {
		FileInfo info = (FileInfo) files.get(position);
		boolean isSelected = selectedFiles.contains(info);
		if(isSelected) {
			selectedFiles.remove(info);
		} else {
			selectedFiles.add(info);
		}
		checkButton.setSelected(!isSelected);
		if(explorerListener == null)return;
		explorerListener.onSelectionCountChanged(selectedFiles.size());
	}

	/**
	 * The contains check keeps an already selected entry from being added twice, so the count
	 * after selecting all equals the number of listed entries.
	 */
	public void selectAll(boolean isSelectAll) {
		if(isSelectAll) {
			for(int i = 0; i < files.size(); i++) {
				FileInfo info = (FileInfo)files.get(i);
				if(!selectedFiles.contains(info)) {
					selectedFiles.add(info);
				}
			}
		} else {
			selectedFiles.clear();
		}

		notifyDataSetChanged();
		if(explorerListener == null)return;
		explorerListener.onSelectionCountChanged(selectedFiles.size());
	}

	/**
	 * The live list is returned, so changes made through it skip the listener and the redraw.
	 */
	public ArrayList getSelectionList() {
		return selectedFiles;
	}

	/**
	 * A new list with the same FileInfo references, unaffected by later selection changes.
	 */
	public ArrayList getSelectedFiles() {
		ArrayList results = new ArrayList();
		results.addAll(selectedFiles);
		return results;
	}

	public ArrayList getFiles() {
		return files;
	}

	public FileInfo getFile(int position) {
		return (FileInfo) files.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_explorer_item, null);
		return new FileExplorerItemHolder(this, v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		FileExplorerItemHolder h = (FileExplorerItemHolder) holder;
		FileInfo info = (FileInfo) files.get(position);
		FileUtils.loadIcon(info, h.thumbnail);
		h.nameView.setText(info.name);

		// folders show no size
		if(info.type == FileInfo.TYPE_DIR) {
			h.sizeView.setVisibility(View.GONE);
		} else {
			h.sizeView.setVisibility(View.VISIBLE);
			h.sizeView.setText(info.getSizeText());
		}

		// INVISIBLE keeps the button's space, so the name column stays in place whether or not
		// select mode is on.
		if(selectMode) {
			h.checkButton.setVisibility(View.VISIBLE);
			h.checkButton.setSelected(selectedFiles.contains(info));
		} else {
			h.checkButton.setVisibility(View.INVISIBLE);
		}
	}
}
