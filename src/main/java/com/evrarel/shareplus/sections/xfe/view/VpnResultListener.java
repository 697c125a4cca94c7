/*
 * Called by VpnHandlerDialog once no VPN is reported on resume.
 */
package com.evrarel.shareplus.sections.xfe.view;

public interface VpnResultListener {
    void onResult();
}
