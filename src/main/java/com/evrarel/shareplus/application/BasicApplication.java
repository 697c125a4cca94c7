/*
 * Starts the app's shared services once per process, in a fixed order, and keeps a static handle
 * to the application so code without a Context can reach one. AppConfig.init runs first, so the
 * storage folder paths are set and the folders created before the later setup steps run.
 */
package com.evrarel.shareplus.application;

import android.app.Application;
import android.content.Context;

import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.helper.DatabaseManager;
import com.evrarel.shareplus.modules.store.files.ThumbnailHelper;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.server.WebServiceConnection;

public class BasicApplication extends Application {
    /**
     * Null until onCreate runs; after that it holds this process's application object.
     */
    private static BasicApplication instance;

    public static BasicApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any setup call, so getInstance already returns this application while
        // the later steps run.
        instance = this;
        AppConfig.init(this);
        ImageHelper.initImageLoader(this);
        UserInfoHelper.ensureUserInfo(this);
        DatabaseManager.getInstance().init(this);
        ThumbnailHelper.startThumbTask();
        WifiController.getInstance().init(this);
        WebServiceConnection.getInstance().setContext(this);
        WebServiceConnection.getInstance().bind();
    }
}
