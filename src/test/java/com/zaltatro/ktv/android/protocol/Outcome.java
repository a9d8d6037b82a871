package com.zaltatro.ktv.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.protocol.share.ShareProtocol;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Opus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;

/**
 * A request's outcome for the tests against the stub server: the data, or the failure's type;
 * and the steps the tests share (logging a player in, publishing an opus).
 */
public class Outcome<T> implements ResultCallback<T> {

    public T data;
    public ErrorType failure;
    public boolean done;

    @Override
    public void onSuccess(T data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onFailure(String message, ErrorType type) {
        failure = type;
        done = true;
    }

    /** Runs the main looper until the answer came; the data (null after a failure). */
    public T await() throws Exception {
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done;
            }
        });
        return data;
    }

    /** Waits for the answer; the failure's type, null after a success. */
    public ErrorType awaitFailure() throws Exception {
        await();
        return failure;
    }

    /**
     * This outcome as a request class's callback interface (one that extends ResultCallback):
     * its onSuccess and onFailure land here.
     */
    public <C> C as(Class<C> callbackType) {
        return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] {callbackType},
                new InvocationHandler() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onSuccess")) {
                            onSuccess((T) args[0]);
                        } else if (method.getName().equals("onFailure")) {
                            onFailure((String) args[0], (ErrorType) args[1]);
                        } else if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(Outcome.this, args);
                        }
                        return null;
                    }
                }));
    }

    /** Forgets the last answer, for the next request. */
    public Outcome<T> reset() {
        data = null;
        failure = null;
        done = false;
        return this;
    }

    /** An account name no other test uses. */
    public static String unique(String name) {
        return name + "-" + System.nanoTime();
    }

    /** Signs in the host account and logs it in (the app's sing mode); answers the player id. */
    public static int login(Context context, String account) throws Exception {
        AccountInfo.signIn(account);
        GlobalUser.setIsInSingModel(true);
        final Outcome<Boolean> result = new Outcome<Boolean>();
        GlobalUser.login(context, new GlobalUser.LoginCallback() {
            @Override
            public void onSuccess() {
                result.onSuccess(true);
            }

            @Override
            public void onFailure(String msg) {
                result.onFailure(msg, ErrorType.server);
            }
        });
        assertEquals(Boolean.TRUE, result.await());
        return GlobalUser.getKtvUserId();
    }

    /** The logged-in player publishes a recording (the app's share step); answers the opus id. */
    public static long publish(Context context, String songName, String text) throws Exception {
        return publishAt(context, songName, text, 116.4f, 39.9f);
    }

    /** publish, at a place (longitude, latitude). */
    public static long publishAt(Context context, String songName, String text, float longitude, float latitude)
            throws Exception {
        final Outcome<Long> result = new Outcome<Long>();
        new ShareProtocol(context).request(0, 7, "songhash", songName, unique("opushash"), text,
                longitude, latitude, "singer", new ShareProtocol.Callback() {
                    @Override
                    public void onSuccess(Opus.SShareOpus data) {
                        result.onSuccess(data.getOpusId());
                    }

                    @Override
                    public void onFailure(int code, String message, ErrorType type) {
                        result.onFailure(message, type);
                    }
                });
        long id = result.await();
        assertTrue(id > 0);
        return id;
    }
}
