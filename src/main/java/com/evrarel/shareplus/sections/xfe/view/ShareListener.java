/*
 * Callback fired by QrCodeDialog's share button after the dialog dismisses.
 */
package com.evrarel.shareplus.sections.xfe.view;

public interface ShareListener {
    void onShare();
}
