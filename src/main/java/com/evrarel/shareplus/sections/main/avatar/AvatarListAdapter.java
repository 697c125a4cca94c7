/*
 * Shows the avatar ids as a RecyclerView list: each row loads the image at the URL built from its
 * id and is marked selected when its id equals the single selected id. The list is read once, when
 * the adapter is built. setSelectedItem moves the mark and redraws every row, and each holder
 * reports clicks to the adapter itself as its item-click listener.
 */
package com.evrarel.shareplus.sections.main.avatar;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.widgets.recyclerview.ClickableAdapter;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

import java.util.ArrayList;

/**
 * Grid of the avatar ids from UserInfoHelper.getAvatarList; the selected one is marked.
 */
public class AvatarListAdapter extends ClickableAdapter {

    /**
     * A raw list, so getItem casts each entry to String.
     */
    private final ArrayList avatars = UserInfoHelper.getAvatarList();
    private String selectedItem;

    public String getItem(int position) {
        return (String) avatars.get(position);
    }

    /**
     * Returns false when the avatar is already the selected one.
     */
    public boolean setSelectedItem(String avatar) {
        // Null or the current selection changes nothing and triggers no redraw.
        if (avatar == null || avatar.equals(selectedItem)) return false;

        selectedItem = avatar;
        // Rebinds every row, so the old selection loses its mark as well as the new one gaining
        // it.
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AvatarViewHolder vh = (AvatarViewHolder) holder;
        String avatar = getItem(position);
        ImageHelper.displayPlainImage(UserInfoHelper.buildAvatarUrl(avatar), vh.avatarView);
        // The item view's selected state is what marks the chosen avatar.
        vh.itemView.setSelected(avatar.equals(selectedItem));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_avatar_list_item, parent, false);
        AvatarViewHolder holder = new AvatarViewHolder(view);
        // Clicks go to this adapter, which ClickableAdapter handles.
        holder.setOnItemClickListener(this);
        return holder;
    }

    static class AvatarViewHolder extends ListItemViewHolder {
        final ImageView avatarView;

        AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.rivAvatar);
        }
    }
}
