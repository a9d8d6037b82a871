/*
 * Exercises the request layer against the stub server under Robolectric: login through GlobalUser,
 * a typed player-info request, a raw request whose answer cannot be parsed, and a request expected
 * to go out as GET. Each test starts an asynchronous call whose callback writes into an
 * AtomicReference. StubEnv.await then polls the Callable from done until that reference is
 * non-null, and only after that do the assertions run. setUp must run first, since it takes the
 * stub server and the application context and calls GlobalUser.setIsInSingModel(true) before any
 * login.
 */
package com.zaltatro.ktv.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoAltRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoRequest;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.proto.sing.Player;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoRequestTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        context = RuntimeEnvironment.getApplication();
        GlobalUser.setIsInSingModel(true);
    }

    /**
     * Logs in the account signed in beforehand through AccountInfo.signIn. A failure stores its
     * message behind a "failed: " prefix, so the assertEquals against "ok" shows the reason in its
     * report.
     */
    private void login() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        GlobalUser.login(context, new GlobalUser.LoginCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(String msg) {
                result.set("failed: " + msg);
            }
        });
        StubEnv.await(done(result));
        assertEquals("ok", result.get());
    }

    /**
     * True once any callback stored a non-null value; a callback that stores null never ends the
     * wait.
     */
    private static Callable<Boolean> done(final AtomicReference<?> result) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        };
    }

    @Test
    public void newPlayerLogsInAndSecondLoginFindsTheSamePlayer() throws Exception {
        AccountInfo.signIn("first-login");
        login();
        int playerId = GlobalUser.getKtvUserId();
        assertTrue(playerId > 0);
        // The first login of a new account marks the player as first and takes the sign-in name as
        // its nickname.
        assertTrue(GlobalUser.getCurrentUser().isFirst);
        assertEquals("first-login", GlobalUser.getCurrentUser().nickname);

        // A second login of the same account must return the same player id with isFirst cleared.
        login();
        assertEquals(playerId, GlobalUser.getKtvUserId());
        assertFalse(GlobalUser.getCurrentUser().isFirst);
    }

    @Test
    public void protocolErrorReachesTheFailureMethod() throws Exception {
        final AtomicReference<ErrorType> failure = new AtomicReference<ErrorType>();
        // For id 424242 the test expects the failure method with ErrorType.protocol. onSuccess
        // stores null, so a success cannot satisfy done and the wait never ends with a pass.
        new GetPlayerInfoRequest(context).getPlayerInfo(424242,
                new GetPlayerInfoRequest.GetPlayerInfoCallback() {
                    @Override
                    public void onSuccess(Player.SPlayerInfo data) {
                        failure.set(null);
                    }

                    @Override
                    public void onFailure(String message, ErrorType type) {
                        failure.set(type);
                    }
                });
        StubEnv.await(done(failure));
        assertEquals(ErrorType.protocol, failure.get());
    }

    @Test
    public void anAnswerThatIsNoServerMessageReachesTheFailureMethod() throws Exception {
        // The raw handler answers every request with two bytes that the test expects not to parse
        // as a server message.
        server.registerRaw("/not-a-message", new StubServer.RawHandler() {
            @Override
            public byte[] handle(String httpMethod, String path, String rawQuery, byte[] body) {
                return new byte[] {(byte) 0xff, (byte) 0xff};
            }
        });
        final AtomicReference<ErrorType> failure = new AtomicReference<ErrorType>();
        // Sent directly through ProtoRequest to the raw path, with the response class passed to
        // ResponseHandler so the answer is parsed as SPlayerInfo; the expected failure type is
        // ErrorType.server, not protocol.
        new ProtoRequest(context).sendRequest(null, server.baseUrl() + "/not-a-message",
                "not_a_message", Player.CPlayerInfo.newBuilder().setPlayerId(1).build(),
                new ResponseHandler<Player.SPlayerInfo>(Player.SPlayerInfo.class) {
                    @Override
                    public void onSuccess(Player.SPlayerInfo data) {
                    }

                    @Override
                    public void onFailure(String err, ErrorType type) {
                        failure.set(type);
                    }
                });
        StubEnv.await(done(failure));
        assertEquals(ErrorType.server, failure.get());
    }

    @Test
    public void cdnRequestGoesAsGet() throws Exception {
        AccountInfo.signIn("cdn-reader");
        login();
        final AtomicReference<Player.SPlayerInfo> info = new AtomicReference<Player.SPlayerInfo>();
        new GetPlayerInfoAltRequest(context).getPlayerInfoAlt(GlobalUser.getKtvUserId(),
                new GetPlayerInfoAltRequest.GetPlayerInfoAltCallback() {
                    @Override
                    public void onSuccess(Player.SPlayerInfo data) {
                        info.set(data);
                    }

                    @Override
                    public void onFailure(String message, ErrorType type) {
                    }
                });
        StubEnv.await(done(info));
        assertEquals("cdn-reader", info.get().getNickname());
        // The stub server records the HTTP method per path, so this checks that the cdn request
        // was sent as GET.
        assertEquals("GET", server.lastHttpMethod("/cdn/user/get_playerinfo/v02"));
    }
}
