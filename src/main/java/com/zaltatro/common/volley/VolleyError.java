package com.zaltatro.common.volley;

/**
 * Why an image could not be had: the HTTP status, an I/O failure or bytes that do not decode.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
