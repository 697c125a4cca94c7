/*
 * Gives bound clients the WebService that created it, so they can call it directly.
 */
package com.evrarel.shareplus.modules.xfe.server;

import android.os.Binder;

public class WebServiceBinder extends Binder {
    final WebService service;

    public WebServiceBinder(WebService service) {
        this.service = service;
    }

    public WebService getService() {
        return service;
    }
}
