/*
 * Builds the settings screen: a toolbar with back navigation, a switch that mirrors the guard data
 * flag kept by AppConfig, and an entry that opens AboutActivity. Each setup helper needs the
 * layout set in onCreate first, and the activity itself handles taps on the about entry.
 */
package com.evrarel.shareplus.sections.settings.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.sections.base.BaseActivity;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();
        setupGuardSwitch();
        setupAboutEntry();

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setupGuardSwitch() {
        SwitchCompat btnGuard = (SwitchCompat) findViewById(R.id.btnGuardData);
        // The saved value is applied before the listener is attached, so this first setChecked
        // does not write the flag back. After that, every toggle is stored at once.
        btnGuard.setChecked(AppConfig.isGuardDataEnabled(this));
        btnGuard.setOnCheckedChangeListener(
                (buttonView, isChecked) -> AppConfig.setGuardDataEnabled(SettingsActivity.this, isChecked) );
    }

    private void setupAboutEntry() {
        findViewById(R.id.vgAbout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any other clicked id falls through without action.
            case R.id.vgAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

}
