/*
 * A yes/no dialog: the static helpers put the title, message and button labels into the arguments
 * and show the dialog at once. onCreateView fills the layout from those arguments, and a click on
 * either button reports true or false to the ConfirmListener and closes the dialog. Empty strings
 * leave the layout's own texts in place.
 */
package com.evrarel.shareplus.widgets.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.shareplus.R;

public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    protected TextView cancelButton, confirmButton;
    protected TextView titleView, messageView;

    protected ConfirmListener confirmListener;

    public static ConfirmDialogFragment showSimple(FragmentManager manager, String content) {
        // The empty title and button labels keep the layout's defaults; only the message is set.
        return showWithButtons(manager, "", content, "", "");
    }

    public static ConfirmDialogFragment showWithButtons(FragmentManager manager, String title, String content, String cancelText, String confirmText) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", title);
        bundle.putString("EXTRA_CONTENT", content);
        bundle.putString("EXTRA_CANCEL", cancelText);
        bundle.putString("EXTRA_CONFIRM", confirmText);
        fragment.setArguments(bundle);
        // The dialog is shown with an empty tag, and the confirm listener can be set on the
        // returned fragment right after this call.
        fragment.show(manager, "");
        return fragment;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Dismisses directly rather than through dismissWithResult, so no DismissListener is called. A
     * click on any other view closes the dialog with no confirm callback.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            if (confirmListener != null) {
                confirmListener.onConfirmed(false);
            }
        } else if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onConfirmed(true);
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_alert, container, false);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        confirmButton = (TextView) rootView.findViewById(R.id.btnConfirm);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        messageView = (TextView) rootView.findViewById(R.id.tvMessage);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Arguments are present only when the fragment is built through the static helpers.
        Bundle bundle = getArguments();
        String title = bundle.getString("EXTRA_TITLE");
        String content = bundle.getString("EXTRA_CONTENT");
        String cancel = bundle.getString("EXTRA_CANCEL");
        String confirm = bundle.getString("EXTRA_CONFIRM");

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // An empty message hides its view entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(content)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(content);
        }

        // Empty labels keep the button texts from the layout.
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }

        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }

        return rootView;
    }
}
