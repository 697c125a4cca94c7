/*
 * Called by the confirm dialog with true for the confirm button and false for cancel.
 */
package com.evrarel.shareplus.widgets.dialog;

public interface ConfirmListener {
    void onConfirmed(boolean confirmed);
}
