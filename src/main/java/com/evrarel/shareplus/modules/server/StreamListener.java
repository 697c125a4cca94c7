package com.evrarel.shareplus.modules.server;

/**
 * Hears a response body as it goes out: called with the number of bytes of each write.
 */
public interface StreamListener {
    void onBytesSent(int count);
}
