/*
 * Lets a caller react to a prompt dialog's cancel or confirm button.
 */
package com.evrarel.shareplus.sections.common.view;

/**
 * 功能：提示框结果回调
 */
public interface DialogCallback {
    void onCancel();
    void onConfirm();
}
