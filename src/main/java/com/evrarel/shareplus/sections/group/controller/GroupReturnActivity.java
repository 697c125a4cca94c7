/*
 * Target of the group's foreground notification: back to the group profile while in a group,
 * else to the main screen.
 */
package com.evrarel.shareplus.sections.group.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.main.controller.MainActivity;

public class GroupReturnActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean inGroup = GroupManager.getInstance().isInGroup();
        startActivity(new Intent(this, inGroup ? GroupProfileActivity.class : MainActivity.class));
        finish();
    }
}
