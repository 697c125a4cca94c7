/*
 * Gives NanoHTTPD the status codes this server answers with, each paired with its numeric code and
 * reason phrase.
 */
package com.evrarel.shareplus.modules.server;

import fi.iki.elonen.NanoHTTPD;

/**
 * Response status codes with their reason phrases.
 */
public enum HttpStatus implements NanoHTTPD.Response.IStatus {
    OK(200, "OK"),
    NOT_FOUND(404, "Not Found"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int code;
    private final String reason;

    HttpStatus(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public String getDescription() {
        // The status line text, for example NOT_FOUND gives "404 Not Found".
        return code + " " + reason;
    }

    @Override
    public int getRequestStatus() {
        return code;
    }
}
