/*
 * Calls the social request classes directly, with no UI, against the stub server and checks their
 * replies. Each call passes an Outcome adapted by as(...) to the request's callback type, then
 * blocks on await() for the data or on awaitFailure() for the error type. A reset Outcome is
 * reused for repeat calls. The acting player changes by calling login again with a saved account
 * name; unique gives fresh names so tests do not share players. Small helpers wrap the follow,
 * follow-status, feed, message and association-report requests used by several tests.
 */
package com.zaltatro.ktv.android.friend;

import static com.zaltatro.ktv.android.protocol.Outcome.login;
import static com.zaltatro.ktv.android.protocol.Outcome.publish;
import static com.zaltatro.ktv.android.protocol.Outcome.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.ktv.android.api.profile.AddPlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.DeletePlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.DetailInfoUpdater;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoDetailV2Request;
import com.zaltatro.ktv.android.api.profile.PlayerInfoUpdater;
import com.zaltatro.ktv.android.api.profile.SearchPlayerRequest;
import com.zaltatro.ktv.android.event.FriendEventApi;
import com.zaltatro.ktv.android.message2.DelMyMessageRequest;
import com.zaltatro.ktv.android.message2.MyMessageRequest;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.android.protocol.opus.CommentProtocol;
import com.zaltatro.ktv.android.protocol.star.StarListApi;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.forward.ForwardOpusProtocol;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.News;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Star;

import java.util.Arrays;
import java.util.List;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The social requests against the stub server: follows, friends' events, messages, the Weibo link, stars and search. */
@RunWith(RobolectricTestRunner.class)
public class SocialApisTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Both fields are set again before every test.
        server = StubEnv.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The tests use type 0 to follow a player and type 1 to drop the follow, both as the current
     * player.
     */
    private Friend.SFocus focus(int friendId, int type) throws Exception {
        Outcome<Friend.SFocus> r = new Outcome<Friend.SFocus>();
        new FocusApi(context).requestFocus(friendId, type, r.as(FocusApi.FocusCallback.class));
        return r.await();
    }

    /**
     * Values the tests expect: 0 when playerId does not follow friendId, 1 for a one-way follow, 2
     * when both follow each other.
     */
    private int focusStatus(int playerId, int friendId) throws Exception {
        Outcome<Friend.SGetFocusStatus> r = new Outcome<Friend.SGetFocusStatus>();
        new FocusStatusApi(context).queryFocusStatus(playerId, friendId, r.as(FocusStatusApi.FocusStatusCallback.class));
        return r.await().getIsFocus();
    }

    /**
     * forwards picks the notices query, which carries forwarded opus, over the events query for
     * published opus. Both ask for page 1 with 20 items.
     */
    private List<Event.EventInfo> events(boolean forwards, int viewer) throws Exception {
        Outcome<List<Event.EventInfo>> r = new Outcome<List<Event.EventInfo>>();
        if (forwards) {
            new FriendEventApi(context).queryFriendNotices(1, 20, 0, viewer, r.as(FriendEventApi.FriendEventCallback.class));
        } else {
            new FriendEventApi(context).queryFriendEvents(1, 20, 0, viewer, r.as(FriendEventApi.FriendEventCallback.class));
        }
        return r.await();
    }

    /**
     * Fetches the current player's messages from 0.
     */
    private List<News.MyMessage> myMessages() throws Exception {
        Outcome<List<News.MyMessage>> r = new Outcome<List<News.MyMessage>>();
        new MyMessageRequest(context).queryMyMessages(0, r.as(MyMessageRequest.MyMessageCallback.class));
        return r.await();
    }

    @Test
    public void followShowsInFansListStatusAndBatchStatus() throws Exception {
        String fanAccount = unique("fan");
        int fan = login(context, fanAccount);
        String idolAccount = unique("idol");
        int idol = login(context, idolAccount);
        // The stranger goes straight into the stub state and never logs in; it only serves as a
        // non-followed id in the batch query.
        StubState.PlayerRecord stranger = server.state().addPlayer(0, unique("imei"));

        // Logging in again as the fan makes the follow below come from the fan.
        login(context, fanAccount);
        Friend.SFocus followed = focus(idol, 0);
        assertEquals(0, followed.getResult());
        assertEquals(1, followed.getIsFocus());
        assertEquals(1, focusStatus(fan, idol));
        // A follow is one-way: the idol does not follow the fan back.
        assertEquals(0, focusStatus(idol, fan));

        Outcome<Friend.SFansList> fans = new Outcome<Friend.SFansList>();
        new FansListApi(context).queryFansList(idol, 1, 30, fans.as(FansListApi.FansListCallback.class));
        assertEquals(1, fans.await().getPlayerCount());
        assertEquals(fan, fans.data.getPlayer(0).getPlayerId());

        login(context, idolAccount);
        // The idol follows back, so the status becomes mutual (2).
        assertEquals(2, focus(fan, 0).getIsFocus());
        Outcome<Friend.SGetBatchFocusStatus> batch = new Outcome<Friend.SGetBatchFocusStatus>();
        // Statuses come back in request order: index 0 for the fan, index 1 for the stranger.
        new BatchFocusStatusApi(context).queryBatchFocusStatus(idol, Arrays.asList(fan, stranger.id),
                batch.as(BatchFocusStatusApi.BatchFocusStatusCallback.class));
        assertEquals(2, batch.await().getFocusStatusBase(0).getIsFocus());
        assertEquals(stranger.id, batch.data.getFocusStatusBase(1).getFriendId());
        assertEquals(0, batch.data.getFocusStatusBase(1).getIsFocus());

        // Dropping the follow only changes the idol's side. The fan still follows the idol, and
        // the idol's own follow list becomes empty.
        assertEquals(0, focus(fan, 1).getIsFocus());
        assertEquals(1, focusStatus(fan, idol));
        Outcome<Friend.SFocusList> following = new Outcome<Friend.SFocusList>();
        new FocusListApi(context).queryFocusList(idol, 1, 30, following.as(FocusListApi.FocusListCallback.class));
        assertEquals(0, following.await().getPlayerCount());
    }

    @Test
    public void eventsShowTheOpusAndForwardsOfFollowedPlayersOnly() throws Exception {
        String singerAccount = unique("feed-singer");
        int singer = login(context, singerAccount);
        long opusId = publish(context, "Hotel California", "from the beach");
        // A second account publishes an opus the viewer never follows, so it must stay out of the
        // viewer's feed.
        login(context, unique("not-followed"));
        long otherOpus = publish(context, "Imagine", "");
        int viewer = login(context, unique("viewer"));
        focus(singer, 0);

        List<Event.EventInfo> opus = events(false, viewer);
        assertEquals(1, opus.size());
        assertEquals(opusId, opus.get(0).getOpusBaseInfo().getOpusId());
        assertEquals(singer, opus.get(0).getEventPlayer().getPlayerId());
        assertEquals("from the beach", opus.get(0).getOpusBaseInfo().getDescr());
        // Nothing has been forwarded yet, so the notices feed is empty.
        assertTrue(events(true, viewer).isEmpty());

        // The singer, whom the viewer follows, forwards the other account's opus.
        login(context, singerAccount);
        Outcome<Boolean> forwarded = new Outcome<Boolean>();
        new ForwardOpusProtocol(context).forward(otherOpus, "", forwarded.as(ForwardOpusProtocol.Callback.class));
        assertEquals(Boolean.TRUE, forwarded.await());

        List<Event.EventInfo> forwards = events(true, viewer);
        assertEquals(1, forwards.size());
        // The forward appears as type 2, points to the forwarded opus as parent and keeps its
        // name. It is credited to the singer who forwarded it, not to the author.
        assertEquals(2, forwards.get(0).getOpusBaseInfo().getType());
        assertEquals(otherOpus, forwards.get(0).getOpusBaseInfo().getOpusParentId());
        assertEquals("Imagine", forwards.get(0).getOpusBaseInfo().getOpusName());
        assertEquals(singer, forwards.get(0).getEventPlayer().getPlayerId());
    }

    @Test
    public void aCommentOnMyOpusIsAMessageUntilDeleted() throws Exception {
        String ownerAccount = unique("inbox");
        login(context, ownerAccount);
        long opusId = publish(context, "Blackbird", "");
        int commenter = login(context, unique("commenter"));
        Outcome<Opus.SAddOpusComment> added = new Outcome<Opus.SAddOpusComment>();
        // Comments on the owner's opus as the commenter; the test expects no failure type.
        new CommentProtocol(context).request(opusId, "bravo", 0, commenter, 0, 2, 0, added.as(CommentProtocol.Callback.class));
        assertNull(added.awaitFailure());

        login(context, ownerAccount);
        List<News.MyMessage> messages = myMessages();
        assertEquals(1, messages.size());
        News.MyMessage message = messages.get(0);
        // A comment shows as action 1 in the opus owner's messages, with the same comment id the
        // add returned.
        assertEquals(1, message.getAction());
        assertEquals("bravo", message.getContent());
        assertEquals(opusId, message.getOpusId());
        assertEquals("Blackbird", message.getOpusName());
        assertEquals(commenter, message.getPlayerBase().getPlayerId());
        assertEquals(added.data.getCommentId(), message.getCommentId());

        Outcome<Boolean> deleted = new Outcome<Boolean>();
        // Deletion is keyed by the message's time.
        new DelMyMessageRequest(context).deleteMessages(message.getTime(), deleted.as(DelMyMessageRequest.DelMyMessageCallback.class));
        assertEquals(Boolean.TRUE, deleted.await());
        assertTrue(myMessages().isEmpty());
        // The message with that time is already gone, so deleting it again fails with a protocol
        // error.
        new DelMyMessageRequest(context).deleteMessages(message.getTime(), deleted.reset().as(DelMyMessageRequest.DelMyMessageCallback.class));
        assertEquals(ErrorType.protocol, deleted.awaitFailure());
    }

    @Test
    public void weiboFriendsOnTheAppAreToFollowAndTheOthersToInvite() throws Exception {
        String linkedAccount = unique("weibo-friend");
        int onApp = login(context, linkedAccount);
        String openId = unique("sina");
        // The first report links the open id to the player. Reporting it again reports ASSOCIATED,
        // and another player reporting the same open id gets LIMIT.
        assertEquals(Friend.ReportResult.SUCCESS, report(onApp, openId));
        assertEquals(Friend.ReportResult.ASSOCIATED, report(onApp, openId));
        int me = login(context, unique("weibo-me"));
        assertEquals(Friend.ReportResult.LIMIT, report(me, openId));

        // Uploads two Weibo friends: the already linked open id and a fresh one no player is
        // linked to.
        List<Friend.OpenUser> friends = Arrays.asList(
                Friend.OpenUser.newBuilder().setOpenId(openId).setNickname("on the app").build(),
                Friend.OpenUser.newBuilder().setOpenId(unique("sina")).setNickname("not yet").build());
        Outcome<Boolean> uploaded = new Outcome<Boolean>();
        new AdviceRelationApi(context).submitAdviceRelation(me, 2, 0, Friend.AdviceType.LOW, Friend.OpenPlatform.SINA,
                friends, uploaded.as(AdviceRelationApi.AdviceRelationCallback.class));
        assertEquals(Boolean.TRUE, uploaded.await());

        Outcome<Friend.SGetOpenFocusList> toFollow = new Outcome<Friend.SGetOpenFocusList>();
        new OpenFocusListApi(context).queryOpenFocusList(me, Friend.OpenPlatform.SINA, 0, 10, 0,
                toFollow.as(OpenFocusListApi.OpenFocusListCallback.class));
        // Only the linked friend is offered to follow, as that player, under the nickname given in
        // the upload.
        assertEquals(1, toFollow.await().getOpenFocusUserInfoCount());
        assertEquals(onApp, toFollow.data.getOpenFocusUserInfo(0).getPlayerBase().getPlayerId());
        assertEquals("on the app", toFollow.data.getOpenFocusUserInfo(0).getOpenName());

        Outcome<Friend.SGetOpenInvitateList> toInvite = new Outcome<Friend.SGetOpenInvitateList>();
        new OpenInvitateListApi(context).queryOpenInvitateList(me, Friend.OpenPlatform.SINA, 1, 10,
                toInvite.as(OpenInvitateListApi.OpenInvitateListCallback.class));
        // The unlinked friend is the single entry to invite.
        assertEquals(1, toInvite.await().getTotal());
        assertEquals("not yet", toInvite.data.getOpenUser(0).getNickname());
    }

    /**
     * Reports the association with a fixed token and 0 for the last argument, and returns the
     * server's result code.
     */
    private Friend.ReportResult report(int playerId, String openId) throws Exception {
        Outcome<Friend.SReportAssociated> r = new Outcome<Friend.SReportAssociated>();
        new AssociatedReportApi(context).reportAssociated(playerId, openId, "token", 0L,
                r.as(AssociatedReportApi.AssociatedReportCallback.class));
        return r.await().getResult();
    }

    @Test
    public void starListsByTypeAndSearchByNicknameOrId() throws Exception {
        String name = unique("Starlet");
        // One player is a sing star and the other an FX star, so each star type should list one
        // and not the other.
        StubState.PlayerRecord star = server.state().addPlayer(0, unique("imei"));
        star.nickname = name;
        star.isStar = 1;
        StubState.PlayerRecord fx = server.state().addPlayer(0, unique("imei"));
        fx.isFx = 1;

        Outcome<Star.SStarList> stars = new Outcome<Star.SStarList>();
        // The page size of 1000 keeps the seeded players within the first page however many other
        // stars the server holds.
        new StarListApi(context).loadStars(Star.StarType.SINGSTAR, 1, 1000, stars.as(StarListApi.Callback.class));
        assertTrue(ids(stars.await()).contains(star.id));
        assertTrue(!ids(stars.data).contains(fx.id));
        new StarListApi(context).loadStars(Star.StarType.FXSTAR, 1, 1000, stars.reset().as(StarListApi.Callback.class));
        assertTrue(ids(stars.await()).contains(fx.id));
        assertTrue(!ids(stars.data).contains(star.id));

        Outcome<Player.SEsPlayer> found = new Outcome<Player.SEsPlayer>();
        // The lower-cased name still finds exactly the star, so the tests expect search to ignore
        // case.
        new SearchPlayerRequest(context).searchPlayer(name.toLowerCase(), 1, 20, found.as(SearchPlayerRequest.SearchPlayerCallback.class));
        assertEquals(1, found.await().getPlayerInfoCount());
        assertEquals(star.id, found.data.getPlayerInfo(0).getPlayerBase().getPlayerId());
        // Searching with the decimal form of a player id finds that player.
        new SearchPlayerRequest(context).searchPlayer(String.valueOf(fx.id), 1, 20, found.reset().as(SearchPlayerRequest.SearchPlayerCallback.class));
        assertEquals(fx.id, found.await().getPlayerInfo(0).getPlayerBase().getPlayerId());
    }

    @Test
    public void profileDetailsAndAlbumAreThePlayersOwn() throws Exception {
        int me = login(context, unique("profile"));
        Outcome<Boolean> saved = new Outcome<Boolean>();
        // Both updates apply to the logged-in player; the detail below must reflect hobby,
        // nickname and sex, while school was never set.
        new DetailInfoUpdater(context).updateHobby("hiking", saved.as(DetailInfoUpdater.DetailInfoCallback.class));
        assertEquals(Boolean.TRUE, saved.await());
        new PlayerInfoUpdater(context).updateNicknameSex("Renamed", 1, saved.reset().as(PlayerInfoUpdater.PlayerInfoCallback.class));
        assertEquals(Boolean.TRUE, saved.await());

        Outcome<Player.SPlayerInfoDetail> detail = new Outcome<Player.SPlayerInfoDetail>();
        new GetPlayerInfoDetailV2Request(context).getPlayerInfoDetailV2(me,
                detail.as(GetPlayerInfoDetailV2Request.GetPlayerInfoDetailV2Callback.class));
        assertEquals("hiking", detail.await().getHobby());
        assertFalse(detail.data.hasSchool());
        assertEquals("Renamed", detail.data.getNickname());
        assertEquals(1, detail.data.getSex());

        Outcome<Player.SAddPlayerALum> added = new Outcome<Player.SAddPlayerALum>();
        // The added photo must be the single album entry, equal to what the add returned.
        new AddPlayerAlbumRequest(context).addPlayerAlbum(me, "/v2/photo1.jpg", added.as(AddPlayerAlbumRequest.AddPlayerAlbumCallback.class));
        Player.AlbumInfo photo = added.await().getAlbumInfo();
        Outcome<Player.SGetPlayerAlbum> album = new Outcome<Player.SGetPlayerAlbum>();
        new GetPlayerAlbumRequest(context).getPlayerAlbum(me, 0, 4, album.as(GetPlayerAlbumRequest.GetPlayerAlbumCallback.class));
        assertEquals(Arrays.asList(photo), album.await().getAlbumInfoList());

        // A different player tries to delete the owner's photo; the request fails with a protocol
        // error and the album still holds one photo.
        login(context, unique("not-the-owner"));
        Outcome<Boolean> deleted = new Outcome<Boolean>();
        new DeletePlayerAlbumRequest(context).deletePlayerAlbum(me, photo.getAlbumId(), photo.getTime(), photo.getUrl(),
                deleted.as(DeletePlayerAlbumRequest.DeletePlayerAlbumCallback.class));
        assertEquals(ErrorType.protocol, deleted.awaitFailure());
        new GetPlayerAlbumRequest(context).getPlayerAlbum(me, 0, 4, album.reset().as(GetPlayerAlbumRequest.GetPlayerAlbumCallback.class));
        assertEquals(1, album.await().getAlbumInfoCount());
    }

    /**
     * Collects the player id of each star, in list order, so tests can check membership.
     */
    private static List<Integer> ids(Star.SStarList list) {
        List<Integer> ids = new java.util.ArrayList<Integer>();
        for (Star.StarInfo s : list.getStarInfoList()) {
            ids.add(s.getPlayer().getPlayerId());
        }
        return ids;
    }
}
