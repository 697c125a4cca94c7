/*
 * Callback with no arguments; HotspotScanView calls it when its "more" item is tapped.
 */
package com.evrarel.shareplus.sections.xfe.view;

public interface ActionListener {
    void onAction();
}
