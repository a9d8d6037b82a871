// The stand-in server for tests and runs of the app: its opus endpoints (publish, lists, info,
// delete, report, listens, comments, praise, forwards, nearby/referral/new opus lists).
// The app's real server can't be had; these answer from the opus kept in StubState.
package ktvstub;

import com.google.protobuf.Message;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Rank;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Opus, comments, praise, forwards and the opus lists of the rank pages. */
public class OpusEndpoints {

    /** The opus asked about is not there. */
    public static final int CODE_NO_OPUS = 21;
    /** Only the owner may do that. */
    public static final int CODE_NOT_OWNER = 22;
    /** A field the request needs is empty or wrong. */
    public static final int CODE_BAD_INPUT = 23;
    /** The player praised that opus already. */
    public static final int CODE_PRAISED = 24;
    /** The recording can't be published (no file hash): the app does not retry. */
    public static final int CODE_SHARE_REFUSED = 2007;
    /** How many players an opus's guest row and a feed row's praise row show. */
    static final int GUESTS = 5;
    /** How many comments a feed row carries. */
    static final int FEED_COMMENTS = 5;

    private final StubState state;

    public OpusEndpoints(StubState state) {
        this.state = state;
    }

    /** Puts this class's methods into the dispatch table. */
    public void addTo(Map<String, StubServer.Handler> table) {
        table.put("/opus/share", call -> share(call));
        StubServer.Handler info = call -> info(call);
        table.put("/cdn/opus/get_opusinfo", info);
        table.put("/cdn/opus/get_opusinfo/v02", info);
        table.put("/cdn/opus/get_opusinfo/v03", info);
        table.put("/opus/get_login_opusinfo", info);
        table.put("/opus/get_privateinfo", call -> privateInfo(call));
        table.put("/opus/get_my_opuslist", call -> opusList(call, true));
        StubServer.Handler playerList = call -> opusList(call, false);
        table.put("/cdn/opus/get_player_opuslist", playerList);
        table.put("/cdn/opus/get_player_opuslist/v02", playerList);
        table.put("/opus/del_opus", call -> delete(call));
        table.put("/opus/report_opus", call -> report(call));
        table.put("/opus/recordListen", call -> recordListen(call));
        table.put("/opus/add_comment", call -> addComment(call));
        StubServer.Handler comments = call -> commentList(call);
        table.put("/cdn/opus/comment_list", comments);
        table.put("/cdn/opus/comment_list/v02", comments);
        table.put("/opus/praise", call -> praise(call));
        table.put("/opus/praiseStatus", call -> praiseStatus(call));
        table.put("/cdn/opus/praiseList", call -> praiseList(call));
        table.put("/opus/forward", call -> forward(call));
        table.put("/opus/forward_count", call -> forwardCount(call));
        table.put("/lbs/get_lbs_opus_list", call -> lbsList(call));
        table.put("/cdn/opus/get_referral_opus_list", call -> referralList(call));
        table.put("/cdn/opus/getNewOpusList", call -> newOpusList(call));
    }

    // ---------------------------------------------------------------- publish, info, lists

    /**
     * Opus.CShareOpus -> Opus.SShareOpus: the caller's uploaded recording becomes an opus, named
     * after the song, with the share text as its description and the location when the app had
     * one. Publishing the same file again answers the opus it already is.
     */
    Opus.SShareOpus share(StubServer.Call call) throws Exception {
        Opus.CShareOpus in = Opus.CShareOpus.parseFrom(call.body);
        StubState.PlayerRecord p = caller(call);
        if (in.getOpusHash().trim().isEmpty()) {
            throw new StubServer.ProtocolError(CODE_SHARE_REFUSED, "no recording to publish");
        }
        for (StubState.OpusRecord o : state.opusOf(p.id, StubState.TYPE_OPUS)) {
            if (o.hash.equals(in.getOpusHash())) {
                return Opus.SShareOpus.newBuilder().setOpusId(o.id).build();
            }
        }
        StubState.OpusRecord o = state.addOpus(p.id);
        o.name = in.getSongName();
        o.hash = in.getOpusHash();
        o.songId = in.getSongId();
        o.songHash = in.getSongHash();
        o.singerName = in.getSingerName();
        o.descr = in.getDescr();
        o.shareType = in.getShareType();
        if (isLocation(in.hasLongitude(), in.getLongitude(), in.hasLatitude(), in.getLatitude())) {
            o.longitude = in.getLongitude();
            o.latitude = in.getLatitude();
            p.longitude = o.longitude;
            p.latitude = o.latitude;
        }
        return Opus.SShareOpus.newBuilder().setOpusId(o.id).build();
    }

    /**
     * Opus.CGetOpusInfo_V3 -> Opus.SGetOpusInfo_V3: the opus, its latest praisers as guests and
     * its counts. A deleted opus answers with status 0.
     */
    Opus.SGetOpusInfo_V3 info(StubServer.Call call) throws Exception {
        Opus.CGetOpusInfo_V3 in = Opus.CGetOpusInfo_V3.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        Opus.SGetOpusInfo_V3.Builder out = Opus.SGetOpusInfo_V3.newBuilder()
                .setBaseInfo(baseInfo(state, o))
                .setCommentNum(state.comments(o.id).size())
                .setForwardNum(o.forwards)
                .setPraiseNum(state.praises(o.id).size())
                .setListenNum(listens(o));
        for (StubState.PraiseRecord pr : first(state.praises(o.id), GUESTS)) {
            StubState.PlayerRecord p = state.player(pr.playerId);
            if (p != null) {
                out.addPlayerinfo(PlayerEndpoints.playerBase(p));
            }
        }
        return out.build();
    }

    /** Opus.CGetOpusPrivateInfo -> Opus.SGetOpusPrivateInfo: whether the player praised the opus and follows its owner. */
    Opus.SGetOpusPrivateInfo privateInfo(StubServer.Call call) throws Exception {
        Opus.CGetOpusPrivateInfo in = Opus.CGetOpusPrivateInfo.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        int playerId = in.getPlayerId() != 0 ? in.getPlayerId() : call.pid;
        return Opus.SGetOpusPrivateInfo.newBuilder()
                .setIsPraise(state.praise(o.id, playerId) != null)
                .setIsFocus(SocialEndpoints.focusStatus(state, playerId, o.ownerId))
                .build();
    }

    /**
     * Opus.CGetOpusList -> Opus.SGetOpusList: a player's opus (the caller's for mine, else the
     * playerId's), not deleted, newest first, pages from 1. Type 2 lists forwards, else opus.
     */
    Opus.SGetOpusList opusList(StubServer.Call call, boolean mine) throws Exception {
        Opus.CGetOpusList in = Opus.CGetOpusList.parseFrom(call.body);
        StubState.PlayerRecord p = mine ? caller(call) : knownPlayer(in.getPlayerId());
        int type = in.getType() == StubState.TYPE_FORWARD ? StubState.TYPE_FORWARD : StubState.TYPE_OPUS;
        Opus.SGetOpusList.Builder out = Opus.SGetOpusList.newBuilder();
        for (StubState.OpusRecord o : page(state.opusOf(p.id, type), in.getPage(), in.getPageSize())) {
            out.addOpusInfo(Opus.PBOpusInfo.newBuilder()
                    .setBaseInfo(baseInfo(state, o))
                    .setCommentNum(state.comments(o.id).size())
                    .setPraiseNum(state.praises(o.id).size())
                    .setForwardNum(o.forwards)
                    .setListenNum(listens(o)));
        }
        return out.build();
    }

    /** Opus.CDeleteOpus -> no body: the owner deletes the opus (it stays, with status 0). */
    Message delete(StubServer.Call call) throws Exception {
        Opus.CDeleteOpus in = Opus.CDeleteOpus.parseFrom(call.body);
        StubState.PlayerRecord p = caller(call);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        if (o.ownerId != p.id) {
            throw new StubServer.ProtocolError(CODE_NOT_OWNER, "opus " + o.id + " is not yours");
        }
        o.status = StubState.STATUS_DELETED;
        return null;
    }

    /** Opus.CReportOpus -> no body: the report is kept. */
    Message report(StubServer.Call call) throws Exception {
        Opus.CReportOpus in = Opus.CReportOpus.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        state.addReport("opus", o.id, call.pid, in.getContents());
        return null;
    }

    /** Opus.CReportOpusPlay -> no body: one more listen of the opus. */
    Message recordListen(StubServer.Call call) throws Exception {
        Opus.CReportOpusPlay in = Opus.CReportOpusPlay.parseFrom(call.body);
        knownOpus(in.getOpusId()).listens++;
        return null;
    }

    // ---------------------------------------------------------------- comments

    /**
     * Opus.CAddOpusComment -> Opus.SAddOpusComment: the caller's comment, maybe a reply. The
     * owner gets a message (1, or 4 on a forward), and so does the player replied to (7).
     */
    Opus.SAddOpusComment addComment(StubServer.Call call) throws Exception {
        Opus.CAddOpusComment in = Opus.CAddOpusComment.parseFrom(call.body);
        StubState.PlayerRecord p = caller(call);
        StubState.OpusRecord o = liveOpus(in.getOpusId());
        if (in.getContent().trim().isEmpty()) {
            throw new StubServer.ProtocolError(CODE_BAD_INPUT, "empty comment");
        }
        StubState.CommentRecord c = state.addComment(o.id, p.id);
        c.content = in.getContent();
        c.replyCommentId = in.getCommentId();
        c.replyPlayerId = in.getReplyPlayerId();
        c.airTime = in.getAirTime();
        boolean forward = o.type == StubState.TYPE_FORWARD;
        StubState.MessageRecord m = MessageEndpoints.notify(state, o.ownerId, p.id, forward ? 4 : 1, o);
        if (m != null) {
            m.commentId = c.id;
            m.content = c.content;
        }
        if (c.replyPlayerId != o.ownerId && state.player(c.replyPlayerId) != null) {
            m = MessageEndpoints.notify(state, c.replyPlayerId, p.id, 7, o);
            if (m != null) {
                m.commentId = c.id;
                m.content = c.content;
            }
        }
        return Opus.SAddOpusComment.newBuilder().setCommentId(c.id).build();
    }

    /**
     * Opus.CGetOpusCommentList -> Opus.SGetOpusCommentList: newest first, older than offsetId
     * (a comment id) and offsetTime when they are set, pageSize of them.
     */
    Opus.SGetOpusCommentList commentList(StubServer.Call call) throws Exception {
        Opus.CGetOpusCommentList in = Opus.CGetOpusCommentList.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        List<StubState.CommentRecord> after = new ArrayList<StubState.CommentRecord>();
        for (StubState.CommentRecord c : state.comments(o.id)) {
            if ((in.getOffsetId() <= 0 || c.id < in.getOffsetId())
                    && (in.getOffsetTime() <= 0 || c.time < in.getOffsetTime())) {
                after.add(c);
            }
        }
        Opus.SGetOpusCommentList.Builder out = Opus.SGetOpusCommentList.newBuilder();
        for (StubState.CommentRecord c : first(after, in.getPageSize())) {
            out.addCommentData(commentData(state, c));
        }
        return out.build();
    }

    /** A comment as the app shows it: the writer's name, face and badges, and whom it answers. */
    static Opus.CommentData commentData(StubState state, StubState.CommentRecord c) {
        Opus.CommentData.Builder b = Opus.CommentData.newBuilder()
                .setCommentId(c.id)
                .setPlayerId(c.playerId)
                .setContent(c.content)
                .setTime(c.time)
                .setAirTime(c.airTime);
        StubState.PlayerRecord p = state.player(c.playerId);
        if (p != null) {
            b.setPlayerNick(p.nickname)
                    .setPlayerHeadimg(p.headImg)
                    .setIsFx(p.isFx)
                    .setIsStar(p.isStar)
                    .setShowFxIcon(p.showFxIcon());
        }
        StubState.PlayerRecord reply = state.player(c.replyPlayerId);
        if (reply != null) {
            b.setReplyPlayerBase(PlayerEndpoints.playerBase(reply));
        }
        return b.build();
    }

    // ---------------------------------------------------------------- praise

    /**
     * Opus.CPraiseOpus -> no body: the caller praises the opus, once. The owner gets a message
     * (3, or 5 on a forward).
     */
    Message praise(StubServer.Call call) throws Exception {
        Opus.CPraiseOpus in = Opus.CPraiseOpus.parseFrom(call.body);
        StubState.PlayerRecord p = caller(call);
        StubState.OpusRecord o = liveOpus(in.getOpusId());
        if (state.praise(o.id, p.id) != null) {
            throw new StubServer.ProtocolError(CODE_PRAISED, "praised already");
        }
        state.addPraise(o.id, p.id);
        MessageEndpoints.notify(state, o.ownerId, p.id, o.type == StubState.TYPE_FORWARD ? 5 : 3, o);
        return null;
    }

    /** Opus.CPraiseStatus -> Opus.SPraiseStatus (a missing playerId means the caller). */
    Opus.SPraiseStatus praiseStatus(StubServer.Call call) throws Exception {
        Opus.CPraiseStatus in = Opus.CPraiseStatus.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        int playerId = in.getPlayerId() != 0 ? in.getPlayerId() : call.pid;
        return Opus.SPraiseStatus.newBuilder().setIsPraise(state.praise(o.id, playerId) != null).build();
    }

    /** Opus.CGetOpusPraiseList -> Opus.SGetOpusPraiseList: newest first, older than offsetTime when set. */
    Opus.SGetOpusPraiseList praiseList(StubServer.Call call) throws Exception {
        Opus.CGetOpusPraiseList in = Opus.CGetOpusPraiseList.parseFrom(call.body);
        StubState.OpusRecord o = knownOpus(in.getOpusId());
        List<StubState.PraiseRecord> after = new ArrayList<StubState.PraiseRecord>();
        for (StubState.PraiseRecord pr : state.praises(o.id)) {
            if (in.getOffsetTime() <= 0 || pr.time < in.getOffsetTime()) {
                after.add(pr);
            }
        }
        Opus.SGetOpusPraiseList.Builder out = Opus.SGetOpusPraiseList.newBuilder();
        for (StubState.PraiseRecord pr : first(after, in.getPageSize())) {
            StubState.PlayerRecord p = state.player(pr.playerId);
            if (p != null) {
                out.addPraiseInfo(Opus.PraiseInfo.newBuilder()
                        .setPlayerBase(PlayerEndpoints.playerBase(p))
                        .setPraiseTime(pr.time));
            }
        }
        return out.build();
    }

    // ---------------------------------------------------------------- forwards

    /**
     * Opus.CForwardOpus -> no body: the caller forwards the opus (a forward of a forward passes
     * on the original). The forward, with the caller's text (descr), shows in the caller's
     * followers' feed, the original's forward count goes up and its owner gets a message (2).
     */
    Message forward(StubServer.Call call) throws Exception {
        Opus.CForwardOpus in = Opus.CForwardOpus.parseFrom(call.body);
        StubState.PlayerRecord p = caller(call);
        StubState.OpusRecord o = liveOpus(in.getOpusId());
        StubState.OpusRecord original = o.type == StubState.TYPE_FORWARD ? liveOpus(o.parentId) : o;
        StubState.OpusRecord f = state.addForward(p.id, original);
        f.shareKey = in.getShareKey();
        f.descr = in.getDescr();
        original.forwards++;
        MessageEndpoints.notify(state, original.ownerId, p.id, 2, f);
        return null;
    }

    /** Opus.CForwardOpus -> no body: counts one forward of the opus to another platform. */
    Message forwardCount(StubServer.Call call) throws Exception {
        Opus.CForwardOpus in = Opus.CForwardOpus.parseFrom(call.body);
        liveOpus(in.getOpusId()).forwards++;
        return null;
    }

    // ---------------------------------------------------------------- rank lists

    /**
     * Rank.CLBSOpus -> Rank.SLBSOpus: opus published with a location; LBS_GIRL and LBS_BOY those
     * of female (sex 0) and male (sex 1) players, nearest to the given point first (those whose
     * distance is not known last); LBS_NEW all, newest first. Pages from 1. The point, when
     * given, becomes the caller's location.
     */
    Rank.SLBSOpus lbsList(StubServer.Call call) throws Exception {
        Rank.CLBSOpus in = Rank.CLBSOpus.parseFrom(call.body);
        final boolean located = isLocation(in.hasLongitude(), in.getLongitude(), in.hasLatitude(), in.getLatitude());
        StubState.PlayerRecord me = state.player(call.pid);
        if (located && me != null) {
            me.longitude = in.getLongitude();
            me.latitude = in.getLatitude();
        }
        int sex = in.getType() == Rank.LBSType.LBS_GIRL ? 0 : in.getType() == Rank.LBSType.LBS_BOY ? 1 : -1;
        final List<StubState.OpusRecord> found = new ArrayList<StubState.OpusRecord>();
        final List<Integer> distances = new ArrayList<Integer>();
        for (StubState.OpusRecord o : state.allOpus()) {
            StubState.PlayerRecord owner = state.player(o.ownerId);
            if (o.type != StubState.TYPE_OPUS || o.status != StubState.STATUS_OK || o.longitude == null
                    || owner == null || (sex >= 0 && owner.sex != sex)) {
                continue;
            }
            found.add(o);
            distances.add(located ? distanceMeters(in.getLongitude(), in.getLatitude(), o.longitude, o.latitude) : -1);
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        if (sex >= 0 && located) {
            Collections.sort(order, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    return Integer.compare(distances.get(a), distances.get(b));
                }
            });
        }
        Rank.SLBSOpus.Builder out = Rank.SLBSOpus.newBuilder();
        for (Integer i : page(order, in.getPage(), in.getPageSize())) {
            Rank.LBSOpus.Builder b = Rank.LBSOpus.newBuilder()
                    .setBaseInfo(baseInfo(state, found.get(i)))
                    .setListenNum(found.get(i).listens);
            if (distances.get(i) >= 0) {
                b.setDistance(distances.get(i));
            }
            out.addLbsOpus(b);
        }
        return out.build();
    }

    /**
     * Rank.CReferralOpus -> Rank.SReferralOpus: the opus most listened to first (newest first
     * among equals). Pageway PAGE pages from 1; CURSOR continues after the opus whose id is the
     * cursor (from the top when the cursor is 0 or not in the list).
     */
    Rank.SReferralOpus referralList(StubServer.Call call) throws Exception {
        Rank.CReferralOpus in = Rank.CReferralOpus.parseFrom(call.body);
        List<StubState.OpusRecord> all = new ArrayList<StubState.OpusRecord>();
        for (StubState.OpusRecord o : state.allOpus()) {
            if (o.type == StubState.TYPE_OPUS && o.status == StubState.STATUS_OK) {
                all.add(o);
            }
        }
        Collections.sort(all, new Comparator<StubState.OpusRecord>() {
            public int compare(StubState.OpusRecord a, StubState.OpusRecord b) {
                return a.listens != b.listens ? Integer.compare(b.listens, a.listens) : Long.compare(b.id, a.id);
            }
        });
        List<StubState.OpusRecord> shown;
        if (in.getPageway() == Scommon.Pageway.CURSOR) {
            int start = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == in.getCursor()) {
                    start = i + 1;
                }
            }
            shown = first(all.subList(start, all.size()), in.getPageSize());
        } else {
            shown = page(all, in.getPage(), in.getPageSize());
        }
        Rank.SReferralOpus.Builder out = Rank.SReferralOpus.newBuilder();
        for (StubState.OpusRecord o : shown) {
            out.addBaseInfo(Rank.ReferralOpus.newBuilder().setBaseInfo(baseInfo(state, o)).setListenNum(o.listens));
        }
        return out.build();
    }

    /** Rank.CGetNewOpusList -> Rank.SGetNewOpusList: the opus of one song (by id, else by hash), newest first. */
    Rank.SGetNewOpusList newOpusList(StubServer.Call call) throws Exception {
        Rank.CGetNewOpusList in = Rank.CGetNewOpusList.parseFrom(call.body);
        Rank.SGetNewOpusList.Builder out = Rank.SGetNewOpusList.newBuilder();
        for (StubState.OpusRecord o : state.allOpus()) {
            boolean song = in.getSongId() > 0 ? o.songId == in.getSongId() : o.songHash.equals(in.getSongHash());
            if (song && o.type == StubState.TYPE_OPUS && o.status == StubState.STATUS_OK) {
                out.addHostOpus(Rank.HostOpus.newBuilder().setBaseInfo(baseInfo(state, o)).setListenNum(o.listens));
            }
        }
        return out.build();
    }

    // ---------------------------------------------------------------- shared

    /**
     * The OpusBaseInfo the app shows. A forward carries the original's recording, name, song and
     * owner (player), its own id, time and text, and the original's status once that is deleted.
     */
    static Opus.OpusBaseInfo baseInfo(StubState state, StubState.OpusRecord o) {
        StubState.OpusRecord shown = o;
        int status = o.status;
        if (o.type == StubState.TYPE_FORWARD && state.opus(o.parentId) != null) {
            shown = state.opus(o.parentId);
            status = Math.min(status, shown.status);
        }
        Opus.OpusBaseInfo.Builder b = Opus.OpusBaseInfo.newBuilder()
                .setOpusId(o.id)
                .setOpusName(shown.name)
                .setOpusHash(shown.hash)
                .setSongId(shown.songId)
                .setSongHash(shown.songHash)
                .setDescr(o.descr)
                .setCreateTime(o.created)
                .setType(o.type)
                .setStatus(status);
        if (o.type == StubState.TYPE_FORWARD) {
            b.setOpusParentId(o.parentId);
        }
        StubState.PlayerRecord owner = state.player(shown.ownerId);
        if (owner != null) {
            b.setPlayer(PlayerEndpoints.playerBase(owner));
        }
        return b.build();
    }

    /** Listens of an opus; a forward is listened to as its original. */
    int listens(StubState.OpusRecord o) {
        StubState.OpusRecord parent = o.type == StubState.TYPE_FORWARD ? state.opus(o.parentId) : null;
        return parent != null ? parent.listens : o.listens;
    }

    /** The opus with this id (deleted or not); a protocol error when there is none. */
    StubState.OpusRecord knownOpus(long id) {
        StubState.OpusRecord o = state.opus(id);
        if (o == null) {
            throw new StubServer.ProtocolError(CODE_NO_OPUS, "no opus " + id);
        }
        return o;
    }

    /** The opus with this id, not deleted; a protocol error otherwise. */
    StubState.OpusRecord liveOpus(long id) {
        StubState.OpusRecord o = knownOpus(id);
        if (o.status != StubState.STATUS_OK) {
            throw new StubServer.ProtocolError(CODE_NO_OPUS, "opus " + id + " is deleted");
        }
        return o;
    }

    StubState.PlayerRecord knownPlayer(int id) {
        return SocialEndpoints.knownPlayer(state, id);
    }

    StubState.PlayerRecord caller(StubServer.Call call) {
        return SocialEndpoints.caller(state, call);
    }

    /** Whether a longitude in [-180, 180] and a latitude in [-90, 90] were both sent. */
    static boolean isLocation(boolean hasLon, float lon, boolean hasLat, float lat) {
        return hasLon && hasLat && lon >= -180 && lon <= 180 && lat >= -90 && lat <= 90;
    }

    /** The great-circle distance between two points, in whole meters. */
    static int distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Page number page (counted from 1; 0 and below is the first) of pageSize items. */
    static <T> List<T> page(List<T> all, int page, int pageSize) {
        if (pageSize <= 0) {
            return new ArrayList<T>();
        }
        long from = (long) (Math.max(page, 1) - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + pageSize)));
    }

    /** The first n items (none when n is 0 or less). */
    static <T> List<T> first(List<T> all, int n) {
        return new ArrayList<T>(all.subList(0, Math.max(0, Math.min(n, all.size()))));
    }
}
