/*
 * Browses a directory tree that starts from a path given in the intent. A horizontal breadcrumb
 * list (FolderPathAdapter) sits above the file list (FileExplorerAdapter). Entering a folder saves
 * the current scroll position under the current path, pushes the folder onto the breadcrumb and
 * navigates into it. Back pops one breadcrumb entry or, when there is none to pop, finishes the
 * activity. Views are built only after storage permission is granted. Selection, delete, share and
 * send run through an action mode, whose menu is kept current by onSelectionCountChanged.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.adapter.FolderPathAdapter;
import com.evrarel.shareplus.sections.logs.adapter.ExplorerSelectionListener;
import com.evrarel.shareplus.sections.logs.adapter.FileExplorerAdapter;
import com.evrarel.shareplus.sections.xfe.controller.SenderActivity;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.recyclerview.DividerItemDecoration;
import com.evrarel.shareplus.widgets.recyclerview.OnItemClickListener;
import com.evrarel.shareplus.widgets.recyclerview.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FileExplorerActivity extends BaseActivity implements OnItemClickListener, ActionMode.Callback, OnItemLongClickListener, ExplorerSelectionListener {
    /**
     * The starting directory, replaced by the EXTRA_DIR_PATH extra in readIntent.
     */
    private String dirPath = "";
    /**
     * When false, the adapter is made non-selectable and the edit menu item is hidden.
     */
    private boolean hasEdit = true;

    protected View emptyView;
    FileExplorerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FolderPathAdapter pathAdapter;
    /**
     * Maps a path to the first visible position saved when the user entered a subfolder from it,
     * so returning to that path restores the scroll. Values are read back as Integer.
     */
    private HashMap scrollPositions;

    private ActionMode actionMode;

    private void deleteFiles(ArrayList<FileInfo> list) {
        new FileExplorerDeleteTask(this, list)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The adapter switches path first and the menu is invalidated so the empty view and edit item
     * reflect the new listing. If a saved position exists, it is applied with offset 0, which puts
     * that row at the top. Paths without a saved entry keep the adapter's default position.
     */
    private void navigateTo(String path) {
        adapter.setPath(path);
        invalidateOptionsMenu();
        Integer position = (Integer) scrollPositions.get(path);
        if (position == null) return;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void readIntent() {
        dirPath = getIntent().getStringExtra("EXTRA_DIR_PATH");
        // Editing defaults to true when the extra is missing.
        hasEdit = getIntent().getBooleanExtra("EXTRA_HAS_EDIT", true);
        scrollPositions = new HashMap();
    }

    private void setupViews() {
        emptyView = findViewById(R.id.vgEmptyView);
        pathAdapter = new FolderPathAdapter(dirPath);
        // Tapping breadcrumb position p keeps the first p + 1 entries and navigates to the path
        // that remains. For example, position 0 keeps only the first entry.
        pathAdapter.setOnItemClickListener((v, position) -> {
            pathAdapter.truncate(position + 1);
            navigateTo(pathAdapter.getCurrentPath());
        });
        RecyclerView rcvPathList = findViewById(R.id.rcvPathList);
        LinearLayoutManager rcvPathManager = new LinearLayoutManager(this);
        rcvPathManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvPathList.setLayoutManager(rcvPathManager);
        rcvPathList.setAdapter(pathAdapter);


        AppImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> onBackPressed());

        RecyclerView rcvList = findViewById(R.id.rcvFileList);
        // A view cache size of zero keeps no detached off-screen rows, so every row is rebound
        // when it returns.
        rcvList.setItemViewCacheSize(0);

        ImageHelper.attachScrollListener(rcvList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LinearLayoutManager.VERTICAL);
        itemDecoration.setStartOffset(R.dimen.item_divider_left_std);

        adapter = new FileExplorerAdapter();
        // Selectability and the listeners are set before setPath, so the first listing already
        // follows the hasEdit setting.
        adapter.setSelectable(hasEdit);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setSelectionListener(this);
        rcvList.setLayoutManager(layoutManager);
        rcvList.addItemDecoration(itemDecoration);
        rcvList.setAdapter(adapter);

        // The starting directory is loaded last, after the adapter, layout manager and listeners
        // are all in place.
        adapter.setPath(dirPath);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onSelectionCountChanged(int count) {
        if (actionMode == null) return;

        final MenuItem actionDelete = actionMode.getMenu().findItem(R.id.action_delete);
        final MenuItem actionShare = actionMode.getMenu().findItem(R.id.action_share);
        final MenuItem actionSend = actionMode.getMenu().findItem(R.id.action_send);
        boolean enabled = count > 0;
        actionDelete.setEnabled(enabled);
        actionShare.setEnabled(enabled);
        actionSend.setEnabled(enabled);
        actionMode.setTitle(String.valueOf(count));
    }

    @Override
    public void onItemClick(View view, int position) {
        FileInfo file = adapter.getFile(position);
        if (file.type == FileInfo.TYPE_DIR) {
            // Before descending, the first visible position is stored under the current path so
            // navigateTo can restore it when the user comes back.
            scrollPositions.put(pathAdapter.getCurrentPath(), layoutManager.findFirstVisibleItemPosition());
            pathAdapter.push(file);
            navigateTo(file.path);

        } else if (file.type == FileInfo.TYPE_IMAGE) {
            // The gallery gets only the images of the current listing that still exist. The start
            // index is where the tapped file sits in that filtered list.
            ArrayList<FileInfo> list = FileUtils.filterExistingImages(adapter.getFiles());
            ActivityLauncher.openImageGallery(this, list, list.indexOf(file));
        } else {
            ActivityLauncher.openFileByType(this, file);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        startActionMode(FileExplorerActivity.this);
        adapter.setSelectMode(true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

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
            deleteFiles(adapter.getSelectedFiles());

            actionMode.finish();
            invalidateOptionsMenu();

        } else if (id == R.id.action_send) {
            Intent intent = new Intent(this, SenderActivity.class);
            intent.putParcelableArrayListExtra("EXTRA_FILE_LIST", adapter.getSelectionList());
            startActivity(intent);

        } else if (id == R.id.action_share) {
            // Unlike the category browser, sharing here always goes through shareAllFiles,
            // whatever the file types.
            ActivityLauncher.shareAllFiles(this, adapter.getSelectionList());
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // If peek finds nothing to pop, or there is no list yet because storage permission is
        // still pending, back finishes the activity. Otherwise the last breadcrumb entry is removed
        // and the list moves to the path that remains, restoring its saved scroll if any.
        FileInfo last = pathAdapter == null ? null : pathAdapter.peek();
        if (last == null) {
            finish();
            return;
        }

        pathAdapter.removeItem(last);
        navigateTo(pathAdapter.getCurrentPath());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_explorer);
        readIntent();
        setupToolbar();
        // setupViews runs only from onStoragePermissionGranted, so adapter and pathAdapter stay
        // null until the permission is granted.
        checkStoragePermission();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_mode_file_browser, menu);
        actionMode = mode;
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
        actionMode = null;
        adapter.setSelectMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            startActionMode(this);
            adapter.setSelectMode(true);

        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before storage permission is granted there is no list yet.
        if (adapter == null) return true;
        MenuItem editItem = menu.findItem(R.id.action_edit);
        boolean hasItem = adapter.getItemCount() > 0;

        // 当文件列表为空时，显示“没有文件”占位符
        emptyView.setVisibility(hasItem ? View.GONE : View.VISIBLE);

        // Without edit rights the item is hidden whatever the count. With edit rights it is shown,
        // and enabled only when the listing has items.
        if (hasEdit) {
            editItem.setVisible(true);
            editItem.setEnabled(hasItem);
        } else {
            editItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        setupViews();
    }
}
