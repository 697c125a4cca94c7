package com.evrarel.shareplus.modules.wifi.params;

/**
 * Holds an SSID together with the name and avatar code decoded from it, with value equality over
 * all three fields.
 */
public class WifiParams {
    public String ssid = "";
    public String name = "";
    public String avatar = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiParams that = (WifiParams) o;

        // Each field is compared null-safely, so two nulls count as equal.
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return avatar != null ? avatar.equals(that.avatar) : that.avatar == null;

    }

    @Override
    public int hashCode() {
        // Combines the three fields that equals compares using the usual multiplier of 31, so
        // equal objects hash equally.
        int result = ssid.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + avatar.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WifiParams{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
