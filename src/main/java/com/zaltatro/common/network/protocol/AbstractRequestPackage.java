package com.zaltatro.common.network.protocol;

import java.util.Hashtable;

import org.apache.http.Header;

/**
 * Holds the request params and the default headers of a request.
 */
public abstract class AbstractRequestPackage implements IRequestPackage {

    protected Hashtable<String, Object> requestParams = null;

    public void setRequestParams(Hashtable<String, Object> params) {
        this.requestParams = params;
    }

    @Override
    public Header[] getHttpHeaders() {
        return new Header[0];
    }
}
