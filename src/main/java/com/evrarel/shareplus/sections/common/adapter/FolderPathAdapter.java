/*
 * Keeps a stack of opened folders and shows one list entry per level, oldest first. push adds a
 * level, truncate cuts back to a given depth and removeItem drops one entry; each is followed by a
 * full refresh. getCurrentPath gives the top entry's path, or rootPath when the stack is empty.
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;

import java.util.ArrayList;

public class FolderPathAdapter extends ClickableAdapter {

    protected String rootPath = "";

    protected ArrayList<FileInfo> pathStack;

    public FolderPathAdapter(String rootPath) {
        this.pathStack = new ArrayList<>();

        this.rootPath = rootPath;
    }

    public void push(FileInfo info) {
        this.pathStack.add(info);

        notifyDataSetChanged();
    }

    @Nullable
    public FileInfo peek() {
        if (this.pathStack.size() == 0)
            return null;

        return this.pathStack.get(this.pathStack.size() - 1);
    }

    @NonNull
    public String getCurrentPath() {
        if (this.pathStack.size() == 0)
            return this.rootPath;

        return this.pathStack.get(this.pathStack.size() - 1).path;
    }

    /**
     * Keeps entries 0 to maxSize - 1, so truncate(1) on [A, B, C] leaves [A]. A maxSize above the
     * stack size or below zero makes subList throw IndexOutOfBoundsException.
     */
    public void truncate(int maxSize) {
        ArrayList<FileInfo> newPathStack = new ArrayList<>();
        // subList is a view backed by pathStack, so its entries are copied out before pathStack is
        // cleared; clearing first would empty the source of the copy.
        newPathStack.addAll(this.pathStack.subList(0, maxSize));
        this.pathStack.clear();
        this.pathStack.addAll(newPathStack);

        notifyDataSetChanged();
    }

    public void removeItem(FileInfo item) {
        // Removes the first equal entry; an absent item leaves the stack unchanged but still
        // triggers a refresh.
        this.pathStack.remove(item);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pathStack.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        FolderPathHolder pathHolder = (FolderPathHolder) holder;
        FileInfo info = this.pathStack.get(position);
        pathHolder.pathName.setText(info.name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_folder_path_list_item, null);
        return new FolderPathHolder(this, item);
    }
}
