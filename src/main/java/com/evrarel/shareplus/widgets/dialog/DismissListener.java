/*
 * Receives the request code of a dialog closed by back or by dismissWithResult.
 */
package com.evrarel.shareplus.widgets.dialog;

public interface DismissListener {
    void onDismissed(int requestCode);
}
