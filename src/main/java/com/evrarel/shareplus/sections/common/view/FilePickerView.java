/*
 * Hosts one page of a file picker. It shows a grid of files and, depending on pageType, either a
 * folder browser with a breadcrumb path or an alternative grouped grid. setup must be called once
 * before the other methods, because it builds the views, adapters and layout managers they use and
 * then starts an async load. Page type 4 browses folders from the storage root, with the stack of
 * opened folders kept in pathAdapter. Type 2 shows only the flat list, and other types switch
 * between grouped and flat lists by the grouping setting and the search text. Pick changes from
 * both adapters are forwarded to one outer listener.
 */
package com.evrarel.shareplus.sections.common.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.StorageConfig;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileGroup;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.common.adapter.FileListAdapter;
import com.evrarel.shareplus.sections.common.adapter.FolderPathAdapter;
import com.evrarel.shareplus.sections.common.adapter.GroupedFileAdapter;
import com.evrarel.shareplus.sections.common.listener.OnFilePickChangeListener;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GroupSpacingItemDecoration;
import com.evrarel.shareplus.widgets.grid.ItemClickListener;
import com.evrarel.shareplus.widgets.grid.ItemLongClickListener;
import com.evrarel.shareplus.widgets.recyclerview.GridSpacingItemDecoration;
import com.evrarel.shareplus.widgets.recyclerview.OnItemClickListener;
import com.evrarel.shareplus.widgets.recyclerview.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：文件选择视图
 */
public class FilePickerView extends FrameLayout implements OnItemClickListener, OnFilePickChangeListener, OnItemLongClickListener, ItemLongClickListener, ItemClickListener {

    protected Context context;
    protected View emptyView;
    /**
     * The same list object is passed to both adapters in setup.
     */
    protected ArrayList pickedFiles;
    /**
     * Drives almost every branch here: 4 browses folders, 2 shows only the flat list, and 0 makes
     * a long press open an image gallery. Set only through setup.
     */
    protected int pageType;
    /**
     * Null on page type 4, where no grouped list is built; refresh checks for this.
     */
    protected GroupedFileAdapter groupAdapter;
    protected OnFilePickChangeListener pickChangeListener;
    protected ProgressBar progressBar;
    /**
     * Also null on page type 4; onSearch and updateVisibility return early for that type before
     * touching it.
     */
    protected RecyclerView groupList;
    protected RecyclerView fileList;
    protected GridLayoutManager gridLayoutManager;
    protected FileListAdapter fileAdapter;
    /**
     * Maps a folder path to the first visible grid position at the moment that folder was left.
     */
    protected HashMap scrollPositions;


    /**
     * Only built for page type 4.
     */
    protected FolderPathAdapter pathAdapter;

    public FilePickerView(Context context) {
        this(context, null);
    }

    public FilePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scrollPositions = new HashMap();
    }

    /**
     * Lists the folder off the main thread on the shared thread pool; the task is given this view
     * along with the path.
     */
    private void loadFiles(String path) {
        PathLoadTask task = new PathLoadTask(this, path);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadData() {
        FileLoadTask task = new FileLoadTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick(View v, int position) {
        FileInfo fileInfo = fileAdapter.getItem(position);
        // a folder: remember the scroll position and open it
        if (fileInfo.type == FileInfo.TYPE_DIR) {
            // The position must be stored under the current path before push makes the new folder
            // current.
            scrollPositions.put(pathAdapter.getCurrentPath(), gridLayoutManager.findFirstVisibleItemPosition());
            pathAdapter.push(fileInfo);
            loadFiles(fileInfo.path);
        }
    }

    @Override
    public void onItemClick(View v, int section, int position) {

    }

    @Override
    public void onFilePickChanged(boolean isPicked, FileInfo fileInfo) {
        // With no outer listener, pick changes are dropped.
        if (pickChangeListener == null) {
            return;
        }
        pickChangeListener.onFilePickChanged(isPicked, fileInfo);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        ArrayList files = fileAdapter.getItems();
        FileInfo fileInfo = fileAdapter.getItem(position);
        // Type 0 opens the gallery over the whole current list at the pressed position. Type 4
        // opens the gallery only for images, over the list returned by filterExistingImages. There
        // the index is found again with indexOf, because that list can differ from the adapter's.
        // Example: pressing position 2 when the item at 0 is filtered out gives index 1.
        // Everything else opens the file by its type.
        if (pageType == 0) {
            ActivityLauncher.openImageGallery(context, files, position);
        } else if (pageType == 4) {
            if (fileInfo.type == FileInfo.TYPE_IMAGE) {
                ArrayList images = FileUtils.filterExistingImages(files);
                int index = images.indexOf(fileInfo);
                ActivityLauncher.openImageGallery(context, images, index);
            } else {
                ActivityLauncher.openFileByType(context, fileInfo);
            }
        } else {
            ActivityLauncher.openFileByType(context, fileInfo);
        }
    }

    @Override
    public void onItemLongClick(View v, int section, int position) {
        // section picks the group, and position indexes into that group's own files.
        FileGroup fileGroup = groupAdapter.getGroup(section);
        FileInfo fileInfo = fileGroup.files.get(position);
        if (pageType == 0) {
            ActivityLauncher.openImageGallery(context, fileGroup.files, position);
        } else {
            ActivityLauncher.openFileByType(context, fileInfo);
        }
    }

    /**
     * Only page type 4 goes back: it pops the top folder and reloads the one now on top. It
     * returns false when there is nothing to pop, so the back key is not consumed.
     */
    protected boolean handleBack() {
        if (pageType != 4) {
            return false;
        }

        FileInfo fileInfo = pathAdapter.peek();
        if (fileInfo == null) {
            return false;
        }

        // Removing first makes getCurrentPath return the parent folder for the reload.
        pathAdapter.removeItem(fileInfo);
        reloadCurrentPath();
        return true;
    }

    private void reloadCurrentPath() {
        loadFiles(pathAdapter.getCurrentPath());
    }

    @Override
    public void onHeaderClick(View v, int section) {
        groupAdapter.toggleSection(section);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Other keys are left to the input method and normal dispatch.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
        if (dispatcherState == null) {
            return false;
        }

        // The first down of a back press starts tracking and is consumed, so the matching up can
        // be recognised below.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            dispatcherState.startTracking(event, this);
            return true;
        }

        // Only an up that was tracked and not cancelled runs handleBack, so one full press goes
        // back one folder at most.
        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && dispatcherState.isTracking(event)) {
            return handleBack();
        }

        return super.dispatchKeyEventPreIme(event);
    }


    /**
     * fileAdapter exists only after setup, so this must not be called earlier.
     */
    public void refresh() {
        fileAdapter.clearSelection();
        if (groupAdapter != null) {
            groupAdapter.rebindVisibleItems();
        }
    }

    /**
     * The flat list is always filtered. The views are switched only when grouping is on and the
     * page has a grouped list: empty text shows the grouped list, and any text shows the flat one,
     * which is the only list given the filter.
     */
    public void onSearch(String text) {
        fileAdapter.filter(text);
        if (pageType == 4 || pageType == 2) {
            return;
        }

        if (!AppConfig.isGroupingEnabled(getContext())) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            fileList.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
        } else {
            groupList.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
        }
    }

    public void updateVisibility() {
        if (pageType == 4 || pageType == 2) {
            return;
        }
        // Same choice setup makes, applied again, followed by clearing the selection through
        // refresh.
        if (AppConfig.isGroupingEnabled(getContext())) {
            fileList.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
        } else {
            groupList.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    public void setOnFilePickChangeListener(OnFilePickChangeListener listener) {
        this.pickChangeListener = listener;
    }

    /**
     * Call once: each call adds another content view and progress bar instead of replacing them.
     */
    public void setup(int pageType, ArrayList pickedFiles) {
        this.pageType = pageType;
        this.pickedFiles = pickedFiles;

        if (this.pageType == 4) {
            View contentView = View.inflate(getContext(), R.layout.layout_file_picker_page_file, null);

            fileList = (RecyclerView) contentView.findViewById(R.id.rcvFileList);
            // No off-screen item views are cached, so every item scrolled back into sight is
            // rebound by the adapter.
            fileList.setItemViewCacheSize(0);
            emptyView = contentView.findViewById(R.id.vgEmptyView);

            AppImageButton btnPathBack = (AppImageButton) contentView.findViewById(R.id.btnPathBack);
            // The button ignores handleBack's result; at the root nothing happens.
            btnPathBack.setOnClickListener(v -> handleBack());

            // The path stack starts at the storage root. Tapping a crumb at position p calls
            // truncate(p + 1), then reloads whatever is current. Example: tapping index 1 of root,
            // A, B asks to keep root and A.
            pathAdapter = new FolderPathAdapter(StorageConfig.rootPath);
            pathAdapter.setOnItemClickListener((v, position) -> {
                pathAdapter.truncate(position + 1);
                reloadCurrentPath();
            });

            RecyclerView pathList = (RecyclerView) contentView.findViewById(R.id.rcvPathList);
            pathList.setItemViewCacheSize(0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            pathList.setHasFixedSize(true);
            pathList.setLayoutManager(linearLayoutManager);
            pathList.setAdapter(pathAdapter);

            addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            View contentView = View.inflate(getContext(), R.layout.layout_file_picker_page_comm, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            fileList = (RecyclerView) contentView.findViewById(R.id.rcvFileList);
            fileList.setItemViewCacheSize(0);
            groupList = (RecyclerView) contentView.findViewById(R.id.rcvGroupList);
            groupList.setItemViewCacheSize(0);
            emptyView = contentView.findViewById(R.id.vgEmptyView);

            addView(contentView, params);

            // The grouped list uses a vertical grid with three columns.
            GridLayoutManager groupLayoutManager = new GridLayoutManager(getContext(), 3);
            groupLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            groupList.setLayoutManager(groupLayoutManager);
            groupList.setHasFixedSize(true);
            ImageHelper.attachScrollListener(groupList);

            groupAdapter = new GroupedFileAdapter(groupLayoutManager, getContext(), pickedFiles);
            groupAdapter.setListener(this);
            groupAdapter.setLongClickListener(this);
            groupAdapter.setClickListener(this);
            groupAdapter.setMediaType(pageType);

            groupList.addItemDecoration(new GroupSpacingItemDecoration(groupAdapter.getItemMargin()));
            groupList.setAdapter(groupAdapter);
        }

        // Added after the content view, so it draws on top of the lists, centred.
        progressBar = new ProgressBar(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(progressBar, params);

        // The flat list is always a vertical three-column grid, on every page type.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileList.setLayoutManager(gridLayoutManager);
        fileList.setHasFixedSize(true);
        ImageHelper.attachScrollListener(fileList);

        fileAdapter = new FileListAdapter(getContext(), pickedFiles);
        fileAdapter.setListener(this);
        fileAdapter.setOnItemLongClickListener(this);
        fileAdapter.setOnItemClickListener(this);
        fileList.addItemDecoration(new GridSpacingItemDecoration(fileAdapter.getItemMargin()));
        fileList.setAdapter(fileAdapter);

        // Type 4 has no grouped list to hide. Type 2 hides it, and other types choose a list by
        // the grouping setting before loading.
        if (pageType == 4) {
            loadData();
        } else if (pageType == 2) {
            groupList.setVisibility(View.GONE);
            loadData();
        } else {
            if (AppConfig.isGroupingEnabled(getContext())) {
                fileList.setVisibility(View.GONE);
                groupList.setVisibility(View.VISIBLE);
            } else {
                groupList.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
            }

            loadData();
        }


    }
}
