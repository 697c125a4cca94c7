/*
 * Runs the file-transfer HTTP server inside an Android service. onCreate makes a main-thread
 * Handler and starts an XfeHttpServer, and onDestroy stops it. Binding returns a WebServiceBinder
 * that holds this service, and server progress events are reposted to the main thread for the
 * listener.
 */
package com.evrarel.shareplus.modules.xfe.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.utils.NetworkUtils;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;

import java.io.IOException;

public class WebService extends Service {
    private static final String TAG = WebService.class.getSimpleName();
    /**
     * Created with the instance, so every bind returns the same binder holding this service.
     */
    private final IBinder binder = new WebServiceBinder(this);

    protected TransferListener listener;
    protected Handler handler;

    protected XfeHttpServer server;


    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    protected void startServer() {
        startHttpServer();
    }

    protected void startHttpServer() {
        if (server == null) {
            server = new XfeHttpServer();
            // The server is created and registered once. The lambda reads the listener field when
            // each event arrives, so setListener can be called later, and a null listener drops
            // events. Events are posted to the handler made in onCreate.
            server.setListener((type, progress) -> {
                if (listener == null) return;
                handler.post(() -> listener.onProgress(type, progress));
            });
        }

        try {
            // A server that is already alive is not started again, so repeated calls do nothing
            // more. A start failure is only printed, and the service keeps running without a
            // server.
            if (!server.isAlive()) {
                Logger.log(TAG, "Start WebServer IP:" + NetworkUtils.getDeviceIp());
                server.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    protected void stopHttpServer() {
        if (server == null) return;
        server.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        Logger.log(TAG, "onCreate");
        startServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        stopHttpServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log(TAG, "onTaskRemoved");
    }
}
