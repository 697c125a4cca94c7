/*
 * Contract for producing an HttpResponse from a type string, plus stopping.
 */
package com.evrarel.shareplus.modules.server;

import java.io.IOException;

public interface RequestHandler {
    HttpResponse handle(String type) throws IOException;
    void stop();
}
