/*
 * Callbacks reporting raw file lists received from or sent to a peer, plus integer status changes.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.model.UserInfo;

import java.util.ArrayList;

public interface XfeMemberListener {
    public void onFilesReceived(UserInfo userInfo, ArrayList fileInfoList);
    public void onFilesSent(UserInfo userInfo, ArrayList fileInfoList);
    public void onStatusChanged(int status);
}
