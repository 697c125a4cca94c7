/*
 * Checks that encodeDoName and parseSsid round-trip a name and an avatar for accented, CJK,
 * repeated-letter and empty names. A name the encoder did not make keeps its SSID but parses to an
 * empty name and an empty avatar.
 */
package com.evrarel.shareplus.modules.wifi.params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WifiSsidUtilTest {

    @Test
    public void nameAndAvatarRoundTripThroughTheHotspotName() {
        for (String name : new String[]{"Ann", "Zoë Ça", "张伟的手机", "aaab", ""}) {
            String ssid = WifiSsidUtil.encodeDoName(name, "j");
            WifiParams params = WifiSsidUtil.parseSsid(ssid);
            assertEquals(ssid, params.ssid);
            assertEquals(name, params.name);
            assertEquals("j", params.avatar);
        }

        WifiParams foreign = WifiSsidUtil.parseSsid("Home-Net");
        assertEquals("Home-Net", foreign.ssid);
        assertEquals("", foreign.name);
        assertEquals("", foreign.avatar);
    }
}
