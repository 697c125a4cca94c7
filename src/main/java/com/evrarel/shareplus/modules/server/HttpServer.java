package com.evrarel.shareplus.modules.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP/1.1 server on NanoHTTPD: a thread per connection hands each request to serve(HttpRequest)
 * and writes back the answer. A null host listens on all interfaces.
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(String host, int port) {
        super(host, port);
    }

    public abstract HttpResponse serve(HttpRequest request);

    @Override
    public Response serve(IHTTPSession session) {
        HttpRequest request = new HttpRequest(session);
        HttpResponse response = serve(request);
        request.skipBody();
        return response.toResponse();
    }

    // Bodies go out as they are, with their own length.
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    protected HttpResponse newTextResponse(HttpStatus status, String mimeType, String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        HttpResponse response = new HttpResponse(status, mimeType, new ByteArrayInputStream(bytes));
        response.addHeader("content-length", String.valueOf(bytes.length));
        return response;
    }

    protected HttpResponse newStreamResponse(HttpStatus status, String mimeType, InputStream data) {
        return new HttpResponse(status, mimeType, data);
    }

    // An HTML page.
    protected HttpResponse newMessageResponse(String html) {
        return newTextResponse(HttpStatus.OK, "text/html; charset=utf-8", html);
    }
}
