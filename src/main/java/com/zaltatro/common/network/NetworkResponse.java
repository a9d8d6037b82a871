package com.zaltatro.common.network;

/**
 * How a response body is handed on.
 */
public class NetworkResponse {

    public enum ResponseType {
        /** The whole body as bytes. */
        DEFAULT,
        BYTES
    }
}
