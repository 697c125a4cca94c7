/*
 * Feeds a sectioned grid of files to a RecyclerView, where each FileGroup becomes a header
 * followed by its files. Item cells pick an image, video or generic layout by file type. Each cell
 * draws its check mark from a selection list shared with the caller, which GridFileHolder changes
 * on tap. Headers show the group title and a count, with a suffix and picture chosen by mediaType.
 * The arrow and divider follow the section's expanded state. setGroups replaces the groups and
 * calls invalidateAll to redraw.
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.listener.OnFilePickChangeListener;
import com.evrarel.shareplus.widgets.grid.GridSectionAdapter;

import java.util.ArrayList;

public class GroupedFileAdapter extends GridSectionAdapter {

    /**
     * Owned by the caller and changed in place by GridFileHolder; contains and remove follow
     * FileInfo.equals.
     */
    protected ArrayList<FileInfo> selectedFiles;
    protected ArrayList<FileGroup> sourceItems;
    protected ArrayList<FileGroup> groups;
    protected int itemWidth;
    protected int itemMargin;

    protected OnFilePickChangeListener listener;
    /**
     * Read only while a header is bound, so a setMediaType call shows on headers bound after it.
     */
    protected int mediaType;

    public GroupedFileAdapter(GridLayoutManager layoutManager, Context context, ArrayList<FileInfo> selectedFiles) {
        super(layoutManager);

        this.selectedFiles = selectedFiles;

        sourceItems = new ArrayList<>();
        groups = new ArrayList<>();

        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_tin);
        // The same three-column width as FileListAdapter: a 1080 px screen with a 12 px margin
        // gives (1080 - 48) / 3 = 344 px.
        itemWidth = (ScreenUtils.getScreenWidth() - itemMargin * 4) / 3;

        setCollapsible(true);
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public void setGroups(ArrayList<FileGroup> sourceItems) {
        // sourceItems keeps the caller's list itself, while groups gets a copy of its entries
        // before invalidateAll redraws.
        this.sourceItems = sourceItems;

        this.groups.clear();
        this.groups.addAll(sourceItems);
        invalidateAll();
    }


    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).files.size();
    }

    @Override
    public int getSectionItemViewType(int section, int position) {
        FileGroup group = groups.get(section);
        FileInfo fileInfo = group.files.get(position);

        // images use the image layout, videos the video layout
        if (fileInfo.type == FileInfo.TYPE_IMAGE) {
            return 0;
        } else if (fileInfo.type == FileInfo.TYPE_VIDEO) {
            return 1;
        } else {
            // Files of any other type share the generic layout.
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_group, null);
        return new GroupHeaderHolder(this, header);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Every item type gets a GridFileHolder and only the inflated layout differs, so
        // onBindItemViewHolder can always cast to it.
        if (itemType == 0) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_image, null);
            return new GridFileHolder(this, item);
        } else if (itemType == 1) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_video, null);
            return new GridFileHolder(this, item);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_picker_list_comm, null);
            return new GridFileHolder(this, item);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        GroupHeaderHolder groupHolder = (GroupHeaderHolder) holder;
        FileGroup group = groups.get(section);

        Context context = groupHolder.itemView.getContext();
        String countText;
        String forType = "";

        // media type 0 is images, 1 videos, 3 audio
        if (mediaType == 0) {
            forType = context.getString(R.string.file_picker_image_suffix);
            groupHolder.groupPic.setImageResource(R.drawable.pic_image_group);
        } else if (mediaType == 1) {
            forType = context.getString(R.string.file_picker_video_suffix);
            groupHolder.groupPic.setImageResource(R.drawable.pic_video_group);
        } else if (mediaType == 3) {
            forType = context.getString(R.string.file_picker_audio_suffix);
            groupHolder.groupPic.setImageResource(R.drawable.pic_music_group);
        }
        // For example, 12 files with mediaType 1 read "12 " followed by the video suffix. A
        // mediaType other than 0, 1 or 3 leaves the suffix empty and sets no picture.
        countText = group.files.size() + " " + forType;
        groupHolder.detail.setText(countText);

        groupHolder.title.setText(group.title);

        // An expanded section shows the downward arrow and hides its divider while keeping its
        // space, so the header height stays the same.
        if (isExpanded(section)) {
            groupHolder.arrow.setImageResource(R.drawable.icon_arrow_bottom);
            groupHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            groupHolder.arrow.setImageResource(R.drawable.icon_arrow_right);
            groupHolder.divider.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Indexes groups, the list filled by setGroups; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public FileGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        GridFileHolder fileHolder = (GridFileHolder) holder;
        FileGroup group = groups.get(section);
        FileInfo info = group.files.get(position);
        boolean checked;

        checked = selectedFiles.contains(info);
        // Set on every bind so a recycled cell shows this file's state and not the previous
        // file's.
        fileHolder.checkButton.setSelected(checked);

        // The tag records the path the icon was loaded for, so rebinding the same file skips
        // FileUtils.loadIcon.
        if (!TextUtils.isEmpty(info.path) && !info.path.equals(fileHolder.fileImage.getTag())) {
            FileUtils.loadIcon(info, fileHolder.fileImage);

            fileHolder.fileImage.setTag(info.path);
        }

        fileHolder.fileSize.setText(info.getSizeText());

        // Image items use the image layout, which gets no file name.
        if(info.type == FileInfo.TYPE_IMAGE) {
            return;
        }
        fileHolder.fileName.setText(info.name);
    }

    public void setListener(OnFilePickChangeListener listener) {
        this.listener = listener;
    }
}
