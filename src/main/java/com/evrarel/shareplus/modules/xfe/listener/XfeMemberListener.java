/*
 * Callbacks reporting a member joining or leaving (with the members after the change), plus group
 * status changes.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.model.UserInfo;

import java.util.ArrayList;

public interface XfeMemberListener {
    public void onMemberJoined(UserInfo userInfo, ArrayList members);
    public void onMemberLeft(UserInfo userInfo, ArrayList members);
    public void onGroupStatusChanged(int status);
}
