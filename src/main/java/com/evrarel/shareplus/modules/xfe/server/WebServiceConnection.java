package com.evrarel.shareplus.modules.xfe.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrarel.shareplus.utils.Logger;

public class WebServiceConnection implements ServiceConnection {
    private static final String TAG = WebServiceConnection.class.getSimpleName();
    private static WebServiceConnection instance;

    private WebService service;
    private Context context;

    public static synchronized WebServiceConnection getInstance() {
        if (instance == null) {
            instance = new WebServiceConnection();
        }
        return instance;
    }

    private WebServiceConnection() {}

    public WebService getService() {
        return service;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Binds WebService to the context given by setContext, creating it, so its server runs while
     * the app runs.
     */
    public void bind() {
        context.bindService(new Intent(context, WebService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // A host that binds without creating the service (a test runtime) passes no binder.
        service = iBinder instanceof WebServiceBinder ? ((WebServiceBinder)iBinder).getService() : null;
        Logger.log(TAG, "onServiceConnected:" + service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        Logger.log(TAG, "onServiceDisconnected");
    }
}
