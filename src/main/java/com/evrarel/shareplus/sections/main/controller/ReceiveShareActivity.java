/*
 * Forwards files shared from other apps into MainActivity, so MainActivity only has to handle one
 * kind of input. It reads a single stream URI from ACTION_SEND, or a URI list from
 * ACTION_SEND_MULTIPLE. It converts them to a file list through FileUtils and relaunches
 * MainActivity with ACTION_SEND and EXTRA_FILE_LIST in both cases. It then closes itself without a
 * transition animation.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.utils.Logger;

import java.util.ArrayList;

public class ReceiveShareActivity extends BaseActivity {

    private static final String TAG = ReceiveShareActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String action = intent.getAction();
        Logger.log(TAG, "Action:" + action);
        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // If no stream URI was supplied, nothing is started, but the activity still finishes
            // below.
            if (uri != null) {
                Intent nextIntent = new Intent(this, MainActivity.class);
                nextIntent.setAction(Intent.ACTION_SEND);
                nextIntent.putParcelableArrayListExtra("EXTRA_FILE_LIST", FileUtils.fileFromUri(uri));
                startActivity(nextIntent);
            }

        }else if (Intent.ACTION_SEND_MULTIPLE.equals(action)){
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                Intent nextIntent = new Intent(this, MainActivity.class);
                nextIntent.setAction(Intent.ACTION_SEND);
                nextIntent.putParcelableArrayListExtra("EXTRA_FILE_LIST", FileUtils.fileInfosFromUris(uris));
                startActivity(nextIntent);
            }
        }

        // This runs on every path, including unrecognised actions, so this activity never stays on
        // screen.
        finish();

        activityNoneAnimation();
    }
}
