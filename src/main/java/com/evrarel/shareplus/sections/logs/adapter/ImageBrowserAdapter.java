/*
 * Shows the images under AppConfig.imageDir as a date-sectioned grid of square thumbnails, built
 * on BrowserAdapter's grouping and selection state. The constructor works out one thumbnail side
 * length from the screen width, and each ImageItemHolder applies it to its image view. Binding
 * loads a low-memory version of each image and shows or hides the check button according to the
 * shared select mode.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.ScreenUtils;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

public class ImageBrowserAdapter extends BrowserAdapter {
	protected int thumbnailMargin;
	protected int thumbnailSize;

	/**
	 * Passes the GridLayoutManager up to GridSectionAdapter; BrowserAdapter then loads the groups
	 * before the thumbnail fields below are set.
	 */
	public ImageBrowserAdapter(GridLayoutManager layoutManager, Context context) {
		super(layoutManager);

		thumbnailMargin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_sth);
		// four thumbnails per row, separated by five margins
		int sw = ScreenUtils.getScreenWidth();
		int w = sw - (thumbnailMargin * 5);
		// For example, a 1080 px screen with a 10 px margin leaves 1080 - 50 = 1030 px, so each
		// thumbnail is 1030 / 4 = 257 px, and integer division drops the remaining 2 px.
		thumbnailSize = w / 4;
	}

	public int getThumbnailMargin() {
		return thumbnailMargin;
	}

	@Override
	protected ArrayList loadGroups() {
		return FileScanner.scanFolders(AppConfig.imageDir);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_browser_child, null);
		return new ImageItemHolder(this, v);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition, int itemPosition) {
		ImageItemHolder h = (ImageItemHolder)holder;

		DateGroup group = (DateGroup) groups.get(sectionPosition);
		FileInfo info = group.files.get(itemPosition);
		// The tag holds the URI last loaded into this view, so only a recycled view that now shows
		// a different image starts a new load.
		if(!info.getUri().equals(h.thumbnail.getTag())) {
			ImageHelper.displayLowMemoryImage(info.getUri(), h.thumbnail);
			h.thumbnail.setTag(info.getUri());
		}

		if(selectMode) {
			h.checkButton.setVisibility(View.VISIBLE);
			h.checkButton.setSelected(selectedFiles.contains(info));
			// Logs the selection state of each bound item while select mode is on.
			Logger.log("onBindChildViewHolder", "isSelected:" + selectedFiles.contains(info));
		} else {
			h.checkButton.setVisibility(View.INVISIBLE);
		}
	}
}
