/*
 * Reads the FileInfo extra and either hands an app file to OpenAppDialog or shows a list dialog
 * whose chosen entry opens the file's path in a text, image, video or audio viewer through
 * ActivityLauncher.
 */
package com.evrarel.shareplus.sections.common.controller;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.view.OpenAppDialog;

/**
 * Transparent host for opening EXTRA_FILE_INFO: an app file shows OpenAppDialog, any other file
 * asks which kind of viewer to open it with. Closing the dialog closes the host.
 */
public class OpenFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileInfo fileInfo = getIntent().getParcelableExtra("EXTRA_FILE_INFO");

        // This branch returns before the item dialog and its dismiss listener are built, so this
        // host does not finish itself here.
        if (fileInfo.type == FileInfo.TYPE_APP) {
            OpenAppDialog.newInstance(getSupportFragmentManager(), fileInfo);
            return;
        }

        // Any dismissal, after a choice or by cancelling, finishes this host.
        new AlertDialog.Builder(this)
                .setTitle(fileInfo.name)
                .setItems(R.array.open_file_as_types, (dialog, which) -> {
                    // which is the index into R.array.open_file_as_types: 0 text, 1 image, 2
                    // video, and any other index audio.
                    if (which == 0) {
                        ActivityLauncher.openTextFile(this, fileInfo.path);
                    } else if (which == 1) {
                        ActivityLauncher.openImageFile(this, fileInfo.path);
                    } else if (which == 2) {
                        ActivityLauncher.openVideoFile(this, fileInfo.path);
                    } else {
                        ActivityLauncher.openAudioFile(this, fileInfo.path);
                    }
                })
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
