/*
 * Shows file categories in a three-column grid and, on tap, opens FileBrowserActivity with the
 * chosen CategoryItem. The adapter is created in onCreate, before the view exists, so
 * onViewCreated can attach it and then ask for storage permission. Categories are rebuilt from
 * CategoryItem.buildCategories on every onResume, but only while storage permission is held. A
 * fresh grant calls onResume again so the grid fills at once.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.sections.base.BaseFragment;
import com.evrarel.shareplus.sections.logs.adapter.CategoryAdapter;
import com.evrarel.shareplus.sections.logs.model.CategoryItem;
import com.evrarel.shareplus.widgets.recyclerview.GridSpacingItemDecoration;
import com.evrarel.shareplus.widgets.recyclerview.OnItemClickListener;

import java.util.ArrayList;

public class CategoryListFragment extends BaseFragment implements OnItemClickListener {

    protected CategoryAdapter adapter;

    private void refreshCategories() {
        // Guards a call made before onCreate has built the adapter.
        if (adapter == null) return;

        // The list is rebuilt from scratch on every call, so counts reflect storage as it is at
        // each resume.
        ArrayList<CategoryItem> items = CategoryItem.buildCategories(getContext());
        adapter.setItems(items);
    }

    private void setupRecyclerView() {
        RecyclerView rcvList = (RecyclerView) findView(R.id.rcvCategoryList);
        ImageHelper.attachScrollListener(rcvList);

        GridLayoutManager glm = new GridLayoutManager(getContext(), 3);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        rcvList.setLayoutManager(glm);

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(adapter.getMargin());
        rcvList.addItemDecoration(itemDecoration);
        rcvList.setAdapter(adapter);
    }

    @Override
    protected void checkStoragePermission() {
        // Adds nothing beyond the parent's check; onViewCreated calls it once the grid is in
        // place.
        super.checkStoragePermission();
    }

    @Override
    public void onItemClick(View view, int position) {
        CategoryItem item = adapter.getItem(position);
        Intent it = new Intent(getContext(), FileBrowserActivity.class);
        // The CategoryItem goes into the intent as an extra, so FileBrowserActivity receives the
        // category tapped at this position.
        it.putExtra("EXTRA_CATEGORY_ITEM", item);
        startActivity(it);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // Calling onResume directly reuses its permission check and refresh, so the grid fills
        // without waiting for the next real resume.
        onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CategoryAdapter(getContext());
        adapter.setOnItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain rcvCategoryList, which setupRecyclerView looks up.
        return inflater.inflate(R.layout.fragment_receive_files, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasStoragePermission()) {
            refreshCategories();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        checkStoragePermission();
    }
}
