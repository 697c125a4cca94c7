/*
 * Shows the transfer log of one session passed in the launching intent, lists its messages in a
 * three-column grid, and lets the user delete a single message or the whole session. onCreate must
 * run its steps in order. The session is read first because the toolbar and LoadP2pLogsTask both
 * read it. The adapter is built before loadLogs because the task's onPostExecute writes straight
 * into it. Any deletion that removes the session finishes with RESULT_CANCELED, which
 * SessionListFragment takes as its cue to reload the session list.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.logs.adapter.OnMoreClickListener;
import com.evrarel.shareplus.sections.logs.adapter.XfeLogsAdapter;
import com.evrarel.shareplus.sections.logs.dialog.DeleteLogsDialog;
import com.evrarel.shareplus.widgets.dialog.ConfirmDialogFragment;
import com.evrarel.shareplus.widgets.grid.GridSpacingItemDecoration;

public class P2pXfeLogsActivity extends BaseActivity implements OnMoreClickListener {

    /**
     * Taken from the "EXTRA_XFE_SESSION" extra and then read by the toolbar, the load task and
     * both delete paths; it is package-private so LoadP2pLogsTask can reach it.
     */
    XfeSession session;
    /**
     * Null until setupRecyclerView runs, which is why onPrepareOptionsMenu checks it before use;
     * LoadP2pLogsTask fills it.
     */
    XfeLogsAdapter adapter;

    private void loadLogs() {
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new LoadP2pLogsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void readSessionFromIntent() {
        Intent it = getIntent();
        session = it.getParcelableExtra("EXTRA_XFE_SESSION");
        // Runs right after the session is read, so the permission check happens before the toolbar
        // and list are built.
        checkStoragePermission();
    }

    private void setupRecyclerView() {
        RecyclerView rcvList = (RecyclerView) findViewById(R.id.rcvLogsList);
        ImageHelper.attachScrollListener(rcvList);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The adapter gets the same layout manager the RecyclerView uses, and its margin then
        // sizes the grid spacing below.
        adapter = new XfeLogsAdapter(gridLayoutManager, this);
        adapter.setListener(this);

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(adapter.getMargin());
        rcvList.addItemDecoration(itemDecoration);
        rcvList.setAdapter(adapter);
        rcvList.setLayoutManager(gridLayoutManager);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView rivUserAvatar = (ImageView) findViewById(R.id.rivUserAvatar);
        TextView txvUserName = (TextView) findViewById(R.id.txvUserName);

        // The avatar and name come from the session's other party, so a missing session extra
        // fails here before anything else is shown.
        String othAvatarUrl = UserInfoHelper.buildAvatarUrl(session.othAvatar);
        ImageHelper.displayPlainImage(othAvatarUrl, rivUserAvatar);
        txvUserName.setText(session.othName);
    }

    @Override
    public void onMoreClick(int position) {
        // The message is fetched before removeGroup shifts the positions, and the delete lambda
        // keeps this instance for its database id and file list.
        XfeMessage message = adapter.getGroup(position);
        // The third argument is true when the message was not sent by the current user.
        DeleteLogsDialog
                .showDialog(getSupportFragmentManager(), message.getDescription(this), !message.isOwner(UserInfoHelper.getCurrentUserId()))
                .setOnDeleteListener(isDeleteAll -> {
                    // The database record is deleted before the row, so the section count checked
                    // next reflects the removal.
                    MessageDao.deleteMessage(message.messageId);
                    adapter.removeGroup(position);
                    // The last log of this session is gone, so the session itself is removed
                    if (adapter.getSectionCount() == 0) {
                        SessionDao.deleteSession(session.sessionId);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    // Re-runs onPrepareOptionsMenu, so the clear action hides once the list is
                    // empty.
                    invalidateOptionsMenu();
                    // Only the delete-all choice also removes the message's files from storage, in
                    // the background; otherwise only the record and its row go.
                    if (isDeleteAll) {
                        FileUtils.deleteInBackground(getActivity(), message.fileList);
                    }
                });
    }

    @Override
    protected void onAlertDialogConfirmed(ConfirmDialogFragment dialog) {
        // Messages are removed before their session, so no message rows are left pointing at a
        // deleted session.
        MessageDao.deleteMessagesBySession(session.sessionId);
        SessionDao.deleteSession(session.sessionId);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_xfe_logs);
        readSessionFromIntent();
        setupToolbar();
        setupRecyclerView();
        loadLogs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_p2p_xfe_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear) {
            String msg = getString(R.string.xfe_logger_clear_tips);
            // The alert's confirm button comes back through onAlertDialogConfirmed, which wipes
            // the whole session.
            showAlertDialog(msg);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem clearItem = menu.findItem(R.id.action_clear);
        if (adapter != null) {
            // The clear action is shown only while the adapter has items; the load task and
            // deletions call invalidateOptionsMenu to refresh it.
            clearItem.setVisible(adapter.getItemCount() > 0);
        }
        return true;
    }
}
