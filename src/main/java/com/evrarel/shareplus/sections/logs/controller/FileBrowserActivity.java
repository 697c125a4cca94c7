/*
 * Lists the files of one category passed in through the intent and lets the user open, select,
 * delete, share or send them. onCreate reads the CategoryItem, sets up the toolbar and requests
 * storage permission. The RecyclerView and its category-specific BrowserAdapter are built only
 * when onStoragePermissionGranted runs. A long press or the edit menu item starts an action mode
 * and turns on the adapter's select mode. The adapter then reports selection counts back through
 * onSelectionCountChanged, which updates the action mode's menu and title. Ending the action mode
 * clears actionMode and leaves select mode.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.store.model.DateGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.logs.adapter.AppBrowserAdapter;
import com.evrarel.shareplus.sections.logs.adapter.AudioBrowserAdapter;
import com.evrarel.shareplus.sections.logs.adapter.BrowserAdapter;
import com.evrarel.shareplus.sections.logs.adapter.FileBrowserAdapter;
import com.evrarel.shareplus.sections.logs.adapter.ImageBrowserAdapter;
import com.evrarel.shareplus.sections.logs.adapter.SelectionListener;
import com.evrarel.shareplus.sections.logs.adapter.VideoBrowserAdapter;
import com.evrarel.shareplus.sections.logs.model.CategoryItem;
import com.evrarel.shareplus.sections.xfe.controller.SenderActivity;
import com.evrarel.shareplus.widgets.grid.DividerItemDecoration;
import com.evrarel.shareplus.widgets.grid.GridSpacingItemDecoration;
import com.evrarel.shareplus.widgets.grid.ItemClickListener;
import com.evrarel.shareplus.widgets.grid.ItemLongClickListener;

import java.util.ArrayList;

public class FileBrowserActivity extends BaseActivity implements ItemClickListener, ActionMode.Callback, SelectionListener, ItemLongClickListener {
    /**
     * Read from the intent in onCreate. Its type chooses the adapter and the share route, and its
     * label becomes the toolbar title.
     */
    protected CategoryItem categoryItem;
    protected View emptyView;
    protected ActionMode actionMode;

    /**
     * Assigned only through bindAdapter, which runs inside setupRecyclerView after storage
     * permission has been granted.
     */
    protected BrowserAdapter adapter;

    /**
     * The shared thread-pool executor lets several delete tasks run in parallel instead of waiting
     * behind other AsyncTasks on the default serial executor.
     */
    private void deleteFiles(ArrayList<FileInfo> list) {
        new FileBrowserDeleteTask(this, list)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registers this activity for click, long-click and selection callbacks on the new adapter. It
     * then invalidates the options menu so onPrepareOptionsMenu recomputes the edit item and the
     * empty view for that adapter.
     */
    private void bindAdapter(BrowserAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setClickListener(this);
        this.adapter.setLongClickListener(this);
        this.adapter.setSelectionListener(this);
        invalidateOptionsMenu();
    }

    private void readCategory() {
        // setupToolbar and setupRecyclerView read fields of categoryItem, so the intent must carry
        // this extra.
        categoryItem = getIntent().getParcelableExtra("EXTRA_CATEGORY_ITEM");
    }

    private void setupRecyclerView() {
        RecyclerView rcvList = findViewById(R.id.rcvFileList);
        ImageHelper.attachScrollListener(rcvList);
        // A view cache size of zero keeps no detached off-screen views, so every row that scrolls
        // back into range is rebound by the adapter.
        rcvList.setItemViewCacheSize(0);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // One divider decoration is built up front and shared by the list branches; the type 3
        // branch widens its inset before adding it.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LinearLayoutManager.VERTICAL);
        itemDecoration.setInsetResource(R.dimen.item_divider_left_std);
        // The type selects the adapter: 0 AppBrowserAdapter, 1 ImageBrowserAdapter in a grid, 2
        // AudioBrowserAdapter, 3 VideoBrowserAdapter, 4 FileBrowserAdapter. Any other value leaves
        // the list without an adapter and never calls bindAdapter.
        if (categoryItem.type == 0) {
            rcvList.setLayoutManager(layoutManager);
            rcvList.addItemDecoration(itemDecoration);
            AppBrowserAdapter browserAdapter = new AppBrowserAdapter();
            rcvList.setAdapter(browserAdapter);
            bindAdapter(browserAdapter);
        } else if (categoryItem.type == 1) {
            // The image branch uses a four-column grid instead of the shared list manager, and
            // skips the divider. Item spacing comes from the adapter's thumbnail margin instead.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            rcvList.setLayoutManager(gridLayoutManager);
            ImageBrowserAdapter browserAdapter = new ImageBrowserAdapter(gridLayoutManager, this);
            rcvList.addItemDecoration(new GridSpacingItemDecoration(browserAdapter.getThumbnailMargin()));
            rcvList.setAdapter(browserAdapter);
            bindAdapter(browserAdapter);
        } else if (categoryItem.type == 3) {
            rcvList.setLayoutManager(layoutManager);
            // This replaces the standard inset set above, and it must happen before the decoration
            // is added.
            itemDecoration.setInsetResource(R.dimen.item_divider_left_big);
            rcvList.addItemDecoration(itemDecoration);
            VideoBrowserAdapter browserAdapter = new VideoBrowserAdapter();
            rcvList.setAdapter(browserAdapter);
            bindAdapter(browserAdapter);
        } else if (categoryItem.type == 2) {
            rcvList.setLayoutManager(layoutManager);
            rcvList.addItemDecoration(itemDecoration);
            AudioBrowserAdapter browserAdapter = new AudioBrowserAdapter();
            rcvList.setAdapter(browserAdapter);
            bindAdapter(browserAdapter);
        } else if (categoryItem.type == 4) {
            rcvList.setLayoutManager(layoutManager);
            rcvList.addItemDecoration(itemDecoration);
            FileBrowserAdapter browserAdapter = new FileBrowserAdapter();
            rcvList.setAdapter(browserAdapter);
            bindAdapter(browserAdapter);
        }

    }

    private void findEmptyView() {
        emptyView = findViewById(R.id.vgEmptyView);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(categoryItem.label);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Files come from getSelectionList. Types 1, 3 and 2 use their own share helpers, and every
     * other type, including 0 and 4, falls back to shareAllFiles.
     */
    private void shareSelected() {
        ArrayList<FileInfo> files = adapter.getSelectionList();
        if (categoryItem.type == 1) {
            ActivityLauncher.shareImages(this, files);
        } else if (categoryItem.type == 3) {
            ActivityLauncher.shareVideos(this, files);
        } else if (categoryItem.type == 2) {
            ActivityLauncher.shareAudios(this, files);
        } else {
            ActivityLauncher.shareAllFiles(this, files);
        }
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Outside an action mode there is no menu to update, so the count is ignored.
        if (actionMode == null) return;

        final MenuItem actionDelete = actionMode.getMenu().findItem(R.id.action_delete);
        final MenuItem actionShare = actionMode.getMenu().findItem(R.id.action_share);
        final MenuItem actionSend = actionMode.getMenu().findItem(R.id.action_send);
        // Example: a count of 0 disables delete, share and send and sets the title to "0"; a count
        // of 3 enables all three and sets the title to "3".
        boolean enabled = count > 0;
        actionDelete.setEnabled(enabled);
        actionShare.setEnabled(enabled);
        actionSend.setEnabled(enabled);
        actionMode.setTitle(String.valueOf(count));
    }

    @Override
    public void onHeaderClick(View view, int sectionPosition) {

    }

    @Override
    public void onItemClick(View view, int sectionPosition, int dataPosition) {
        // The launched screen receives the tapped file together with every item of the group that
        // holds it.
        DateGroup group = adapter.getGroup(sectionPosition);
        ActivityLauncher.openFileForEdit(this, adapter.getFile(sectionPosition, dataPosition), group.files);
    }

    @Override
    public void onItemLongClick(View view, int sectionPosition, int dataPosition) {
        // startActionMode makes the framework call onCreateActionMode, which stores actionMode
        // before select mode is switched on.
        startActionMode(FileBrowserActivity.this);
        adapter.setSelectMode(true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        // The checked state is flipped each tap. If the item was checked, everything is deselected
        // and the title returns to select all. Otherwise everything is selected and the title
        // changes to the invert text. So the first tap selects all and the second clears all.
        if (id == R.id.action_select) {
            boolean checked = item.isChecked();
            item.setChecked(!checked);
            if (checked) {
                item.setTitle(R.string.select_all);
                adapter.selectAll(false);
            } else {
                item.setTitle(R.string.menu_text_select_invert);
                adapter.selectAll(true);
            }

        } else if (id == R.id.action_delete) {
            // The selected files are collected before the mode is finished, because finish leads
            // to onDestroyActionMode, which turns select mode off. Invalidating the menu
            // afterwards refreshes the edit item and the empty view.
            deleteFiles(adapter.getSelectedFiles());

            actionMode.finish();
            invalidateOptionsMenu();

        } else if (id == R.id.action_send) {
            Intent intent = new Intent(this, SenderActivity.class);
            // The selection goes to SenderActivity under EXTRA_FILE_LIST; the action mode stays
            // open.
            intent.putParcelableArrayListExtra("EXTRA_FILE_LIST", adapter.getSelectionList());
            startActivity(intent);

        } else if (id == R.id.action_share) {
            shareSelected();
        }
        return true;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_browser);
        readCategory();
        setupToolbar();
        findEmptyView();
        // The RecyclerView is set up only in onStoragePermissionGranted, so adapter stays null
        // until the permission is granted.
        checkStoragePermission();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_mode_file_browser, menu);
        actionMode = mode;
        // The title starts at "0" and is replaced by onSelectionCountChanged as the selection
        // changes.
        actionMode.setTitle("0");

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_browser, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference makes onSelectionCountChanged ignore any counts that arrive after
        // the mode ends.
        actionMode = null;
        adapter.setSelectMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            startActionMode(FileBrowserActivity.this);
            adapter.setSelectMode(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // On API 21 and later, preparing the mode recolors the status bar. Translucency is cleared
        // and system bar background drawing is turned on, which setStatusBarColor needs in order
        // to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before storage permission is granted there is no list yet.
        if (adapter == null) return true;
        MenuItem editItem = menu.findItem(R.id.action_edit);

        // The edit item is enabled only when the adapter has items, and the empty placeholder's
        // visibility follows the same flag.
        boolean hasItem = adapter.getItemCount() > 0;
        editItem.setEnabled(hasItem);

        // 当文件列表为空时，显示“没有文件”占位符
        emptyView.setVisibility(hasItem ? View.GONE : View.VISIBLE);

        return true;
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // Builds the list only now; bindAdapter inside it invalidates the menu so the edit item
        // and empty view match the new adapter.
        setupRecyclerView();
    }

}
