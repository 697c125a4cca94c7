/*
 * Shows an app package file's icon, label and size, with actions chosen by FileUtils.isAppPackage.
 * When that returns true, the view-settings action is shown, and the open action is shown unless
 * the package is this app's own. Otherwise only install is shown. The file travels in the fragment
 * arguments, so the framework restores it when the fragment is re-created, and onCreate reads it
 * back before the views are filled. Any action closes the dialog, and closing it finishes the host
 * activity.
 */
package com.evrarel.shareplus.sections.common.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.modules.store.files.AppPackageUtil;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.loader.ThumbnailLoader;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

/**
 * 功能：打开应用提示界面
 */
public class OpenAppDialog extends BaseDialogFragment implements View.OnClickListener {
    protected FileInfo fileInfo;

    /**
     * The FileInfo is stored as a Parcelable under the key onCreate reads back; the dialog is
     * shown immediately.
     */
    public static OpenAppDialog newInstance(FragmentManager fm, FileInfo fileInfo) {
        OpenAppDialog dialog = new OpenAppDialog();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_FILE_INFO", fileInfo);
        dialog.setArguments(args);

        dialog.show(fm, "");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was built by newInstance, otherwise getArguments() returns
        // null.
        fileInfo = getArguments().getParcelable("EXTRA_FILE_INFO");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_open_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imvFileIcon = (ImageView) findView(R.id.imvFileIcon);
        TextView txvFileName = (TextView) findView(R.id.txvFileName);
        TextView txvFileSize = (TextView) findView(R.id.txvFileSize);
        ThumbnailLoader loader = ThumbnailLoader.getInstance();
        loader.loadFileIcon(fileInfo, imvFileIcon);
        // The label is read from the package file at fileInfo.path, not taken from the file's
        // name.
        txvFileName.setText(AppPackageUtil.loadArchiveLabel(fileInfo.path));
        txvFileSize.setText(fileInfo.getSizeText());

        View vgOpenApp = findView(R.id.vgOpenApp);
        View vgInstallApp = findView(R.id.vgInstallApp);
        View vgViewApp = findView(R.id.vgViewApp);

        vgOpenApp.setOnClickListener(this);
        vgInstallApp.setOnClickListener(this);
        vgViewApp.setOnClickListener(this);

        // The same package name later decides which app is launched or whose settings page opens.
        String pkg = fileInfo.getPackageName();
        if (FileUtils.isAppPackage(fileInfo)) {
            // Hidden when the package name equals this app's own.
            vgOpenApp.setVisibility(getContext().getPackageName().equals(pkg) ? View.GONE : View.VISIBLE);
            vgInstallApp.setVisibility(View.GONE);
            vgViewApp.setVisibility(View.VISIBLE);
        } else {
            vgOpenApp.setVisibility(View.GONE);
            vgInstallApp.setVisibility(View.VISIBLE);
            vgViewApp.setVisibility(View.GONE);
        }



    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vgOpenApp) {
            ActivityLauncher.launchApp(getContext(), fileInfo.getPackageName());
        } else if (v.getId() == R.id.vgInstallApp) {
            ActivityLauncher.installApk(getContext(), fileInfo.path);
        } else if (v.getId() == R.id.vgViewApp) {
            ActivityLauncher.openAppSettings(getContext(), fileInfo.getPackageName());
        }
        // Runs after any of the three rows, and the dismiss in turn finishes the host through
        // onDismiss.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A rotation dismisses the dialog too, after the host has begun to go; the host is kept.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isChangingConfigurations()) activity.finish();
    }
}
