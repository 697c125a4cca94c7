/*
 * Builds open WifiConfiguration objects with no pre-shared key, used both to join a hotspot and to
 * create one.
 */
package com.evrarel.shareplus.modules.wifi;

import android.net.wifi.WifiConfiguration;

import com.evrarel.shareplus.utils.Logger;

public class WifiConfigs {
    public static String TAG = "WifiConfigurationAdmin";

    /**
     * Used as the access point configuration passed to setWifiApEnabled, and as the fallback when
     * addNetwork rejects the quoted client form. The SSID is stored exactly as given, without
     * surrounding quotes.
     */
    public static WifiConfiguration newApConfig(String ssid) {
        Logger.log(TAG, "新建一个Wifi配置-> SSID=" + ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = null;
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        // KeyMgmt.NONE with a null preSharedKey describes an open network. The WPA protocol and
        // cipher bits below are set alongside it.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        return config;
    }

    public static WifiConfiguration newWifiConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Client configurations take the SSID wrapped in double quotes, so demo is stored as
        // "demo". newApConfig leaves the quotes off.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = null;
        config.status = WifiConfiguration.Status.ENABLED;
        config.hiddenSSID = false;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        return config;
    }
}
