/*
 * Feeds a grid of files to a RecyclerView, choosing one of four cell layouts by file type and
 * drawing each check mark from a selection list shared with the caller. setItems stores the full
 * list and copies it into the visible list, and filter narrows the visible list by name; every
 * bind reads the visible list. Taps reach toggleSelection through FileItemHolder or are handled in
 * FolderItemHolder. Both add to or remove from the shared list, with a cap of 30, and report the
 * change to the OnFilePickChangeListener.
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.listener.OnFilePickChangeListener;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class FileListAdapter extends ClickableAdapter {

    /**
     * Owned by the caller and changed in place here and in FolderItemHolder; contains and remove
     * follow FileInfo.equals.
     */
    protected ArrayList<FileInfo> selected;
    protected ArrayList<FileInfo> allItems;
    /**
     * The list actually shown: the positions used by getItem, the bind methods and the holders
     * index this list, not allItems.
     */
    protected ArrayList<FileInfo> items;
    protected int itemWidth;
    protected int itemMargin;

    protected OnFilePickChangeListener listener;

    public FileListAdapter(Context context, ArrayList<FileInfo> selectedFiles) {
        this.selected = selectedFiles;

        this.allItems = new ArrayList<>();
        this.items = new ArrayList<>();

        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_tin);
        // Three columns and four margins: a 1080 px screen with a 12 px margin gives (1080 - 48) /
        // 3 = 344 px, and integer division drops any remainder.
        itemWidth = (ScreenUtils.getScreenWidth() - itemMargin * 4) / 3;
    }

    public ArrayList<FileInfo> getItems() {
        return items;
    }

    public FileInfo getItem(int position) {
        return items.get(position);
    }

    public int getItemMargin() {
        return itemMargin;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Folders get view type 3 and a folder holder; onBindViewHolder relies on this mapping
     * to cast the holder correctly.
     */
    @Override
    public int getItemViewType(int position) {
        FileInfo fileInfo = items.get(position);

        // images use the image layout, videos the video layout, folders the folder layout
        if (fileInfo.type == FileInfo.TYPE_IMAGE) {
            return 0;
        } else if (fileInfo.type == FileInfo.TYPE_VIDEO) {
            return 1;
        } else if (fileInfo.type == FileInfo.TYPE_DIR) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        if (itemType == 0) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_image, null);
            return new FileItemHolder(this, item, itemType);
        } else if (itemType == 1) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_video, null);
            return new FileItemHolder(this, item, itemType);
        } else if(itemType == 3) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_folder, null);
            return new FolderItemHolder(this, item);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_comm, null);
            return new FileItemHolder(this, item, itemType);
        }
    }

    public void setItems(ArrayList<FileInfo> sourceItems) {
        // allItems keeps the caller's list itself, while items receives a copy of its entries.
        this.allItems = sourceItems;

        this.items.clear();
        this.items.addAll(sourceItems);
        notifyDataSetChanged();
    }

    /**
     * Redraws the check marks from the shared selection list.
     */
    public void clearSelection() {
        notifyDataSetChanged();
    }

    /**
     * With 30 files already selected, a tap on an unselected file returns before anything changes,
     * so the list, the button and the listener are all left alone. Otherwise the button and the
     * listener both get the new state: true for an added file, false for a removed one.
     */
    protected void toggleSelection(View checkButton, int position) {
        FileInfo info = items.get(position);
        boolean checked;

        checked = this.selected.contains(info);
        if (checked) {
            this.selected.remove(info);
        } else if (this.selected.size() < 30) {
            this.selected.add(info);
        } else {
            // at most 30 files can be selected
            return;
        }

        checkButton.setSelected(!checked);

        if (this.listener != null)
            this.listener.onFilePickChanged(!checked, info);
    }

    protected void bindFileHolder(FileItemHolder holder, int position) {
        FileInfo info = items.get(position);
        boolean checked = this.selected.contains(info);
        holder.checkButton.setSelected(checked);

        holder.fileSize.setText(info.getSizeText());

        // The image's tag records the path its icon was loaded for. Rebinding the same file skips
        // FileUtils.loadIcon, while a recycled holder that showed another path reloads.
        if (!TextUtils.isEmpty(info.path) && !info.path.equals(holder.fileImage.getTag())) {
            FileUtils.loadIcon(info, holder.fileImage);

            holder.fileImage.setTag(info.path);
        }

        // The image layout shows no name, so image cells stop after size and icon.
        if(info.type == FileInfo.TYPE_IMAGE) {
            return;
        }
        holder.fileName.setText(info.name);
    }

    protected void bindFolderHolder(FolderItemHolder holder, int position) {
        FileInfo info = items.get(position);
        boolean checked = this.selected.contains(info);
        holder.checkButton.setSelected(checked);

        if (!TextUtils.isEmpty(info.path) && !info.path.equals(holder.fileImage.getTag())) {
            FileUtils.loadIcon(info, holder.fileImage);

            holder.fileImage.setTag(info.path);
        }

        holder.fileName.setText(info.name);
    }

    public void setListener(OnFilePickChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The casts hold because onCreateViewHolder builds a FolderItemHolder only for type 3 and
        // a FileItemHolder for every other type.
        if(getItemViewType(position) == 3) {
            bindFolderHolder((FolderItemHolder) holder, position);
        } else {
            bindFileHolder((FileItemHolder) holder, position);
        }
    }

    public void filter(String name) {
        // Returns early only when the name is empty and the visible list is as long as the full
        // one. Otherwise items is replaced by a new list from FileUtils.filterByName, so a list
        // obtained earlier from getItems is no longer the one shown.
        if(TextUtils.isEmpty(name) && items.size() == allItems.size()) {
            return;
        }

        this.items = FileUtils.filterByName(allItems, name);
        notifyDataSetChanged();
    }
}
