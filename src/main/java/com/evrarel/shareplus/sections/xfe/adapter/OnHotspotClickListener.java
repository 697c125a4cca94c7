/*
 * Receives the hotspot chosen from either the scan page or the list page.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import com.evrarel.shareplus.modules.wifi.params.WifiParams;

public interface OnHotspotClickListener {

    void onHotspotSelected(WifiParams wifi);

}
