/*
 * Lists the files under AppConfig.audioDir as a date-sectioned grid on top of BrowserAdapter. Each
 * AudioItemHolder shows the file name and size. Every row gets the same bundled audio icon rather
 * than a per-file image. The select-mode check button follows the adapter's shared selection
 * state.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.util.ArrayList;

public class AudioBrowserAdapter extends BrowserAdapter {

	@Override
	protected ArrayList loadGroups() {
		return FileScanner.scanFolders(AppConfig.audioDir);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_browser_child, null);
		return new AudioItemHolder(this, v);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition, int itemPosition) {
		AudioItemHolder h = (AudioItemHolder)holder;

		DateGroup group = (DateGroup) groups.get(sectionPosition);
		FileInfo info = group.files.get(itemPosition);
		h.nameView.setText(info.name);
		h.sizeView.setText(info.getSizeText());

		// The tag holds the URI of the file the view last showed, so the fixed icon is only
		// displayed again when a recycled view switches to a different file.
		if(!info.getUri().equals(h.thumbnail.getTag())) {
			ImageHelper.displayLowMemoryImage("assets://icon/icon_file_audio.png", h.thumbnail);
			h.thumbnail.setTag(info.getUri());
		}

		if(selectMode) {
			h.checkButton.setVisibility(View.VISIBLE);
			h.checkButton.setSelected(selectedFiles.contains(info));
		} else {
			// Hidden but still laid out, so the row's width does not shift between modes.
			h.checkButton.setVisibility(View.INVISIBLE);
		}
	}
}
