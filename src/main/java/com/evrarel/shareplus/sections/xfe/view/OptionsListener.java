/*
 * Receives the cancel or confirm choice from LocationOptionsDialog's buttons.
 */
package com.evrarel.shareplus.sections.xfe.view;

public interface OptionsListener {
    void onCancel();

    void onConfirm();
}
