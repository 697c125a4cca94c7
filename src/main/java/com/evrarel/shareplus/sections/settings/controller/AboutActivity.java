/*
 * Builds the about screen: a toolbar whose navigation icon acts as back, a version label and three
 * tappable text entries. onCreate sets the layout before the setup helpers run, because they look
 * up views in it. One click handler then routes taps by view id to a browser, a feedback email or
 * the update history dialog.
 */
package com.evrarel.shareplus.sections.settings.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.settings.updatehistory.UpdateHistoryDialog;
import com.evrarel.shareplus.utils.AppInfoUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupToolbar();
        setupVersionAndLinks();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setupVersionAndLinks() {
        TextView txvVersion = (TextView) findViewById(R.id.txvVersion);
        // The label is the version name returned by AppInfoUtils, with a leading "V".
        txvVersion.setText("V" + AppInfoUtils.getVersionName(this));

        findViewById(R.id.txvOfficialUrl).setOnClickListener(this);
        findViewById(R.id.txvSupportEmail).setOnClickListener(this);
        findViewById(R.id.txvUpdateHistory).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txvOfficialUrl) {
            // The official site string resource gets an http scheme prefix before it is handed to
            // ActivityLauncher to open.
            ActivityLauncher.openUrl(this, "http://" + getString(R.string.evrarel_official_url));
        } else if (v.getId() == R.id.txvSupportEmail) {
            ActivityLauncher.sendFeedbackEmail(this, null);
        } else if (v.getId() == R.id.txvUpdateHistory) {
            UpdateHistoryDialog.show(getSupportFragmentManager());
        }
    }

}
