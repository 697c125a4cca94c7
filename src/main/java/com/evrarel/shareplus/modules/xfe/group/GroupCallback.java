/*
 * Callback through which GroupManager and its tasks report a boolean outcome.
 */
package com.evrarel.shareplus.modules.xfe.group;

public interface GroupCallback {
    public abstract void onResult(boolean success);
}
