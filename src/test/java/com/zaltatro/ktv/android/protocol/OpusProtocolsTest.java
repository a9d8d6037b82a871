/*
 * Calls the opus request classes directly with the application context against the stub server,
 * and turns their callbacks into waitable Outcome objects through Outcome.as. Each private helper
 * wraps one request and answers its data, or its failure type where the test checks failures.
 * Outcome.login sets the current player, whose session the requests run under, so the order of
 * logins decides who publishes, comments, praises or deletes. The tests cover publishing with its
 * info, lists, listen and forward counts; an unknown id; comment order, replies and paging;
 * praising once per player; owner-only deletion; and the nearby list by sex and distance.
 */
package com.zaltatro.ktv.android.protocol;

import static com.zaltatro.ktv.android.protocol.Outcome.login;
import static com.zaltatro.ktv.android.protocol.Outcome.publish;
import static com.zaltatro.ktv.android.protocol.Outcome.publishAt;
import static com.zaltatro.ktv.android.protocol.Outcome.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.ktv.android.api.opus.DeleteOpusProtocol;
import com.zaltatro.ktv.android.api.opus.GetGuestOpusListProtocol;
import com.zaltatro.ktv.android.api.opus.GetOpusListProtocol;
import com.zaltatro.ktv.android.api.rank.LbsOpusRequest;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.protocol.opus.CommentProtocol;
import com.zaltatro.ktv.android.protocol.opus.GetOpusInfoV3Protocol;
import com.zaltatro.ktv.android.protocol.opus.GetOpusPrivateInfoProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusCommentListProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusPraiseListProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseOpusProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseStatusProtocol;
import com.zaltatro.ktv.android.protocol.opus.ReportOpusPlayProtocol;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.forward.ForwardOpusProtocol;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Rank;

import java.util.List;

import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The opus requests against the stub server: publish, info, lists, listens, forwards, comments, praise, delete. */
@RunWith(RobolectricTestRunner.class)
public class OpusProtocolsTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Answers the opus info, waiting on the main looper until the stub server has replied.
     */
    private Opus.SGetOpusInfo_V3 info(long opusId) throws Exception {
        Outcome<Opus.SGetOpusInfo_V3> r = new Outcome<Opus.SGetOpusInfo_V3>();
        new GetOpusInfoV3Protocol(context).request(opusId, r.as(GetOpusInfoV3Protocol.Callback.class));
        return r.await();
    }

    /**
     * The comment is sent as the current GlobalUser player; the whole Outcome is returned so
     * callers read either data or failure.
     */
    private Outcome<Opus.SAddOpusComment> comment(long opusId, String text, long replyTo, int replyPlayer)
            throws Exception {
        Outcome<Opus.SAddOpusComment> r = new Outcome<Opus.SAddOpusComment>();
        new CommentProtocol(context).request(opusId, text, replyTo, GlobalUser.getKtvUserId(), replyPlayer, 2, 0,
                r.as(CommentProtocol.Callback.class));
        r.await();
        return r;
    }

    /**
     * Asks for up to 100 comments; offset 0 gives the newest, and a comment's id gives the ones
     * older than it, as the paging test shows.
     */
    private List<Opus.CommentData> comments(long opusId, long offsetId) throws Exception {
        Outcome<List<Opus.CommentData>> r = new Outcome<List<Opus.CommentData>>();
        new OpusCommentListProtocol(context).request(opusId, 100, offsetId, 0, 0, r.as(OpusCommentListProtocol.Callback.class));
        return r.await();
    }

    /**
     * Answers null when the praise was accepted, or the failure type.
     */
    private ErrorType praise(long opusId) throws Exception {
        Outcome<Boolean> r = new Outcome<Boolean>();
        new PraiseOpusProtocol(context).request(opusId, 0, 0, r.as(PraiseOpusProtocol.Callback.class));
        return r.awaitFailure();
    }

    private boolean praised(long opusId, int playerId) throws Exception {
        Outcome<Opus.SPraiseStatus> r = new Outcome<Opus.SPraiseStatus>();
        new PraiseStatusProtocol(context).request(opusId, playerId, r.as(PraiseStatusProtocol.Callback.class));
        return r.await().getIsPraise();
    }

    /**
     * Answers null when the delete was accepted, or the failure type.
     */
    private ErrorType delete(long opusId) throws Exception {
        Outcome<Boolean> r = new Outcome<Boolean>();
        new DeleteOpusProtocol(context).deleteOpus(opusId, r.as(DeleteOpusProtocol.DeleteOpusCallback.class));
        return r.awaitFailure();
    }

    /**
     * The opus list another player sees for playerId; the tests use it to find a published opus
     * and to see a deleted one gone.
     */
    private List<Opus.PBOpusInfo> opusListOf(int playerId) throws Exception {
        Outcome<Opus.SGetOpusList> r = new Outcome<Opus.SGetOpusList>();
        new GetGuestOpusListProtocol(context).getGuestOpusList(playerId, 0, 1, 10,
                r.as(GetGuestOpusListProtocol.GetGuestOpusListCallback.class));
        return r.await().getOpusInfoList();
    }

    @Test
    public void publishedOpusHasItsInfoListsListensAndForwards() throws Exception {
        int owner = login(context, unique("singer"));
        long opusId = publish(context, "Moon River", "my first song");

        Opus.SGetOpusInfo_V3 info = info(opusId);
        assertEquals("Moon River", info.getBaseInfo().getOpusName());
        assertEquals("my first song", info.getBaseInfo().getDescr());
        assertEquals(owner, info.getBaseInfo().getPlayer().getPlayerId());
        // A published opus has status 1; after deletion the same field reads 0.
        assertEquals(1, info.getBaseInfo().getStatus());
        assertEquals(0, info.getListenNum());
        assertEquals(opusId, opusListOf(owner).get(0).getBaseInfo().getOpusId());
        Outcome<Opus.SGetOpusList> mine = new Outcome<Opus.SGetOpusList>();
        new GetOpusListProtocol(context).getOpusList(owner, 0, 1, 10, mine.as(GetOpusListProtocol.GetOpusListCallback.class));
        assertEquals(opusId, mine.await().getOpusInfo(0).getBaseInfo().getOpusId());

        Outcome<Boolean> listened = new Outcome<Boolean>();
        // Reports one listen; the info below must then show a listen count of 1.
        new ReportOpusPlayProtocol(context).request(opusId, 7, "songhash", listened.as(ReportOpusPlayProtocol.Callback.class));
        assertEquals(Boolean.TRUE, listened.await());
        assertEquals(1, info(opusId).getListenNum());

        // A different player forwards, so the forward counts on someone else's opus.
        login(context, unique("forwarder"));
        Outcome<Boolean> forwarded = new Outcome<Boolean>();
        new ForwardOpusProtocol(context).request(opusId, "http://share/1", forwarded.as(ForwardOpusProtocol.Callback.class));
        assertEquals(Boolean.TRUE, forwarded.await());
        assertEquals(1, info(opusId).getForwardNum());
    }

    @Test
    public void unknownOpusIsAProtocolError() throws Exception {
        Outcome<Opus.SGetOpusInfo_V3> r = new Outcome<Opus.SGetOpusInfo_V3>();
        // An id the stub server has no opus for answers a protocol error, not a server one.
        new GetOpusInfoV3Protocol(context).request(987654321L, r.as(GetOpusInfoV3Protocol.Callback.class));
        assertEquals(ErrorType.protocol, r.awaitFailure());
    }

    @Test
    public void commentsListNewestFirstWithTheReplyAndPageByOffset() throws Exception {
        int owner = login(context, unique("commented"));
        long opusId = publish(context, "Yesterday", "");
        int listener = login(context, unique("listener"));
        // A top-level comment from the listener: reply-to comment 0 and reply player 0.
        Outcome<Opus.SAddOpusComment> first = comment(opusId, "lovely", 0, 0);
        assertNull(first.failure);
        // A reply to the first comment addressed to the owner; the list must then carry the owner
        // as reply player.
        assertNull(comment(opusId, "thanks!", first.data.getCommentId(), owner).failure);
        // A whitespace-only comment is refused with a protocol error and is not counted.
        assertEquals(ErrorType.protocol, comment(opusId, "   ", 0, 0).failure);

        // Newest first, so the reply comes before the comment it answers.
        List<Opus.CommentData> comments = comments(opusId, 0);
        assertEquals(2, comments.size());
        assertEquals("thanks!", comments.get(0).getContent());
        assertEquals(owner, comments.get(0).getReplyPlayerBase().getPlayerId());
        assertEquals("lovely", comments.get(1).getContent());
        assertEquals(listener, comments.get(1).getPlayerId());
        // The count is 2: the whitespace comment was refused.
        assertEquals(2, info(opusId).getCommentNum());

        // Passing the newest comment's id as offset leaves only the older "lovely".
        List<Opus.CommentData> older = comments(opusId, comments.get(0).getCommentId());
        assertEquals(1, older.size());
        assertEquals("lovely", older.get(0).getContent());
    }

    @Test
    public void praiseCountsOncePerPlayerInStatusListAndGuests() throws Exception {
        int owner = login(context, unique("praised"));
        long opusId = publish(context, "Hey Jude", "");
        int fan = login(context, unique("praiser"));

        // The first praise from the fan succeeds and the second is refused, so each player counts
        // once.
        assertNull(praise(opusId));
        assertEquals(ErrorType.protocol, praise(opusId));
        assertTrue(praised(opusId, fan));
        // The owner never praised, so the status is false for the owner.
        assertFalse(praised(opusId, owner));

        Outcome<List<Opus.PraiseInfo>> list = new Outcome<List<Opus.PraiseInfo>>();
        new OpusPraiseListProtocol(context).request(opusId, 0, 100, list.as(OpusPraiseListProtocol.Callback.class));
        assertEquals(1, list.await().size());
        assertEquals(fan, list.data.get(0).getPlayerBase().getPlayerId());

        Opus.SGetOpusInfo_V3 info = info(opusId);
        assertEquals(1, info.getPraiseNum());
        // The info's player list carries the one praiser, the fan.
        assertEquals(fan, info.getPlayerinfo(0).getPlayerId());

        Outcome<Opus.SGetOpusPrivateInfo> mine = new Outcome<Opus.SGetOpusPrivateInfo>();
        new GetOpusPrivateInfoProtocol(context).request(opusId, fan, mine.as(GetOpusPrivateInfoProtocol.Callback.class));
        assertTrue(mine.await().getIsPraise());
        // isFocus reads 0 for the fan, who follows no one in this test.
        assertEquals(0, mine.data.getIsFocus());
    }

    @Test
    public void onlyTheOwnerDeletesAndADeletedOpusLeavesTheList() throws Exception {
        // The owner's account name is kept so the owner can log in again after the stranger's
        // attempt.
        String ownerAccount = unique("deleter");
        int owner = login(context, ownerAccount);
        long opusId = publish(context, "Let It Be", "");
        login(context, unique("stranger"));
        // The stranger, now logged in, is refused with a protocol error.
        assertEquals(ErrorType.protocol, delete(opusId));

        login(context, ownerAccount);
        assertNull(delete(opusId));
        assertEquals(0, info(opusId).getBaseInfo().getStatus());
        // After deletion the opus leaves the owner's list while its info stays readable with
        // status 0.
        assertTrue(opusListOf(owner).isEmpty());
        // Commenting on a deleted opus is refused.
        assertEquals(ErrorType.protocol, comment(opusId, "too late", 0, 0).failure);
    }

    @Test
    public void nearbyListsPlayersOfOneSexNearestFirst() throws Exception {
        // Far out at sea, so that other tests' opus are farther away than these.
        float lon = -150f;
        float lat = -40f;
        int far = login(context, unique("far"));
        // Half a degree of longitude east for the far opus, against a hundredth for the near one,
        // so the near one must come first.
        long farOpus = publishAt(context, "Far", "", lon + 0.5f, lat);
        int near = login(context, unique("near"));
        long nearOpus = publishAt(context, "Near", "", lon + 0.01f, lat);
        int other = login(context, unique("other-sex"));
        // The other-sex opus is exactly at the query point but must be left out of the boys' list.
        long otherOpus = publishAt(context, "Other", "", lon, lat);
        // Sexes are set in the stub's state after publishing; the boys' query then returns exactly
        // the two players set to 1.
        server.state().player(far).sex = 1;
        server.state().player(near).sex = 1;
        server.state().player(other).sex = 0;

        Outcome<Rank.SLBSOpus> r = new Outcome<Rank.SLBSOpus>();
        new LbsOpusRequest(context).getLbsOpusList(Rank.LBSType.LBS_BOY, 1, 2, lon, lat, r.as(LbsOpusRequest.LbsOpusCallback.class));
        List<Rank.LBSOpus> boys = r.await().getLbsOpusList();
        assertEquals(2, boys.size());
        assertEquals(nearOpus, boys.get(0).getBaseInfo().getOpusId());
        assertEquals(farOpus, boys.get(1).getBaseInfo().getOpusId());
        assertTrue(boys.get(0).getDistance() < boys.get(1).getDistance());

        // reset() clears the first answer; without it done is already true and await would return
        // the boys' result at once.
        new LbsOpusRequest(context).getLbsOpusList(Rank.LBSType.LBS_GIRL, 1, 1, lon, lat, r.reset().as(LbsOpusRequest.LbsOpusCallback.class));
        assertEquals(otherOpus, r.await().getLbsOpus(0).getBaseInfo().getOpusId());
    }
}
