/*
 * Base for the app's dialogs: it applies a transparent, untitled dialog style, sizes the window to
 * 90% of the screen width when started, and routes the back key to dismissWithResult. That method
 * closes the dialog only when dismissible is set, then reports the request code to the
 * DismissListener. When finishOnDismiss is set, any dismissal also finishes the hosting activity.
 */
package com.evrarel.shareplus.widgets.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ScreenUtils;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    protected int requestCode;
    protected boolean finishOnDismiss = false;
    protected DismissListener listener;
    protected boolean dismissible = true;

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    public View findView(int id) {
        if (getView() == null) return null;
        return getView().findViewById(id);
    }

    /**
     * The listener is told even when dismissible is false and the dialog stays open.
     */
    public void dismissWithResult() {
        if (dismissible) {
            dismissAllowingStateLoss();
        }
        if (listener != null) {
            listener.onDismissed(requestCode);
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setFinishOnDismiss(boolean finishOnDismiss) {
        this.finishOnDismiss = finishOnDismiss;
    }

    protected int getDialogWidth() {
        // Takes 90% of the screen width, truncated: a 1080 px screen gives 972 px.
        return (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.9f);
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Transparent_NoTitle);
        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() returns null once the fragment is detached; the resulting exception is
        // caught and printed.
        try {
            if (finishOnDismiss) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Acting only on key up makes one back press report once. Returning false still lets the
        // dialog handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissWithResult();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // No dialog exists when the fragment is used as a plain embedded fragment.
        if (getDialog() == null) return;

        // change dialog width
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getDialogWidth();
        getDialog().getWindow().setAttributes(params);
        getDialog().setOnKeyListener(this);
    }

}
