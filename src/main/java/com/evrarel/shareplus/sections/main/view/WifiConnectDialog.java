/*
 * Non-cancelable progress dialog shown while a Wi-Fi connection is made. It displays an avatar, a
 * title and a detail line, passed in as arguments, above an endlessly spinning image. Closing it
 * through dismissWithResult also cancels the pending connection through WifiController.
 */
package com.evrarel.shareplus.sections.main.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class WifiConnectDialog extends BaseDialogFragment {

    /**
     * Creates the dialog and shows it immediately. The values travel in the arguments bundle, so
     * setupViews can read them back when the view is built.
     */
    public static WifiConnectDialog newInstance(FragmentManager fm, String avatarUrl, String title, String detail) {
        WifiConnectDialog dlg = new WifiConnectDialog();
        Bundle args = new Bundle();
        args.putString("EXTRA_IMAGE_URI", avatarUrl);
        args.putString("EXTRA_TITLE", title);
        args.putString("EXTRA_DETAIL", detail);
        dlg.setArguments(args);
        dlg.show(fm, "");
        return dlg;
    }

    private void setupViews() {
        ImageView imvAnimator = (ImageView) findView(R.id.imvAnimator);
        ImageView imvAvatar = (ImageView) findView(R.id.imvAvatar);
        TextView txvTitle = (TextView) findView(R.id.txvTitle);
        TextView txvDetail = (TextView) findView(R.id.txvDetail);

        Bundle args = getArguments();
        String avatarUrl = args.getString("EXTRA_IMAGE_URI");
        String title = args.getString("EXTRA_TITLE");
        String detail = args.getString("EXTRA_DETAIL");
        ImageHelper.displayPlainImage(avatarUrl, imvAvatar);
        txvTitle.setText(title);
        txvDetail.setText(detail);

        // A linear rotation from 0 to 360 degrees every 2.5 seconds. It restarts forever, so the
        // spin looks continuous.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imvAnimator, "rotation", 0f, 360);
        animator.setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    @Override
    public void dismissWithResult() {
        super.dismissWithResult();
        WifiController.getInstance().stopAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close this dialog. It sets finishOnDismiss to true,
        // a flag declared in BaseDialogFragment.
        setCancelable(false);
        finishOnDismiss = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wifi_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
