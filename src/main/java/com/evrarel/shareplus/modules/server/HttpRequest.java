package com.evrarel.shareplus.modules.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request: its path, its URL-decoded query parameters, its headers under lower-case keys
 * (with "http-client-ip", the caller's address) and its body, which ends at Content-Length.
 */
public class HttpRequest {
    final NanoHTTPD.IHTTPSession session;
    final InputStream body;

    HttpRequest(NanoHTTPD.IHTTPSession session) {
        this.session = session;
        String length = session.getHeaders().get("content-length");
        body = new BodyStream(session.getInputStream(), length == null ? 0 : Long.parseLong(length.trim()));
    }

    public String getUri() {
        return session.getUri();
    }

    @SuppressWarnings("deprecation")
    public Map<String, String> getParameters() {
        return session.getParms();
    }

    public Map getHeaders() {
        return session.getHeaders();
    }

    public InputStream getInputStream() {
        return body;
    }

    // Reads what the handler left of the body, so that the next request on the connection starts clean.
    void skipBody() {
        byte[] buffer = new byte[16384];
        try {
            while (body.read(buffer) != -1) ;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The connection's stream cut at the body's length; closing it leaves the connection open.
    static final class BodyStream extends FilterInputStream {
        long remaining;

        BodyStream(InputStream in, long length) {
            super(in);
            remaining = length;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) return -1;
            int b = super.read();
            if (b >= 0) remaining--;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) return -1;
            int n = super.read(b, off, (int) Math.min(len, remaining));
            if (n > 0) remaining -= n;
            return n;
        }

        @Override
        public void close() {
        }
    }
}
