package com.evrarel.shareplus.modules.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Status, mime type, body stream and headers of one answer. A body whose content-length header is
 * set goes out with that length; any other body goes out chunked.
 */
public class HttpResponse {
    final HttpStatus status;
    final String mimeType;
    final InputStream data;
    final Map header = new CaseInsensitiveMap(this);
    final Map lowerCaseHeaders = new HashMap();
    StreamListener streamListener;

    HttpResponse(HttpStatus status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    public void setStreamListener(StreamListener listener) {
        this.streamListener = listener;
    }

    // NanoHTTPD writes it: a fixed-length body prints its one Content-Length itself, so the header is not copied.
    NanoHTTPD.Response toResponse() {
        InputStream in = streamListener == null ? data : new ListenedStream(data, streamListener);
        String length = (String) lowerCaseHeaders.get("content-length");
        NanoHTTPD.Response response = length == null
                ? NanoHTTPD.newChunkedResponse(status, mimeType, in)
                : NanoHTTPD.newFixedLengthResponse(status, mimeType, in, Long.parseLong(length));
        for (Object key : header.keySet()) {
            if (!"content-length".equalsIgnoreCase((String) key)) {
                response.addHeader((String) key, (String) header.get(key));
            }
        }
        return response;
    }

    // Tells the listener of each buffer once it is written: at the next read, or at close after the last one.
    static final class ListenedStream extends FilterInputStream {
        final StreamListener listener;
        int unreported;

        ListenedStream(InputStream in, StreamListener listener) {
            super(in);
            this.listener = listener;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            report();
            int n = super.read(b, off, len);
            if (n > 0) unreported = n;
            return n;
        }

        @Override
        public void close() throws IOException {
            report();
            super.close();
        }

        void report() {
            if (unreported <= 0) return;
            int count = unreported;
            unreported = 0;
            listener.onBytesSent(count);
        }
    }
}
