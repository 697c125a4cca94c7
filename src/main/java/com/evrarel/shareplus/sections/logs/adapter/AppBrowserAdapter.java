/*
 * Shows the files found under AppConfig.apkDir as a date-sectioned grid, reusing all grouping,
 * selection and header logic from BrowserAdapter. Each row is an AppItemHolder that shows a name,
 * a size text and a thumbnail loaded by ThumbnailLoader. The shared selectMode and selectedFiles
 * fields decide how the check button is drawn on every bind.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.store.loader.ThumbnailLoader;

import java.util.ArrayList;

public class AppBrowserAdapter extends BrowserAdapter {

	@Override
	protected ArrayList loadGroups() {
		return FileScanner.scanFolders(AppConfig.apkDir);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_browser_child, null);
		return new AppItemHolder(this, v);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition, int itemPosition) {
		AppItemHolder h = (AppItemHolder)holder;
		DateGroup group = (DateGroup) groups.get(sectionPosition);
		FileInfo info = group.files.get(itemPosition);
		h.nameView.setText(info.name);
		h.sizeView.setText(info.getSizeText());

		// The view's tag records which file path its icon was last loaded for, so rebinding the
		// same file skips a reload, while a recycled view showing a different file starts a new
		// load and stores the new tag.
		if(!info.path.equals(h.itemView.getTag())) {
			ThumbnailLoader.getInstance().loadImage(info.path, h.icon);
			h.itemView.setTag(info.path);
		}

		if(selectMode) {
			h.checkButton.setVisibility(View.VISIBLE);
			h.checkButton.setSelected(selectedFiles.contains(info));
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
			// when select mode is toggled.
			h.checkButton.setVisibility(View.INVISIBLE);
		}
	}
}
