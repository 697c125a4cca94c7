package com.evrarel.shareplus.modules.xfer.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a request body buffer by buffer; the server's request stream ends at Content-Length.
 */
public class StreamReader {
    final InputStream in;

    public StreamReader(InputStream in) {
        this.in = in;
    }

    /**
     * The count of bytes read into buffer, or -1 at the end of the body.
     */
    public int read(byte[] buffer) throws IOException {
        return in.read(buffer);
    }
}
