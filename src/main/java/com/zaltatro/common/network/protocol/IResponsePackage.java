package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.NetworkResponse;

import org.apache.http.Header;

/**
 * Takes the outcome of one request from NetworkClient.
 */
public interface IResponsePackage<T> {

    /** The server answered with a status other than 200. */
    void onHeaderException(int ktvStatusCode, String statusLine, int httpStatusCode, Header[] headers);

    /** The body of an answer with a status other than 200. */
    void onContentException(int ktvStatusCode, String errMsg, int httpStatusCode, byte[] content);

    /** The body of an answer with status 200. */
    void setContext(byte[] data);

    void getResponseData(T t);

    NetworkResponse.ResponseType getResponseType();
}
