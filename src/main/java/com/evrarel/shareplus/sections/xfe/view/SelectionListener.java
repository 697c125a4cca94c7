/*
 * Callback that is handed a WifiParams value through onSelected.
 */
package com.evrarel.shareplus.sections.xfe.view;

import com.evrarel.shareplus.modules.wifi.params.WifiParams;

public interface SelectionListener {
    void onSelected(WifiParams params);
}
