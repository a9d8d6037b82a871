/*
 * Lets a subclass send a form-encoded request and handle its answer in one object, by passing
 * itself to NetworkClient as both the request and the response package. Subclasses put params into
 * mParams, the same table the base class keeps as requestParams, and the params are encoded as
 * UTF-8 into the query for a GET or into the body for a POST.
 */
package com.zaltatro.common.request;

import android.content.Context;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.protocol.AbstractRequestPackage;
import com.zaltatro.common.network.protocol.IResponsePackage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request that is its own response package: subclasses give the url and params, and take the
 * answer in setContext or the exception hooks.
 */
public abstract class BaseRequest extends AbstractRequestPackage implements IResponsePackage<Object> {

    protected Context mContext;

    protected Hashtable<String, Object> mParams = new Hashtable<String, Object>();

    protected BaseRequest(Context context) {
        this.mContext = context;
        setRequestParams(mParams);
    }

    /** Sends the request on the calling thread. */
    public void request() throws Exception {
        // Blocks until the answer has been handed to this object's hooks; an IOException from
        // NetworkClient reaches the caller.
        NetworkClient.getInstance().request(this, this);
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getGetRequestParams() {
        return URLEncodedUtils.format(toList(), "UTF-8");
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            return new UrlEncodedFormEntity(toList(), "UTF-8");
        } catch (Exception e) {
            // With a null entity, NetworkClient posts no body.
            return null;
        }
    }

    private ArrayList<BasicNameValuePair> toList() {
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // Params come out in the Hashtable's iteration order, not the order they were put in; each
        // value is written with String.valueOf, so 5 becomes "5".
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
        }
        return list;
    }

    @Override
    public void getResponseData(Object t) {
    }

    @Override
    public NetworkResponse.ResponseType getResponseType() {
        return NetworkResponse.ResponseType.DEFAULT;
    }
}
