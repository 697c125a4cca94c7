/*
 * Shows the transfer log messages of one session in a three-column grid. The user can delete
 * single messages or clear the whole session. The session comes from the intent; onCreate builds
 * the grid and adapter and then starts LoadGroupLogsTask to fill them. Deleting the last message,
 * or confirming the clear dialog, removes the session from the database, sets RESULT_CANCELED and
 * finishes.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.logs.adapter.UserXfeLogsAdapter;
import com.evrarel.shareplus.sections.logs.adapter.OnUserMoreClickListener;
import com.evrarel.shareplus.sections.logs.dialog.DeleteLogsDialog;
import com.evrarel.shareplus.widgets.dialog.ConfirmDialogFragment;
import com.evrarel.shareplus.widgets.grid.GridSpacingItemDecoration;

public class GroupXfeLogsActivity extends BaseActivity implements OnUserMoreClickListener {

    /**
     * Read from the intent. Its sessionId keys every database deletion, and its othName fills the
     * toolbar title.
     */
    XfeSession session;

    UserXfeLogsAdapter adapter;

    private void loadLogs() {
        new LoadGroupLogsTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * The permission check starts here, but onCreate goes on to build the grid and load logs
     * without waiting for the permission callback.
     */
    private void readIntent() {
        session = getIntent().getParcelableExtra("EXTRA_XFE_SESSION");
        checkStoragePermission();
    }

    private void setupRecyclerView() {
        RecyclerView rvList = findViewById(R.id.rcvLogsList);
        ImageHelper.attachScrollListener(rvList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        rvList.setLayoutManager(gridLayoutManager);
        adapter = new UserXfeLogsAdapter(gridLayoutManager, this);
        adapter.setListener(this);
        // Grid spacing is taken from the adapter's margin, so it matches the cell sizing the
        // adapter uses.
        rvList.addItemDecoration(new GridSpacingItemDecoration(adapter.getMargin()));
        rvList.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(String.format(getString(R.string.group_main_title), session.othName));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onMoreClick(int groupPosition) {
        XfeMessage message = adapter.getGroup(groupPosition);
        // The dialog's file option is enabled only when the message is not owned by the current
        // user. Either choice deletes the message row and its group. Only a true deleteFile also
        // removes the message's files in the background.
        DeleteLogsDialog.showDialog(getSupportFragmentManager(), message.getDescription(this), !message.isOwner(UserInfoHelper.getCurrentUserId()))
                .setOnDeleteListener(deleteFile -> {
                    MessageDao.deleteMessage(message.messageId);
                    adapter.removeGroup(groupPosition);
                    // When the last group is removed, the session row is deleted as well and the
                    // activity finishes. For example, with one group left, choosing the logs-only
                    // option deletes both rows and keeps the files.
                    if (adapter.getSectionCount() == 0) {
                        SessionDao.deleteSession(session.sessionId);
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    invalidateOptionsMenu();
                    if (!deleteFile) return;

                    // finish does not stop this lambda, so file deletion still starts after the
                    // session was closed when deleteFile is true.
                    FileUtils.deleteInBackground(getActivity(), message.fileList);
                });
    }

    @Override
    protected void onAlertDialogConfirmed(ConfirmDialogFragment dialogFragment) {
        // All messages of the session are deleted before the session row itself.
        MessageDao.deleteMessagesBySession(session.sessionId);
        SessionDao.deleteSession(session.sessionId);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_xfe_logs);
        readIntent();
        setupToolbar();
        setupRecyclerView();
        loadLogs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_xfe_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Selecting the item only opens the alert; the actual deletion happens in
        // onAlertDialogConfirmed.
        if (id == R.id.action_clear) {
            // 需要先弹出确认框
            showAlertDialog(getString(R.string.xfe_logger_clear_tips));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem clearItem = menu.findItem(R.id.action_clear);

        // The null check covers a menu prepared before the adapter exists; the clear item is shown
        // only when there are items.
        if (adapter != null) {
            boolean hasItem = adapter.getItemCount() > 0;
            clearItem.setVisible(hasItem);
        }

        return true;
    }

}
