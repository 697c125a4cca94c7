/*
 * Hosts the log screen: a toolbar whose navigation icon acts as back, and a ViewPager whose pages
 * come from LogsPagerAdapter, with a fixed-mode tab strip tied to it. onCreate sets up the toolbar
 * first and the pager last, and initPlaceholder does nothing between them.
 */
package com.evrarel.shareplus.sections.logs.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.logs.adapter.LogsPagerAdapter;

public class XfeLoggerActivity extends BaseActivity {

    private void initPlaceholder() {
    }

    private void setupPager() {
        ViewPager vpPager = (ViewPager) findViewById(R.id.vpPageList);
        LogsPagerAdapter adapter = new LogsPagerAdapter(getSupportFragmentManager(), this);
        vpPager.setAdapter(adapter);

        TabLayout tabLabelList = (TabLayout) findViewById(R.id.tabLabelList);
        tabLabelList.setTabMode(TabLayout.MODE_FIXED);
        // Linking the tabs after the adapter is set lets TabLayout build one tab per page from the
        // adapter's page titles and keep the tabs and swipes in sync.
        tabLabelList.setupWithViewPager(vpPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfe_logger);
        setupToolbar();
        initPlaceholder();
        setupPager();
    }

}
