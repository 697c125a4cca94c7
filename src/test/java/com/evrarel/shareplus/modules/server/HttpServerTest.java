/*
 * Runs a real HttpServer subclass on a loopback port and drives it two ways: a raw socket sending
 * pipelined HTTP/1.1 requests, and the app's HttpTransferClient. The anonymous serve maps /stream
 * to a fixed-length stream of zero bytes whose listener adds sent bytes to the shared counter. It
 * maps /echo to the request body read back, and every other path to a fixed text. Each test gets
 * its own server from @Before, stopped in @After.
 */
package com.evrarel.shareplus.modules.server;

import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;
import com.evrarel.shareplus.modules.xfer.http.StreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server base on 127.0.0.1 and the transfer client against it. */
public class HttpServerTest {
    /**
     * Length of the /stream body and the total the listener must report.
     */
    static final int SIZE = 100000;
    /**
     * Atomic because the stream listener runs on the server side while the test thread polls the
     * count.
     */
    final AtomicInteger sent = new AtomicInteger();
    HttpServer server;
    String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port, read back through getListeningPort.
        server = new HttpServer("127.0.0.1", 0) {
            @Override
            public HttpResponse serve(HttpRequest request) {
                if (request.getUri().equals("/stream")) {
                    HttpResponse response = newStreamResponse(HttpStatus.OK, "application/octet-stream",
                            new ByteArrayInputStream(new byte[SIZE]));
                    // Explicit length so the response is sent whole rather than chunked; the first
                    // test checks that exactly one such header goes out.
                    response.addHeader("content-length", String.valueOf(SIZE));
                    response.setStreamListener(count -> sent.addAndGet(count));
                    return response;
                }
                if (request.getUri().equals("/echo")) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Four-byte reads can split a multi-byte UTF-8 character such as ü across
                    // calls; decoding once at the end keeps it whole.
                    byte[] buffer = new byte[4];
                    try {
                        StreamReader reader = new StreamReader(request.getInputStream());
                        // Reads until -1, so the reader must end at the request body's end rather
                        // than wait on the open connection.
                        for (int n; (n = reader.read(buffer)) != -1; ) body.write(buffer, 0, n);
                        return newTextResponse(HttpStatus.OK, "text/plain", body.toString("UTF-8"));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                return newTextResponse(HttpStatus.OK, "text/plain", "Ping Succeed");
            }
        };
        server.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void streamGoesOutWithItsLengthAndIsHeard() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.getListeningPort())) {
            OutputStream out = socket.getOutputStream();
            // The first request's body is left unread by the handler: the next one must still be served.
            out.write(("POST /ping HTTP/1.1\r\nHost: x\r\nContent-Length: 3\r\n\r\nabc"
                    + "GET /stream HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[8192];
            // Reading to -1 works because the second request asks for Connection: close, so the
            // server closes after answering it.
            for (int n; (n = in.read(buffer)) != -1; ) all.write(buffer, 0, n);
            // ISO-8859-1 maps each byte to one char, so the string lengths below equal byte
            // counts, zero bytes of the body included.
            String text = all.toString("ISO-8859-1");
            // Everything after the first response's body is the second response.
            String second = text.substring(text.indexOf("Ping Succeed") + "Ping Succeed".length());
            String head = second.substring(0, second.indexOf("\r\n\r\n")).toLowerCase();
            assertTrue(head.startsWith("http/1.1 200 ok"));
            // indexOf equals lastIndexOf only when content-length occurs once.
            assertEquals(head.indexOf("content-length: " + SIZE), head.lastIndexOf("content-length"));
            assertTrue(head.contains("content-length: " + SIZE));
            assertFalse(head.contains("transfer-encoding"));
            // The body is what follows the head and its four-byte blank line; its length must
            // equal SIZE.
            assertEquals(SIZE, second.length() - head.length() - 4);
        }
        // The listener may lag behind the bytes the socket delivered, so this waits up to 100 × 20
        // ms = 2 s for it to catch up.
        for (int i = 0; i < 100 && sent.get() < SIZE; i++) Thread.sleep(20);
        assertEquals(SIZE, sent.get());
    }

    @Test
    public void clientPostsAndPings() throws Exception {
        HttpTransferClient client = HttpTransferClient.getInstance();
        assertEquals("{\"name\":\"Grüße\"}", client.postBody(base + "/echo", "{\"name\":\"Grüße\"}"));
        assertTrue(client.checkOnline(base + "/ping"));
        int port = server.getListeningPort();
        // @After stops this server a second time, which stop must tolerate.
        server.stop();
        // A refused connection must give false and null rather than throw.
        assertFalse(client.checkOnline("http://127.0.0.1:" + port + "/ping"));
        assertEquals(null, client.postBody("http://127.0.0.1:" + port + "/echo", "{}"));
    }
}
