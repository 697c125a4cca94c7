package com.evrarel.shareplus.sections.common.listener;

import com.evrarel.shareplus.modules.store.model.FileInfo;

/**
 * Told when a file is picked (true) or unpicked (false) in a picker list.
 */
public interface OnFilePickChangeListener {
    void onFilePickChanged(boolean isPicked, FileInfo fileInfo);
}
