/*
 * Runs ThumbnailHelper.clearExpiredCache on an AsyncTask worker thread, returning no result.
 */
package com.evrarel.shareplus.modules.store.files;

import android.os.AsyncTask;

final class WarmupTask extends AsyncTask<Void, Void, Void> {
    WarmupTask() {
    }
    protected Void doInBackground(Void... params) {
        ThumbnailHelper.clearExpiredCache();
        return null;
    }
}
