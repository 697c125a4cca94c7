/*
 * Runs a pager over two prebuilt pages: a scan view and a three-column list of the same hotspots.
 * pageMode is both the mode and the page count, so only the scan page exists until setWifiList
 * receives more than seven entries. Then the list page is added and swiping is allowed. Selections
 * from either page go to one OnHotspotClickListener, and the scan view's more action jumps to the
 * list page.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.sections.xfe.view.HotspotScanView;
import com.evrarel.shareplus.widgets.recyclerview.GridSpacingItemDecoration;
import com.evrarel.shareplus.widgets.viewpager.DynamicViewPager;

import java.util.ArrayList;

public class WifiPagerAdapter extends PagerAdapter {

    protected int pageMode = 1;
    protected ArrayList pages;
    protected HotspotScanView scanView;
    protected DynamicViewPager pager;
    protected RecyclerView wifiListView;
    protected WifiListAdapter wifiAdapter;
    protected OnHotspotClickListener hotspotListener;

    public WifiPagerAdapter(ViewPager pager) {
        // Because of this cast, the given pager must be a DynamicViewPager.
        this.pager = (DynamicViewPager) pager;

        // Keeps pages up to two positions from the current one alive, which covers both pages.
        pager.setOffscreenPageLimit(2);
        Context context = pager.getContext();
        initPages(context);

    }

    /**
     * Both page views are inflated once and reused. instantiateItem only attaches the stored view
     * for a position, and destroyItem leaves it alone.
     */
    private void initPages(Context context) {
        pages = new ArrayList();

        View pageView = View.inflate(context, R.layout.layout_wifi_scan, null);
        scanView = (HotspotScanView) pageView.findViewById(R.id.vgHotspotScan);
        scanView.setOnHotspotClickListener(wifi -> {
            // Selections made before a listener is set are ignored.
            if (hotspotListener == null) return;
            hotspotListener.onHotspotSelected(wifi);
        });
        scanView.setOnMoreHotSportClickListener(() -> {
            showListPage();
        });
        pages.add(pageView);

        pageView = View.inflate(context, R.layout.layout_wifi_list, null);
        wifiListView = (RecyclerView) pageView.findViewById(R.id.rcvWifiList);
        ImageHelper.attachScrollListener(wifiListView);

        wifiAdapter = new WifiListAdapter(context);
        wifiAdapter.setOnItemClickListener((v, position) -> {
            if (hotspotListener == null) return;

            hotspotListener.onHotspotSelected(wifiAdapter.getItem(position));
        });
        int columnCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        wifiListView.setHasFixedSize(true);
        wifiListView.setLayoutManager(layoutManager);
        wifiListView.addItemDecoration(new GridSpacingItemDecoration(wifiAdapter.getItemMargin()));
        wifiListView.setAdapter(wifiAdapter);
        pages.add(pageView);

    }

    public void enablePaging() {
        // Returns early when paging is already on. Otherwise it raises the page count to 2 and
        // lifts the scroll block.
        if (pageMode == 2) return;

        pageMode = 2;
        pager.setNoScroll(false);
        notifyDataSetChanged();
    }

    /**
     * Drops back to the scan page only and blocks swiping. It also moves the pager to page 0, so
     * the pager is not left on the removed list page.
     */
    public void disablePaging() {
        if (pageMode == 1) return;

        pageMode = 1;
        pager.setNoScroll(true);
        notifyDataSetChanged();
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        }
    }

    public void setHotspotListener(OnHotspotClickListener hotspotListener) {
        this.hotspotListener = hotspotListener;
    }

    @Override
    public int getCount() {
        return this.pageMode;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void setWifiList(ArrayList list) {
        scanView.setWifiList(list);
        wifiAdapter.setItems(list);

        // For example, 8 hotspots give two pages, while 7 or fewer leave only the scan page. Both
        // views always receive the full list.
        if (list.size() > 7) {
            enablePaging();
        } else {
            disablePaging();
        }
    }

    public void showListPage() {
        pager.setCurrentItem(1);
    }

}
