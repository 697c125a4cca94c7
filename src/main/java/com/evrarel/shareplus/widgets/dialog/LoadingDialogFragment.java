package com.evrarel.shareplus.widgets.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.shareplus.R;

/**
 * Non-cancelable progress dialog with an optional message that can finish the activity on dismiss.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private String message;

    public static LoadingDialogFragment createDefault() {
        return createWithMessage("");
    }

    public static LoadingDialogFragment createWithMessage(String message) {
        return createWithFinish(message, false);
    }

    /**
     * Only builds the fragment; the caller must show it.
     */
    public static LoadingDialogFragment createWithFinish(String message, boolean finishOnDismiss) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_MESSAGE", message);
        bundle.putBoolean("EXTRA_FINISH_ACT", finishOnDismiss);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Told with the request code when the user closes the dialog with back, for example to stop
     * the work it waits for.
     */
    public void setCancelListener(DismissListener listener) {
        setListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Outside touches cannot close it, nor back unless a cancel listener was set to stop the
        // work; otherwise it must be dismissed in code.
        setCancelable(false);
        setDismissible(listener != null);
        message = bundle.getString("EXTRA_MESSAGE");
        // Restored from the arguments so the finish flag survives fragment recreation.
        finishOnDismiss = bundle.getBoolean("EXTRA_FINISH_ACT", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageView = (TextView) findView(R.id.tvMessage);
        // An empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

}
