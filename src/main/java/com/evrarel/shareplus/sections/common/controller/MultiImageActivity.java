package com.evrarel.shareplus.sections.common.controller;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.adapter.ImagePagerAdapter;
import com.evrarel.shareplus.sections.common.view.ImageClickListener;

import java.util.ArrayList;

/**
 * Pages through the images of EXTRA_FILE_LIST, starting at EXTRA_CURR_POSITION; a tap closes it.
 */
public class MultiImageActivity extends BaseActivity implements ImageClickListener {
    protected ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image);

        ArrayList<FileInfo> files = getIntent().getParcelableArrayListExtra("EXTRA_FILE_LIST");
        // -1 comes when the opened image was not in the list; the first image is shown then.
        int position = getIntent().getIntExtra("EXTRA_CURR_POSITION", 0);

        pager = (ViewPager) findViewById(R.id.vpImageList);
        ImagePagerAdapter adapter = new ImagePagerAdapter(pager, files);
        adapter.setImageClickListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(Math.max(0, position));
    }

    @Override
    public void onImageClick(ImageView imageView) {
        finish();
    }
}
