/*
 * Lists all stored transfer sessions, newest data read straight from SessionDao, in a vertical
 * list with dividers, and shows an empty view when there are none. A tap opens the one-to-one or
 * group log screen with request code 10. When that screen comes back with RESULT_CANCELED, which
 * the log screens set after deleting a session, the list is reloaded. onViewCreated must look up
 * the empty view before the first load, because loadSessions toggles it.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.XfeSession;
import com.evrarel.shareplus.sections.base.BaseFragment;
import com.evrarel.shareplus.sections.logs.adapter.SessionListAdapter;
import com.evrarel.shareplus.widgets.recyclerview.DividerItemDecoration;
import com.evrarel.shareplus.widgets.recyclerview.OnItemClickListener;

import java.util.ArrayList;

public class SessionListFragment extends BaseFragment implements OnItemClickListener {

    protected SessionListAdapter adapter;
    protected View emptyView;

    private void loadSessions() {
        // Reads on the calling thread, which is the main thread in every call shown.
        ArrayList<XfeSession> sessions = SessionDao.getSessions();
        adapter.setSessions(sessions);
        // With zero sessions the empty view is shown; with one or more it is hidden.
        emptyView.setVisibility(sessions.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setupRecyclerView() {
        RecyclerView rcvSessionList = (RecyclerView) findView(R.id.rcvSessionList);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LinearLayoutManager.VERTICAL);
        // The start offset is a dimension resource id, so dividers begin inset from the left edge.
        itemDecoration.setStartOffset(R.dimen.item_divider_left_mid);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Fixed size is fine here because reloading replaces the data, not the RecyclerView's own
        // bounds.
        rcvSessionList.setHasFixedSize(true);
        rcvSessionList.setLayoutManager(llm);
        rcvSessionList.addItemDecoration(itemDecoration);
        ImageHelper.attachScrollListener(rcvSessionList);
        rcvSessionList.setAdapter(adapter);
    }

    private void findEmptyView() {
        emptyView = findView(R.id.vgEmptyView);

    }

    @Override
    public void onItemClick(View view, int position) {
        XfeSession session;
        Intent it;
        // The session is read from the adapter, so the position must still match the current list.
        session = adapter.getSession(position);

        if (session.type == XfeSession.TYPE_P2P) {
            it = new Intent(getContext(), P2pXfeLogsActivity.class);
            it.putExtra("EXTRA_XFE_SESSION", session);
            // Both branches share request code 10, so onActivityResult treats results from either
            // log screen the same way; session types other than 0 or 1 open nothing.
            startActivityForResult(it, 10);
        } else if (session.type == XfeSession.TYPE_GROUP) {
            it = new Intent(getContext(), GroupXfeLogsActivity.class);
            it.putExtra("EXTRA_XFE_SESSION", session);
            startActivityForResult(it, 10);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED triggers a reload; a plain back press leaves whatever result the
        // child screen set, so no reload happens unless it set this one.
        if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            loadSessions();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so it exists before onViewCreated attaches it and before the first
        // load.
        adapter = new SessionListAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        findEmptyView();
        loadSessions();
    }
}
