package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * What NetworkClient needs to send one request.
 */
public interface IRequestPackage {

    String getUrl();

    /** "GET" or "POST". */
    String getRequestType();

    String getRequestModuleName();

    Header[] getHttpHeaders();

    /** The body of a POST; null sends none. */
    HttpEntity getPostRequestEntity();

    /** The encoded query of a GET, without "?"; "" sends none. */
    String getGetRequestParams();
}
