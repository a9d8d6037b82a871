package com.zaltatro.ktv.android.request;

/**
 * Where a request failed: the server's protocol answer, the server or the transport, the client
 * before sending, or offline mode.
 */
public enum ErrorType {
    protocol, server, client, offline
}
