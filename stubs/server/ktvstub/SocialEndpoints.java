// The stand-in server for tests and runs of the app: its social endpoints (player details and
// albums, follows, friends' events, the Weibo link and the Weibo friends, stars, player search,
// lyric reports).
// The app's real server can't be had; these answer from the state kept in StubState.
package ktvstub;

import com.google.protobuf.Message;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The opus and social families of the app's server. {@link #addTo} also registers
 * {@link OpusEndpoints} and {@link MessageEndpoints}, so StubServer needs one line for them all.
 */
public class SocialEndpoints {

    /** The player has no photo with that id. */
    public static final int CODE_NO_ALBUM = 25;
    /** A player can't follow himself. */
    public static final int CODE_SELF = 27;
    /** SFocus.result of a follow or unfollow that was done. */
    static final int FOCUS_DONE = 0;

    private final StubState state;

    public SocialEndpoints(StubState state) {
        this.state = state;
    }

    /** Puts this class's methods, and those of the opus and message endpoints, into the dispatch table. */
    public void addTo(Map<String, StubServer.Handler> table) {
        new OpusEndpoints(state).addTo(table);
        new MessageEndpoints(state).addTo(table);
        StubServer.Handler detail = call -> detail(call);
        table.put("/cdn/user/get_playerdetail", detail);
        table.put("/user/get_my_playerdetail", detail);
        table.put("/user/update_playerdetail", call -> updateDetail(call));
        table.put("/user/update_playerinfo", call -> updatePlayerInfo(call));
        table.put("/user/update_headimg", call -> updateHeadImage(call));
        table.put("/cdn/fx/get_fx_star_info", call -> fxStarInfo(call));
        table.put("/player/add_playerAlbumInfo", call -> addAlbum(call));
        table.put("/player/delete_playerAlbuminfo", call -> deleteAlbum(call));
        table.put("/player/get_login_albumList", call -> albumList(call, true));
        table.put("/cdn/player/get_player_albumList", call -> albumList(call, false));
        table.put("/photo/report_album", call -> reportAlbum(call));
        table.put("/error_lyrics", call -> reportLyrics(call));
        table.put("/friend/focus", call -> focus(call));
        table.put("/friend/getFocusStatus", call -> focusStatus(call));
        table.put("/friend/getBatchFocusStatus", call -> batchFocusStatus(call));
        table.put("/cdn/friend/get_fans_list", call -> fansList(call));
        StubServer.Handler focusList = call -> focusList(call, false);
        table.put("/cdn/friend/get_focus_list", focusList);
        table.put("/cdn/friend/get_focus_list/v02", focusList);
        table.put("/friend/get_my_focus_list", call -> focusList(call, true));
        table.put("/event/friend_event_list", call -> friendEvents(call));
        table.put("/event/player_forward_event", call -> playerForwardEvents(call));
        table.put("/get_self_associatedInfo", call -> association(call));
        table.put("/reportAssociated", call -> reportAssociation(call));
        table.put("/changeAssociated", call -> changeAssociation(call));
        table.put("/disreportAssociated", call -> removeAssociation(call));
        table.put("/adviceRelation", call -> adviceRelation(call));
        table.put("/getOpenFocusList", call -> openFocusList(call));
        table.put("/getOpenInvitateList", call -> openInviteList(call));
        table.put("/cdn/star/star_list", call -> starList(call));
        table.put("/cdn/star/top_star", call -> topStars(call));
        table.put("/cdn/es/searchPlayer", call -> searchPlayer(call));
    }

    // ---------------------------------------------------------------- player details

    /**
     * Player.CPlayerInfoDetail -> Player.SPlayerInfoDetail (a missing playerId means the caller):
     * the base fields, the details the player has set (age from a yyyy-m-d birthday) and where
     * the player was last seen.
     */
    Player.SPlayerInfoDetail detail(StubServer.Call call) throws Exception {
        Player.CPlayerInfoDetail in = Player.CPlayerInfoDetail.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        Player.CUpdateDetailInfo d = p.detail;
        Player.SPlayerInfoDetail.Builder out = Player.SPlayerInfoDetail.newBuilder()
                .setSex(p.sex)
                .setHeadimg(p.headImg)
                .setNickname(p.nickname);
        if (d.hasBirthday()) {
            out.setBirthday(d.getBirthday());
            int age = age(d.getBirthday());
            if (age >= 0) {
                out.setAge(age);
            }
        }
        if (d.hasConstellation()) {
            out.setConstellation(d.getConstellation());
        }
        if (d.hasCityId()) {
            out.setCityId(d.getCityId());
        }
        if (d.hasDescr()) {
            out.setDescr(d.getDescr());
        }
        if (d.hasMaritalStatus()) {
            out.setMaritalStatus(d.getMaritalStatus());
        }
        if (d.hasOccupation()) {
            out.setOccupation(d.getOccupation());
        }
        if (d.hasCompany()) {
            out.setCompany(d.getCompany());
        }
        if (d.hasSchool()) {
            out.setSchool(d.getSchool());
        }
        if (d.hasHobby()) {
            out.setHobby(d.getHobby());
        }
        if (d.hasOftenAppear()) {
            out.setOftenAppear(d.getOftenAppear());
        }
        if (d.hasContact()) {
            out.setContact(d.getContact());
        }
        if (d.hasContactState()) {
            out.setContactState(d.getContactState());
        }
        if (d.hasShowDist()) {
            out.setShowDist(d.getShowDist());
        }
        if (p.latitude != null) {
            out.setLatitude(p.latitude).setLongitude(p.longitude);
        }
        return out.build();
    }

    /** Full years since a "yyyy-m-d" birthday, -1 when it is not one. */
    static int age(String birthday) {
        String[] parts = birthday.trim().split("-");
        if (parts.length != 3) {
            return -1;
        }
        try {
            int y = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int d = Integer.parseInt(parts[2]);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            int month = now.get(Calendar.MONTH) + 1;
            if (month < m || (month == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
                age--;
            }
            return age;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Player.CUpdateDetailInfo -> no body: the fields sent replace the caller's; showFxIcon also sets the badge. */
    Message updateDetail(StubServer.Call call) throws Exception {
        Player.CUpdateDetailInfo in = Player.CUpdateDetailInfo.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        p.detail = p.detail.toBuilder().mergeFrom(in).build();
        if (in.hasShowFxIcon()) {
            p.showFxIcon = in.getShowFxIcon().getNumber();
        }
        return null;
    }

    /** Player.CUpdatePlayerInfo -> no body: the caller's nickname and sex, those sent. */
    Message updatePlayerInfo(StubServer.Call call) throws Exception {
        Player.CUpdatePlayerInfo in = Player.CUpdatePlayerInfo.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        if (in.hasNickname() && in.getNickname().trim().isEmpty()) {
            throw new StubServer.ProtocolError(OpusEndpoints.CODE_BAD_INPUT, "empty nickname");
        }
        if (in.hasNickname()) {
            p.nickname = in.getNickname();
        }
        if (in.hasSex()) {
            p.sex = in.getSex();
        }
        return null;
    }

    /** Player.CUpdateHeadimg -> no body: the caller's avatar becomes the uploaded file. */
    Message updateHeadImage(StubServer.Call call) throws Exception {
        Player.CUpdateHeadimg in = Player.CUpdateHeadimg.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        if (in.getFileurl().trim().isEmpty()) {
            throw new StubServer.ProtocolError(OpusEndpoints.CODE_BAD_INPUT, "no file");
        }
        p.headImg = in.getFileurl();
        return null;
    }

    /** Player.CGetFxStarInfo -> Player.SGetFxStarInfo: the player's live room. */
    Player.SGetFxStarInfo fxStarInfo(StubServer.Call call) throws Exception {
        Player.CGetFxStarInfo in = Player.CGetFxStarInfo.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId());
        return Player.SGetFxStarInfo.newBuilder().setStatus(p.fxStatus).setRoomId(p.fxRoomId).setFxId(p.fxId).build();
    }

    // ---------------------------------------------------------------- albums

    /** Player.CAddPlayerAlbum -> Player.SAddPlayerALum: a photo added to the caller's album. */
    Player.SAddPlayerALum addAlbum(StubServer.Call call) throws Exception {
        Player.CAddPlayerAlbum in = Player.CAddPlayerAlbum.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        if (in.getFileurl().trim().isEmpty()) {
            throw new StubServer.ProtocolError(OpusEndpoints.CODE_BAD_INPUT, "no file");
        }
        StubState.AlbumRecord a = state.addAlbum(p.id, in.getFileurl());
        a.showType = in.getShowType().getNumber();
        return Player.SAddPlayerALum.newBuilder().setAlbumInfo(albumInfo(a)).build();
    }

    /** Player.CPlayerALumDelete -> no body: removes a photo of the caller's album. */
    Message deleteAlbum(StubServer.Call call) throws Exception {
        Player.CPlayerALumDelete in = Player.CPlayerALumDelete.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        if (!state.deleteAlbum(p.id, in.getAlbumId())) {
            throw new StubServer.ProtocolError(CODE_NO_ALBUM, "no photo " + in.getAlbumId());
        }
        return null;
    }

    /** Player.CGetPlayerAlbum -> Player.SGetPlayerAlbum: the caller's (mine) or the player's photos, newest first, pages from 1. */
    Player.SGetPlayerAlbum albumList(StubServer.Call call, boolean mine) throws Exception {
        Player.CGetPlayerAlbum in = Player.CGetPlayerAlbum.parseFrom(call.body);
        StubState.PlayerRecord p = mine ? caller(state, call) : knownPlayer(state, in.getPlayerId());
        Player.SGetPlayerAlbum.Builder out = Player.SGetPlayerAlbum.newBuilder();
        for (StubState.AlbumRecord a : OpusEndpoints.page(state.albums(p.id), in.getPage(), in.getPageSize())) {
            out.addAlbumInfo(albumInfo(a));
        }
        return out.build();
    }

    /** Player.CReportAlbum -> no body: the report is kept. */
    Message reportAlbum(StubServer.Call call) throws Exception {
        Player.CReportAlbum in = Player.CReportAlbum.parseFrom(call.body);
        state.addReport("album", in.getAlbumId(), call.pid, in.getContents());
        return null;
    }

    /** Player.CErrorLyrics -> no body: the lyric report is kept as sent. */
    Message reportLyrics(StubServer.Call call) throws Exception {
        state.addLyricReport(Player.CErrorLyrics.parseFrom(call.body));
        return null;
    }

    static Player.AlbumInfo albumInfo(StubState.AlbumRecord a) {
        return Player.AlbumInfo.newBuilder().setAlbumId(a.id).setUrl(a.url).setTime(a.time).build();
    }

    // ---------------------------------------------------------------- follows

    /**
     * Friend.CFocus -> Friend.SFocus: type 0 the caller follows friendId (who gets a message, 6,
     * on a new follow), any other type unfollows. isFocus is the status afterwards.
     */
    Friend.SFocus focus(StubServer.Call call) throws Exception {
        Friend.CFocus in = Friend.CFocus.parseFrom(call.body);
        StubState.PlayerRecord p = caller(state, call);
        StubState.PlayerRecord friend = knownPlayer(state, in.getFriendId());
        if (friend.id == p.id) {
            throw new StubServer.ProtocolError(CODE_SELF, "can't follow yourself");
        }
        if (in.getType() == 0) {
            if (!state.follows(p.id, friend.id)) {
                state.follow(p.id, friend.id);
                MessageEndpoints.notify(state, friend.id, p.id, 6, null);
            }
        } else {
            state.unfollow(p.id, friend.id);
        }
        return Friend.SFocus.newBuilder().setResult(FOCUS_DONE).setIsFocus(focusStatus(state, p.id, friend.id)).build();
    }

    /** Friend.CGetFocusStatus -> Friend.SGetFocusStatus (a missing playerId means the caller). */
    Friend.SGetFocusStatus focusStatus(StubServer.Call call) throws Exception {
        Friend.CGetFocusStatus in = Friend.CGetFocusStatus.parseFrom(call.body);
        int playerId = in.getPlayerId() != 0 ? in.getPlayerId() : call.pid;
        return Friend.SGetFocusStatus.newBuilder().setIsFocus(focusStatus(state, playerId, in.getFriendId())).build();
    }

    /** Friend.CGetBatchFocusStatus -> Friend.SGetBatchFocusStatus: one status per friendId, in order. */
    Friend.SGetBatchFocusStatus batchFocusStatus(StubServer.Call call) throws Exception {
        Friend.CGetBatchFocusStatus in = Friend.CGetBatchFocusStatus.parseFrom(call.body);
        int playerId = in.getPlayerId() != 0 ? in.getPlayerId() : call.pid;
        Friend.SGetBatchFocusStatus.Builder out = Friend.SGetBatchFocusStatus.newBuilder();
        for (int friendId : in.getFriendIdList()) {
            out.addFocusStatusBase(Friend.FocusStatusBase.newBuilder()
                    .setFriendId(friendId)
                    .setIsFocus(focusStatus(state, playerId, friendId)));
        }
        return out.build();
    }

    /** Friend.CFansList -> Friend.SFansList: who follows the player, latest first, pages from 1. */
    Friend.SFansList fansList(StubServer.Call call) throws Exception {
        Friend.CFansList in = Friend.CFansList.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId());
        Friend.SFansList.Builder out = Friend.SFansList.newBuilder();
        for (StubState.PlayerRecord f : players(OpusEndpoints.page(state.fans(p.id), in.getPage(), in.getPageSize()))) {
            out.addPlayer(PlayerEndpoints.playerBase(f));
        }
        return out.build();
    }

    /** Friend.CFocusList -> Friend.SFocusList: whom the caller (mine) or the player follows, latest first, pages from 1. */
    Friend.SFocusList focusList(StubServer.Call call, boolean mine) throws Exception {
        Friend.CFocusList in = Friend.CFocusList.parseFrom(call.body);
        StubState.PlayerRecord p = mine ? caller(state, call) : knownPlayer(state, in.getPlayerId());
        Friend.SFocusList.Builder out = Friend.SFocusList.newBuilder();
        for (StubState.PlayerRecord f : players(OpusEndpoints.page(state.following(p.id), in.getPage(), in.getPageSize()))) {
            out.addPlayer(PlayerEndpoints.playerBase(f));
        }
        return out.build();
    }

    /** 0 when a does not follow b, 1 when a follows b, 2 when they follow each other. */
    static int focusStatus(StubState state, int a, int b) {
        if (!state.follows(a, b)) {
            return 0;
        }
        return state.follows(b, a) ? 2 : 1;
    }

    // ---------------------------------------------------------------- events

    /**
     * Event.CFriendEvent -> Event.SFriendEvent: the opus (eventType 1) or the forwards (2) of the
     * players the viewer follows, newest first; pageType 1 (or no lastTime) is the first page, any
     * other the page of those made before lastTime.
     */
    Event.SFriendEvent friendEvents(StubServer.Call call) throws Exception {
        Event.CFriendEvent in = Event.CFriendEvent.parseFrom(call.body);
        int viewer = in.getPlayerId() != 0 ? in.getPlayerId() : call.pid;
        int type = in.getEventType() == StubState.TYPE_FORWARD ? StubState.TYPE_FORWARD : StubState.TYPE_OPUS;
        List<Integer> followed = state.following(viewer);
        List<StubState.OpusRecord> events = new ArrayList<StubState.OpusRecord>();
        for (StubState.OpusRecord o : state.allOpus()) {
            if (o.type == type && followed.contains(o.ownerId)
                    && (type == StubState.TYPE_FORWARD || o.status == StubState.STATUS_OK)
                    && (in.getPageType() == 1 || in.getLastTime() <= 0 || o.created < in.getLastTime())) {
                events.add(o);
            }
        }
        return events(OpusEndpoints.first(events, in.getPageSize()), viewer);
    }

    /**
     * Event.CPlayerForwardEvent -> Event.SFriendEvent: the player's forwards, newest first;
     * pageType 1 (or no lastOpusId) is the first page, any other the page of those older than
     * lastOpusId.
     */
    Event.SFriendEvent playerForwardEvents(StubServer.Call call) throws Exception {
        Event.CPlayerForwardEvent in = Event.CPlayerForwardEvent.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId());
        List<StubState.OpusRecord> events = new ArrayList<StubState.OpusRecord>();
        for (StubState.OpusRecord o : state.allOpus()) {
            if (o.type == StubState.TYPE_FORWARD && o.ownerId == p.id
                    && (in.getPageType() == 1 || in.getLastOpusId() <= 0 || o.id < in.getLastOpusId())) {
                events.add(o);
            }
        }
        return events(OpusEndpoints.first(events, in.getPageSize()), call.pid);
    }

    /** The feed rows: who did it, the opus, whether the viewer praised it, the latest praisers and comments. */
    Event.SFriendEvent events(List<StubState.OpusRecord> records, int viewer) {
        Event.SFriendEvent.Builder out = Event.SFriendEvent.newBuilder();
        for (StubState.OpusRecord o : records) {
            StubState.PlayerRecord who = state.player(o.ownerId);
            List<StubState.PraiseRecord> praises = state.praises(o.id);
            StubState.OpusRecord listened = o.type == StubState.TYPE_FORWARD && state.opus(o.parentId) != null
                    ? state.opus(o.parentId) : o;
            Event.EventInfo.Builder e = Event.EventInfo.newBuilder()
                    .setOpusBaseInfo(OpusEndpoints.baseInfo(state, o))
                    .setHasPraise(state.praise(o.id, viewer) != null)
                    .setListenNum(listened.listens)
                    .setPraiseNum(praises.size());
            if (who != null) {
                e.setEventPlayer(PlayerEndpoints.playerBase(who));
            }
            for (StubState.PraiseRecord pr : OpusEndpoints.first(praises, OpusEndpoints.GUESTS)) {
                StubState.PlayerRecord p = state.player(pr.playerId);
                if (p != null) {
                    e.addPraisePlayer(PlayerEndpoints.playerBase(p));
                }
            }
            for (StubState.CommentRecord c : OpusEndpoints.first(state.comments(o.id), OpusEndpoints.FEED_COMMENTS)) {
                e.addCommentList(OpusEndpoints.commentData(state, c));
            }
            out.addEventInfo(e);
        }
        return out.build();
    }

    // ---------------------------------------------------------------- Weibo link and friends

    /** Friend.CGetAssociatedInfo -> Friend.SGetAssociatedInfo: the Weibo account linked to the player, if any. */
    Friend.SGetAssociatedInfo association(StubServer.Call call) throws Exception {
        Friend.CGetAssociatedInfo in = Friend.CGetAssociatedInfo.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        Friend.SGetAssociatedInfo.Builder out = Friend.SGetAssociatedInfo.newBuilder();
        Friend.AssociatedInfo info = state.association(p.id);
        if (info != null) {
            out.setInfo(info);
        }
        return out.build();
    }

    /**
     * Friend.CReportAssociated -> Friend.SReportAssociated: links a Weibo account to the player.
     * ASSOCIATED when it is linked to the player already, LIMIT when to another player, UNKNOWN
     * without an open id.
     */
    Friend.SReportAssociated reportAssociation(StubServer.Call call) throws Exception {
        Friend.CReportAssociated in = Friend.CReportAssociated.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        Friend.AssociatedInfo info = in.getAssociatedInfo();
        Friend.ReportResult result;
        int holder = state.playerByOpenId(info.getOpenId());
        if (info.getOpenId().isEmpty()) {
            result = Friend.ReportResult.UNKNOWN;
        } else if (holder == p.id) {
            result = Friend.ReportResult.ASSOCIATED;
        } else if (holder != 0) {
            result = Friend.ReportResult.LIMIT;
        } else {
            state.setAssociation(p.id, info);
            result = Friend.ReportResult.SUCCESS;
        }
        return Friend.SReportAssociated.newBuilder().setResult(result).build();
    }

    /**
     * Friend.CChangeAssociated -> Friend.SChangeAssociated: TOKEN_DELAY renews the token of the
     * linked account, UID_CHANGE links another account (forgetting the uploaded friends),
     * UID_DELETE unlinks. LIMIT when the new account is linked to another player, UNKNOWN when
     * there is nothing to renew.
     */
    Friend.SChangeAssociated changeAssociation(StubServer.Call call) throws Exception {
        Friend.CChangeAssociated in = Friend.CChangeAssociated.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        Friend.AssociatedInfo now = state.association(p.id);
        Friend.AssociatedInfo info = in.getAssociatedInfo();
        Friend.ReportResult result = Friend.ReportResult.SUCCESS;
        if (in.getChangeType() == Friend.ChangeType.UID_DELETE) {
            state.setAssociation(p.id, null);
            state.clearRelations(p.id);
        } else if (in.getChangeType() == Friend.ChangeType.TOKEN_DELAY) {
            if (now == null || !in.hasAssociatedInfo()) {
                result = Friend.ReportResult.UNKNOWN;
            } else {
                state.setAssociation(p.id, now.toBuilder()
                        .setAccessToken(info.getAccessToken()).setExpiresIn(info.getExpiresIn()).build());
            }
        } else {
            int holder = state.playerByOpenId(info.getOpenId());
            if (info.getOpenId().isEmpty()) {
                result = Friend.ReportResult.UNKNOWN;
            } else if (holder != 0 && holder != p.id) {
                result = Friend.ReportResult.LIMIT;
            } else {
                state.setAssociation(p.id, info);
                state.clearRelations(p.id);
            }
        }
        return Friend.SChangeAssociated.newBuilder().setResult(result).build();
    }

    /** Friend.CGetAssociatedInfo -> no body: unlinks the player's Weibo account and forgets its friends. */
    Message removeAssociation(StubServer.Call call) throws Exception {
        Friend.CGetAssociatedInfo in = Friend.CGetAssociatedInfo.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        state.setAssociation(p.id, null);
        state.clearRelations(p.id);
        return null;
    }

    /** Friend.CAdviceRelation -> no body: one page of the player's Weibo friends (a first page replaces that data type's). */
    Message adviceRelation(StubServer.Call call) throws Exception {
        Friend.CAdviceRelation in = Friend.CAdviceRelation.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        state.addRelations(p.id, in.getDataType(), in.getPageNo(), in.getOpenUserList());
        return null;
    }

    /**
     * Friend.CGetOpenFocusList -> Friend.SGetOpenFocusList: the player's Weibo friends who have
     * linked their Weibo account to a player the player does not follow yet, by player id, those
     * after the cursor (a player id), pageSize of them; total counts them all.
     */
    Friend.SGetOpenFocusList openFocusList(StubServer.Call call) throws Exception {
        Friend.CGetOpenFocusList in = Friend.CGetOpenFocusList.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        final List<Integer> ids = new ArrayList<Integer>();
        final List<String> names = new ArrayList<String>();
        for (Friend.OpenUser u : state.relations(p.id)) {
            int id = state.playerByOpenId(u.getOpenId());
            if (id != 0 && id != p.id && !state.follows(p.id, id) && state.player(id) != null && !ids.contains(id)) {
                ids.add(id);
                names.add(u.getNickname());
            }
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < ids.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Integer.compare(ids.get(a), ids.get(b));
            }
        });
        List<Integer> after = new ArrayList<Integer>();
        for (Integer i : order) {
            if (ids.get(i) > in.getCursor()) {
                after.add(i);
            }
        }
        Friend.SGetOpenFocusList.Builder out = Friend.SGetOpenFocusList.newBuilder().setTotal(ids.size());
        for (Integer i : OpusEndpoints.first(after, in.getPageSize())) {
            out.addOpenFocusUserInfo(Friend.OpenFocusUserInfo.newBuilder()
                    .setPlayerBase(PlayerEndpoints.playerBase(state.player(ids.get(i))))
                    .setOpenName(names.get(i)));
        }
        return out.build();
    }

    /**
     * Friend.CGetOpenInvitateList -> Friend.SGetOpenInvitateList: the player's Weibo friends who
     * are not on the app, in upload order, pages from 1; total counts them all.
     */
    Friend.SGetOpenInvitateList openInviteList(StubServer.Call call) throws Exception {
        Friend.CGetOpenInvitateList in = Friend.CGetOpenInvitateList.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(state, in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        List<Friend.OpenUser> outside = new ArrayList<Friend.OpenUser>();
        for (Friend.OpenUser u : state.relations(p.id)) {
            if (state.playerByOpenId(u.getOpenId()) == 0) {
                outside.add(u);
            }
        }
        return Friend.SGetOpenInvitateList.newBuilder()
                .addAllOpenUser(OpusEndpoints.page(outside, in.getPageNo(), in.getPageSize()))
                .setTotal(outside.size())
                .build();
    }

    // ---------------------------------------------------------------- stars and search

    /** Star.CStarList -> Star.SStarList: star players (SINGSTAR), fx players (FXSTAR) or both (All), pages from 1. */
    Star.SStarList starList(StubServer.Call call) throws Exception {
        Star.CStarList in = Star.CStarList.parseFrom(call.body);
        Star.SStarList.Builder out = Star.SStarList.newBuilder();
        for (StubState.PlayerRecord p : OpusEndpoints.page(stars(in.getStarType()), in.getPage(), in.getPageSize())) {
            out.addStarInfo(starInfo(p));
        }
        return out.build();
    }

    /** Star.CTopStarList -> Star.STopStarList: the first size stars of all kinds; more when there are others. */
    Star.STopStarList topStars(StubServer.Call call) throws Exception {
        Star.CTopStarList in = Star.CTopStarList.parseFrom(call.body);
        List<StubState.PlayerRecord> all = stars(Star.StarType.All);
        Star.STopStarList.Builder out = Star.STopStarList.newBuilder().setMore(all.size() > in.getSize());
        for (StubState.PlayerRecord p : OpusEndpoints.first(all, in.getSize())) {
            out.addStarInfo(starInfo(p));
        }
        return out.build();
    }

    /** The players flagged star or fx (as the type asks), most fans first, then by id. */
    List<StubState.PlayerRecord> stars(Star.StarType type) {
        List<StubState.PlayerRecord> out = new ArrayList<StubState.PlayerRecord>();
        for (StubState.PlayerRecord p : state.players()) {
            boolean star = p.isStar == 1;
            boolean fx = p.isFx == 1;
            if (type == Star.StarType.SINGSTAR ? star : type == Star.StarType.FXSTAR ? fx : star || fx) {
                out.add(p);
            }
        }
        Collections.sort(out, new Comparator<StubState.PlayerRecord>() {
            public int compare(StubState.PlayerRecord a, StubState.PlayerRecord b) {
                int fans = Integer.compare(state.fans(b.id).size(), state.fans(a.id).size());
                return fans != 0 ? fans : Integer.compare(a.id, b.id);
            }
        });
        return out;
    }

    /** A star and the latest opus published. */
    Star.StarInfo starInfo(StubState.PlayerRecord p) {
        Star.StarInfo.Builder b = Star.StarInfo.newBuilder().setPlayer(PlayerEndpoints.playerBase(p));
        List<StubState.OpusRecord> opus = state.opusOf(p.id, StubState.TYPE_OPUS);
        if (!opus.isEmpty()) {
            b.setOpusId(opus.get(0).id).setOpusName(opus.get(0).name);
        }
        return b.build();
    }

    /**
     * Player.CEsPlayer -> Player.SEsPlayer: the players whose nickname holds the keyword (any
     * case) or whose id it is, by id, pages from 1. A blank keyword finds nobody.
     */
    Player.SEsPlayer searchPlayer(StubServer.Call call) throws Exception {
        Player.CEsPlayer in = Player.CEsPlayer.parseFrom(call.body);
        String key = in.getKeyWord().trim().toLowerCase();
        List<StubState.PlayerRecord> found = new ArrayList<StubState.PlayerRecord>();
        if (!key.isEmpty()) {
            for (StubState.PlayerRecord p : state.players()) {
                if (p.nickname.toLowerCase().contains(key) || String.valueOf(p.id).equals(key)) {
                    found.add(p);
                }
            }
        }
        Collections.sort(found, new Comparator<StubState.PlayerRecord>() {
            public int compare(StubState.PlayerRecord a, StubState.PlayerRecord b) {
                return Integer.compare(a.id, b.id);
            }
        });
        Player.SEsPlayer.Builder out = Player.SEsPlayer.newBuilder();
        for (StubState.PlayerRecord p : OpusEndpoints.page(found, in.getPage(), in.getPageSize())) {
            out.addPlayerInfo(Player.SEsPlayerInfo.newBuilder().setPlayerBase(PlayerEndpoints.playerBase(p)));
        }
        return out.build();
    }

    // ---------------------------------------------------------------- shared

    /** The players with these ids that are there, in order. */
    List<StubState.PlayerRecord> players(List<Integer> ids) {
        List<StubState.PlayerRecord> out = new ArrayList<StubState.PlayerRecord>();
        for (int id : ids) {
            StubState.PlayerRecord p = state.player(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    /** The player with this id; a protocol error when there is none. */
    static StubState.PlayerRecord knownPlayer(StubState state, int id) {
        StubState.PlayerRecord p = state.player(id);
        if (p == null) {
            throw new StubServer.ProtocolError(StubServer.CODE_NO_PLAYER, "no player " + id);
        }
        return p;
    }

    /** The player who sent the request; a protocol error when none (not logged in) or unknown. */
    static StubState.PlayerRecord caller(StubState state, StubServer.Call call) {
        return knownPlayer(state, call.pid);
    }
}
