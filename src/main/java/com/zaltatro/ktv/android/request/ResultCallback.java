package com.zaltatro.ktv.android.request;

/**
 * The outcome of one request.
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(String message, ErrorType type);
}
