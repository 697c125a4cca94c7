/*
 * Single-method callback through which SessionManager.leaveSession reports whether leaving
 * succeeded.
 */
package com.evrarel.shareplus.modules.xfe.group;

public interface ClientCallback {
    void onResult(boolean success);
}
