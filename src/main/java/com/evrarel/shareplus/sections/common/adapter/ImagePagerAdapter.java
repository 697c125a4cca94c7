/*
 * Supplies a ViewPager with one ZoomImageView per FileInfo, each showing the file's URI. Views
 * removed by destroyItem go into a queue, and instantiateItem reuses the oldest queued view before
 * creating a new one. Image taps from the views come to this adapter and are forwarded to the
 * listener set by setImageClickListener, if there is one.
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.view.ImageClickListener;
import com.evrarel.shareplus.sections.common.view.ZoomImageView;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImagePagerAdapter extends PagerAdapter implements ImageClickListener {

    private ArrayList<FileInfo> items;
    private LinkedList<ZoomImageView> recycledViews;
    public ImageClickListener imageClickListener;
    private ViewPager pager;

    public ImagePagerAdapter(ViewPager pager, ArrayList<FileInfo> items) {
        this.items = items;
        recycledViews = new LinkedList<>();
        this.pager = pager;
    }

    public void clearRecycled() {
        if (this.recycledViews.size() > 0)
            this.recycledViews.clear();
    }

    @Nullable
    public ZoomImageView pollRecycledView() {
        if (recycledViews.size() == 0)
            return null;

        return recycledViews.pollFirst();
    }

    @Override
    public void onImageClick(ImageView view) {
        if (imageClickListener == null)
            return;

        imageClickListener.onImageClick(view);
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ZoomImageView view = (ZoomImageView) object;

        container.removeView(view);

        // Queued at the back while instantiateItem takes from the front, so views are reused
        // oldest first.
        recycledViews.addLast(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileInfo item = items.get(position);

        ZoomImageView view = pollRecycledView();
        // The pager and click listener are set only on newly created views; a recycled view gets
        // just a new URI.
        if (view == null) {
            view = new ZoomImageView(container.getContext());

            view.setViewPager(pager);
            view.setOnImageClickListener(this);
        }

        view.setImageUri(item.getUri());

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, since instantiateItem returns it.
        return view == object;
    }
}
