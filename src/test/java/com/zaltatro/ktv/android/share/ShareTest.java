/*
 * Shares a published opus and checks the effects on the stub server, the WXShareApi message list
 * and the Weibo statuses. setUp signs in "sharer" and waits for GlobalUser.login, because publish
 * and both share paths need a logged-in player. publish sends the share protocol request and
 * returns the new opus id, and content wraps that id in the ShareContent the share code takes.
 * Each test then waits with StubEnv.await for a server-side effect before it asserts. tearDown
 * clears the Weibo account property that the Weibo test sets, so later tests start without it.
 */
package com.zaltatro.ktv.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.Weibo;
import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.common.share.channel.CancelMessage;
import com.zaltatro.common.share.channel.CompleteMessage;
import com.zaltatro.common.share.channel.ErrorMessage;
import com.zaltatro.common.share.channel.ShareListener;
import com.zaltatro.common.share.channel.WXShareApi;
import com.zaltatro.common.useraccount.SinaTokenKeeper;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.findfriend.StartSinaAuthActivity;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.share.entry.ShareEntry;
import com.zaltatro.ktv.android.share.widget.ShareDialog;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.ktv.android.protocol.share.ShareProtocol;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.WeiboEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Shares of a published opus through the share-channel stand-ins: WeChat answers success and the
 * opus is forwarded; Weibo without a token authorizes first, then posts the status.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalUser.setIsInSingModel(true);
        AccountInfo.signIn("sharer");
        final AtomicReference<String> login = new AtomicReference<String>();
        GlobalUser.login(activity, new GlobalUser.LoginCallback() {
            @Override
            public void onSuccess() {
                login.set("ok");
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is stored as is, so the assertion against "ok" shows it; a
                // null message would leave the reference unset and the wait unsatisfied.
                login.set(msg);
            }
        });
        StubEnv.await(isSet(login));
        assertEquals("ok", login.get());
    }

    @After
    public void tearDown() {
        System.clearProperty(Weibo.ACCOUNT_SETTING);
    }

    /**
     * Condition for StubEnv.await: true once any callback stored a non-null value.
     */
    private static Callable<Boolean> isSet(final AtomicReference<?> ref) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        };
    }

    /** Publishes a recording through the app's share protocol; the opus id. */
    private long publish(String hash) throws Exception {
        // Holds a Long opus id on success or the String message on failure; in the failure case
        // the cast on return throws ClassCastException, which fails the calling test.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new ShareProtocol(activity).request(0, 1, "SONGHASH", "Blue Moon", hash, "listen", 200, 100, "Singer",
                new ShareProtocol.Callback() {
                    @Override
                    public void onSuccess(Opus.SShareOpus data) {
                        result.set(data.getOpusId());
                    }

                    @Override
                    public void onFailure(int code, String message, ErrorType type) {
                        result.set(message);
                    }
                });
        StubEnv.await(isSet(result));
        return (Long) result.get();
    }

    /**
     * The Weibo test expects the posted status to be exactly this content text followed by a space
     * and the share url.
     */
    private static ShareContent content(long opusId) {
        ShareContent content = new ShareContent();
        content.setTitle("Blue Moon");
        content.setOpusName("Blue Moon");
        content.setContent(ShareContent.formatSelfShareText("Blue Moon"));
        content.setOpusId(opusId);
        return content;
    }

    @Test
    public void weChatShareReportsSuccessAndForwardsTheOpus() throws Exception {
        final long opusId = publish("WXHASH0001");
        // Counted before the share so the assertion compares against the earlier size instead of
        // assuming an empty list.
        int sentBefore = WXShareApi.sentMessages.size();
        ShareDialog dialog = new ShareDialog(activity, true, null);
        dialog.setShareModel(content(opusId));

        // Position 2 is the item this test expects to send through WXShareApi.
        dialog.onItemSelected(2);
        // The toast and the sent message are checked only after the server has counted exactly one
        // forward of this opus.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().opus(opusId).forwards == 1;
            }
        });

        assertEquals(activity.getString(com.zaltatro.ktv.R.string.ktv_share_success),
                ShadowToast.getTextOfLatestToast());
        List<WXMediaMessage> sent = WXShareApi.sentMessages;
        assertEquals(sentBefore + 1, sent.size());
        WXMediaMessage msg = sent.get(sent.size() - 1);
        assertEquals("Blue Moon", msg.title);
        // The webpage object must carry a non-empty url.
        assertTrue(((WXWebpageObject) msg.mediaObject).webpageUrl.length() > 0);
    }

    @Test
    public void weiboShareWithoutTokenAuthorizesFirstThenPosts() throws Exception {
        // The statuses are looked up below under the same account id; tearDown clears the property
        // after the test.
        System.setProperty(Weibo.ACCOUNT_SETTING, "5550001");
        // Precondition: no valid stored token, so sharing has to start authorization first.
        assertFalse(SinaTokenKeeper.readAccessToken(activity).isSessionValid());
        ShareContent content = content(publish("WBHASH0001"));
        content.setUrl("http://share.example/opus/1");
        final AtomicReference<String> outcome = new AtomicReference<String>();

        new ShareEntry(activity).shareImage(content, new ShareListener() {
            @Override
            public void onComplete(CompleteMessage msg) {
                outcome.set("complete");
            }

            @Override
            public void onError(ErrorMessage msg) {
                outcome.set("error");
            }

            @Override
            public void onCancel(CancelMessage msg) {
                outcome.set("cancel");
            }
        });
        // Waits until sharing starts an activity; at that point no status may have been posted, so
        // posting waits on authorization.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartSinaAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(WeiboEndpoints.of(server).statuses("5550001").isEmpty());

        // Creating the authorization activity from the captured intent is expected to complete
        // authorization, after which the share finishes and the listener reports complete.
        Robolectric.buildActivity(StartSinaAuthActivity.class, auth).create();
        StubEnv.await(isSet(outcome));

        assertEquals("complete", outcome.get());
        // After authorization the stored token must be valid and exactly one status posted.
        assertTrue(SinaTokenKeeper.readAccessToken(activity).isSessionValid());
        List<WeiboEndpoints.Status> posted = WeiboEndpoints.of(server).statuses("5550001");
        assertEquals(1, posted.size());
        assertEquals(content.getContent() + " http://share.example/opus/1", posted.get(0).text);
    }
}
