/*
 * Shows a small dialog that asks how to delete a log entry and passes the choice to a listener.
 * showDialog puts the title and a flag into the fragment arguments, onCreate reads them back, and
 * onViewCreated applies them to the inflated layout. Either option first dismisses the dialog and
 * then calls the listener: false for the logs-only option, true for the file option.
 */
package com.evrarel.shareplus.sections.logs.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class DeleteLogsDialog extends BaseDialogFragment implements View.OnClickListener {
    protected String title = "";
    protected DeleteOptionListener listener;

    protected boolean enabled = false;

    /**
     * The values travel in the arguments Bundle rather than in fields, so the fragment keeps them
     * when it is recreated. The returned instance lets the caller attach a listener after show has
     * been called.
     */
    public static DeleteLogsDialog showDialog(FragmentManager manager, String title, boolean enabled) {
        DeleteLogsDialog dialog = new DeleteLogsDialog();
        Bundle args = new Bundle();
        args.putString("EXTRA_TITLE", title);
        args.putBoolean("EXTRA_ENABLE", enabled);
        dialog.setArguments(args);
        dialog.show(manager, "");
        return dialog;
    }

    public void setOnDeleteListener(DeleteOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the null check, so every tap closes the dialog even when no
        // listener is set.
        dismissAllowingStateLoss();
        if (listener == null) return;

        if (v.getId() == R.id.tvDeleteLogs) {
            listener.onDeleteOptionSelected(false);
        } else if (v.getId() == R.id.tvDeleteFile) {
            listener.onDeleteOptionSelected(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is used without a null check, so the dialog expects to be created through
        // showDialog.
        enabled = args.getBoolean("EXTRA_ENABLE");
        title = args.getString("EXTRA_TITLE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_xfe_logs_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvDeleteLogs = (TextView) findView(R.id.tvDeleteLogs);
        TextView tvDeleteFile = (TextView) findView(R.id.tvDeleteFile);
        tvDeleteLogs.setOnClickListener(this);
        tvDeleteFile.setOnClickListener(this);
        // A disabled view does not deliver clicks, so when enabled is false only the logs option
        // can reach onClick.
        tvDeleteFile.setEnabled(enabled);
    }
}
