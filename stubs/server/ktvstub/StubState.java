// The stand-in server for tests and runs of the app: this is its state, kept in memory only.
// The app's real server can't be had; StubServer answers the app's requests from what is kept here.
package ktvstub;

import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server knows: the players, their details, albums and Weibo links, the opus
 * (and forwards), comments, praise, follows and messages.
 * Every method is synchronized; StubServer also runs each handler while holding this object,
 * so a handler may read and change several things as one step.
 */
public class StubState {

    /** The id the first player made by device (imei) gets; later ones count up from it. */
    public static final int FIRST_PLAYER_ID = 1000000;

    /** One player as the server keeps it. */
    public static class PlayerRecord {
        public final int id;
        public String nickname = "";
        /** 0, 1 or 2, as the app sends it. */
        public int sex;
        public String headImg = "";
        /** The device the player was first seen on ("" when not known). */
        public String imei = "";
        public int isFx;
        public int isStar;
        /** Scommon.SecretType number: 1 (PUBLIC) shows the fx badge of an fx player. */
        public int showFxIcon;
        /** The line that says what a star or fx player is known for. */
        public String authExplain = "";
        /** The profile details: the fields the player has set, and only those. */
        public Player.CUpdateDetailInfo detail = Player.CUpdateDetailInfo.getDefaultInstance();
        /** Where the player was last seen (a share or a nearby list with a location); null if never. */
        public Float longitude;
        public Float latitude;
        /** The player's live room (fx players): 1 when live, the room and the fx id. */
        public int fxStatus;
        public int fxRoomId;
        public int fxId;
        /** When the player was made, in milliseconds since the epoch. */
        public final long created;

        PlayerRecord(int id, long created) {
            this.id = id;
            this.created = created;
        }

        /** {@link #showFxIcon} as the app reads it. */
        public Scommon.SecretType showFxIcon() {
            return showFxIcon == 1 ? Scommon.SecretType.PUBLIC : Scommon.SecretType.PRIVATE;
        }

        @Override
        public String toString() {
            return "player " + id + " (" + nickname + ")";
        }
    }

    private final Map<Integer, PlayerRecord> players = new LinkedHashMap<Integer, PlayerRecord>();
    private final Map<String, PlayerRecord> playersByImei = new HashMap<String, PlayerRecord>();
    private int nextPlayerId = FIRST_PLAYER_ID;

    /** The player with this id, or null. */
    public synchronized PlayerRecord player(int id) {
        return players.get(id);
    }

    /** The player that was made for this device (see {@link #addPlayer}), or null. */
    public synchronized PlayerRecord playerByImei(String imei) {
        return playersByImei.get(imei == null ? "" : imei);
    }

    /**
     * Makes a player. With id > 0 (a host account id) the player gets that id; otherwise it gets
     * the next free id from the counter and is found again by its imei.
     *
     * @throws IllegalStateException when a player with that id is there already
     */
    public synchronized PlayerRecord addPlayer(int id, String imei) {
        boolean byDevice = id <= 0;
        if (byDevice) {
            while (players.containsKey(nextPlayerId)) {
                nextPlayerId++;
            }
            id = nextPlayerId++;
        } else if (players.containsKey(id)) {
            throw new IllegalStateException("player " + id + " exists");
        }
        PlayerRecord p = new PlayerRecord(id, System.currentTimeMillis());
        p.imei = imei == null ? "" : imei;
        players.put(id, p);
        if (byDevice) {
            playersByImei.put(p.imei, p);
        }
        return p;
    }

    /** Every player, oldest first. */
    public synchronized List<PlayerRecord> players() {
        return new ArrayList<PlayerRecord>(players.values());
    }

    // ---------------------------------------------------------------- time

    private long lastTime;

    /**
     * The time of a new record: the clock, but always later than the last one handed out, so
     * that times order records and a player's message is found by its time.
     */
    public synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---------------------------------------------------------------- opus

    /** Opus type of a recording the player published. */
    public static final int TYPE_OPUS = 1;
    /** Opus type of a forward: a player passing on another's opus (parentId). */
    public static final int TYPE_FORWARD = 2;
    /** Opus status: shown. */
    public static final int STATUS_OK = 1;
    /** Opus status: deleted by its owner. */
    public static final int STATUS_DELETED = 0;

    /** One opus, or one forward of an opus. */
    public static class OpusRecord {
        public final long id;
        /** Who published it (for a forward: who forwarded it). */
        public final int ownerId;
        public final long created;
        public int type = TYPE_OPUS;
        /** The forwarded opus (forwards only). */
        public long parentId;
        public String name = "";
        public String hash = "";
        public int songId;
        public String songHash = "";
        public String singerName = "";
        public String descr = "";
        /** 1 when the recording was also shared to another platform. */
        public int shareType;
        /** The share address a forward was made with. */
        public String shareKey = "";
        public int status = STATUS_OK;
        /** Where it was published; null when the app had no location. */
        public Float longitude;
        public Float latitude;
        /** Times it was listened to. */
        public int listens;
        /** Times it was forwarded. */
        public int forwards;

        OpusRecord(long id, int ownerId, long created) {
            this.id = id;
            this.ownerId = ownerId;
            this.created = created;
        }
    }

    private final Map<Long, OpusRecord> opus = new LinkedHashMap<Long, OpusRecord>();
    private long nextOpusId = 1;

    /** Makes an opus (type {@link #TYPE_OPUS}) of this player, created now. */
    public synchronized OpusRecord addOpus(int ownerId) {
        OpusRecord o = new OpusRecord(nextOpusId++, ownerId, now());
        opus.put(o.id, o);
        return o;
    }

    /** Makes the forward of an opus by this player, created now. */
    public synchronized OpusRecord addForward(int playerId, OpusRecord parent) {
        OpusRecord f = addOpus(playerId);
        f.type = TYPE_FORWARD;
        f.parentId = parent.id;
        return f;
    }

    /** The opus (or forward) with this id, or null. */
    public synchronized OpusRecord opus(long id) {
        return opus.get(id);
    }

    /** Every opus and forward, newest first. */
    public synchronized List<OpusRecord> allOpus() {
        List<OpusRecord> all = new ArrayList<OpusRecord>(opus.values());
        Collections.reverse(all);
        return all;
    }

    /** The opus of type {@link #TYPE_OPUS} a player published and has not deleted, newest first. */
    public synchronized List<OpusRecord> opusOf(int playerId, int type) {
        List<OpusRecord> out = new ArrayList<OpusRecord>();
        for (OpusRecord o : allOpus()) {
            if (o.ownerId == playerId && o.type == type && o.status == STATUS_OK) {
                out.add(o);
            }
        }
        return out;
    }

    /** How often the player's opus were listened to, all together. */
    public synchronized int listens(int playerId) {
        int n = 0;
        for (OpusRecord o : opus.values()) {
            if (o.ownerId == playerId && o.type == TYPE_OPUS) {
                n += o.listens;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- comments and praise

    /** One comment on an opus (or a forward), maybe a reply to another comment. */
    public static class CommentRecord {
        public final long id;
        public final long opusId;
        public final int playerId;
        public final long time;
        public String content = "";
        /** The comment this one answers, 0 when none. */
        public long replyCommentId;
        /** The player this one answers, 0 when none. */
        public int replyPlayerId;
        /** Where in the recording it was written, as the app sends it. */
        public int airTime;

        CommentRecord(long id, long opusId, int playerId, long time) {
            this.id = id;
            this.opusId = opusId;
            this.playerId = playerId;
            this.time = time;
        }
    }

    /** One praise of an opus (or a forward). */
    public static class PraiseRecord {
        public final long opusId;
        public final int playerId;
        public final long time;

        PraiseRecord(long opusId, int playerId, long time) {
            this.opusId = opusId;
            this.playerId = playerId;
            this.time = time;
        }
    }

    private final Map<Long, List<CommentRecord>> comments = new HashMap<Long, List<CommentRecord>>();
    private long nextCommentId = 1;
    private final Map<Long, List<PraiseRecord>> praises = new HashMap<Long, List<PraiseRecord>>();

    /** Adds a comment by this player on the opus, written now. */
    public synchronized CommentRecord addComment(long opusId, int playerId) {
        CommentRecord c = new CommentRecord(nextCommentId++, opusId, playerId, now());
        listOf(comments, opusId).add(0, c);
        return c;
    }

    /** The comments on an opus, newest first. */
    public synchronized List<CommentRecord> comments(long opusId) {
        return new ArrayList<CommentRecord>(listOf(comments, opusId));
    }

    /** The player's praise of the opus, or null. */
    public synchronized PraiseRecord praise(long opusId, int playerId) {
        for (PraiseRecord p : listOf(praises, opusId)) {
            if (p.playerId == playerId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Records the player's praise of the opus, now.
     *
     * @throws IllegalStateException when the player praised it already
     */
    public synchronized PraiseRecord addPraise(long opusId, int playerId) {
        if (praise(opusId, playerId) != null) {
            throw new IllegalStateException("player " + playerId + " praised opus " + opusId + " already");
        }
        PraiseRecord p = new PraiseRecord(opusId, playerId, now());
        listOf(praises, opusId).add(0, p);
        return p;
    }

    /** The praise of an opus, newest first. */
    public synchronized List<PraiseRecord> praises(long opusId) {
        return new ArrayList<PraiseRecord>(listOf(praises, opusId));
    }

    private static <K, V> List<V> listOf(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- follows

    /** follower -> (followed -> when), in the order followed. */
    private final Map<Integer, Map<Integer, Long>> follows = new HashMap<Integer, Map<Integer, Long>>();

    /** Makes a follow b (again: keeps the first time). */
    public synchronized void follow(int a, int b) {
        Map<Integer, Long> m = follows.get(a);
        if (m == null) {
            m = new LinkedHashMap<Integer, Long>();
            follows.put(a, m);
        }
        if (!m.containsKey(b)) {
            m.put(b, now());
        }
    }

    /** Makes a stop following b. */
    public synchronized void unfollow(int a, int b) {
        Map<Integer, Long> m = follows.get(a);
        if (m != null) {
            m.remove(b);
        }
    }

    public synchronized boolean follows(int a, int b) {
        Map<Integer, Long> m = follows.get(a);
        return m != null && m.containsKey(b);
    }

    /** Whom a follows, latest follow first. */
    public synchronized List<Integer> following(int a) {
        Map<Integer, Long> m = follows.get(a);
        List<Integer> out = m == null ? new ArrayList<Integer>() : new ArrayList<Integer>(m.keySet());
        Collections.reverse(out);
        return out;
    }

    /** Who follows b, latest follow first. */
    public synchronized List<Integer> fans(final int b) {
        List<Integer> out = new ArrayList<Integer>();
        for (Map.Entry<Integer, Map<Integer, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(b)) {
                out.add(e.getKey());
            }
        }
        Collections.sort(out, new java.util.Comparator<Integer>() {
            public int compare(Integer x, Integer y) {
                return Long.compare(follows.get(y).get(b), follows.get(x).get(b));
            }
        });
        return out;
    }

    // ---------------------------------------------------------------- messages

    /** One message in a player's inbox. */
    public static class MessageRecord {
        /** Whose inbox it is in. */
        public final int toId;
        /** Who caused it. */
        public final int fromId;
        /**
         * What happened: 1 comment on your opus, 2 forward of your opus, 3 praise of your opus,
         * 4 comment on your forward, 5 praise of your forward, 6 follows you, 7 reply to your
         * comment, 8-11 a message sent with send_message (8 asks for photos, 9 asks for the
         * contact, 10 gives the contact, 11 asks to fill in the profile).
         */
        public final int action;
        /** The time, unique in the inbox: the message's key. */
        public final long time;
        public long opusId;
        public long forwardOpusId;
        public long commentId;
        public String content = "";

        MessageRecord(int toId, int fromId, int action, long time) {
            this.toId = toId;
            this.fromId = fromId;
            this.action = action;
            this.time = time;
        }
    }

    /** One system message, the same for every player. */
    public static class SysMessageRecord {
        public final String content;
        public final long time;

        SysMessageRecord(String content, long time) {
            this.content = content;
            this.time = time;
        }
    }

    private final Map<Integer, List<MessageRecord>> messages = new HashMap<Integer, List<MessageRecord>>();
    private final List<SysMessageRecord> sysMessages = new ArrayList<SysMessageRecord>();

    /** Puts a message in the inbox of toId, now. */
    public synchronized MessageRecord addMessage(int toId, int fromId, int action) {
        MessageRecord m = new MessageRecord(toId, fromId, action, now());
        listOf(messages, toId).add(0, m);
        return m;
    }

    /** A player's inbox, newest first. */
    public synchronized List<MessageRecord> messages(int playerId) {
        return new ArrayList<MessageRecord>(listOf(messages, playerId));
    }

    /** Removes the player's message with this time; false when there is none. */
    public synchronized boolean deleteMessage(int playerId, long time) {
        for (java.util.Iterator<MessageRecord> it = listOf(messages, playerId).iterator(); it.hasNext();) {
            if (it.next().time == time) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Adds a system message, now. */
    public synchronized SysMessageRecord addSystemMessage(String content) {
        SysMessageRecord m = new SysMessageRecord(content, now());
        sysMessages.add(0, m);
        return m;
    }

    /** The system messages, newest first. */
    public synchronized List<SysMessageRecord> systemMessages() {
        return new ArrayList<SysMessageRecord>(sysMessages);
    }

    // ---------------------------------------------------------------- albums and reports

    /** One photo in a player's album. */
    public static class AlbumRecord {
        public final long id;
        public final int playerId;
        public final long time;
        public final String url;
        /** Player.ShowType number. */
        public int showType;

        AlbumRecord(long id, int playerId, long time, String url) {
            this.id = id;
            this.playerId = playerId;
            this.time = time;
            this.url = url;
        }
    }

    /** One report of something shown (an opus or a photo). */
    public static class ReportRecord {
        /** "opus" or "album". */
        public final String what;
        public final long id;
        /** Who reported it. */
        public final int reporterId;
        public final String contents;
        public final long time;

        ReportRecord(String what, long id, int reporterId, String contents, long time) {
            this.what = what;
            this.id = id;
            this.reporterId = reporterId;
            this.contents = contents;
            this.time = time;
        }
    }

    private final Map<Integer, List<AlbumRecord>> albums = new HashMap<Integer, List<AlbumRecord>>();
    private long nextAlbumId = 1;
    private final List<ReportRecord> reports = new ArrayList<ReportRecord>();

    /** Adds a photo to the player's album, now. */
    public synchronized AlbumRecord addAlbum(int playerId, String url) {
        AlbumRecord a = new AlbumRecord(nextAlbumId++, playerId, now(), url);
        listOf(albums, playerId).add(0, a);
        return a;
    }

    /** The player's photos, newest first. */
    public synchronized List<AlbumRecord> albums(int playerId) {
        return new ArrayList<AlbumRecord>(listOf(albums, playerId));
    }

    /** Removes the player's photo with this id; false when there is none. */
    public synchronized boolean deleteAlbum(int playerId, long albumId) {
        for (java.util.Iterator<AlbumRecord> it = listOf(albums, playerId).iterator(); it.hasNext();) {
            if (it.next().id == albumId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized ReportRecord addReport(String what, long id, int reporterId, String contents) {
        ReportRecord r = new ReportRecord(what, id, reporterId, contents, now());
        reports.add(r);
        return r;
    }

    /** Every report, oldest first. */
    public synchronized List<ReportRecord> reports() {
        return new ArrayList<ReportRecord>(reports);
    }

    private final List<Player.CErrorLyrics> lyricReports = new ArrayList<Player.CErrorLyrics>();

    /** Keeps a lyric report as the app sent it (song, record fields, reason). */
    public synchronized void addLyricReport(Player.CErrorLyrics report) {
        lyricReports.add(report);
    }

    /** Every lyric report, oldest first. */
    public synchronized List<Player.CErrorLyrics> lyricReports() {
        return new ArrayList<Player.CErrorLyrics>(lyricReports);
    }

    // ---------------------------------------------------------------- Weibo links and relations

    /** player -> the Weibo account linked to it. */
    private final Map<Integer, Friend.AssociatedInfo> associations = new HashMap<Integer, Friend.AssociatedInfo>();
    /** player -> data type (1 mutual friends, 2 friends) -> the uploaded Weibo users by open id. */
    private final Map<Integer, Map<Integer, Map<String, Friend.OpenUser>>> relations =
            new HashMap<Integer, Map<Integer, Map<String, Friend.OpenUser>>>();

    /** The Weibo account linked to the player, or null. */
    public synchronized Friend.AssociatedInfo association(int playerId) {
        return associations.get(playerId);
    }

    /** Links (info not null) or unlinks (null) the player's Weibo account. */
    public synchronized void setAssociation(int playerId, Friend.AssociatedInfo info) {
        if (info == null) {
            associations.remove(playerId);
        } else {
            associations.put(playerId, info);
        }
    }

    /** The player whose linked Weibo account has this open id, or 0. */
    public synchronized int playerByOpenId(String openId) {
        for (Map.Entry<Integer, Friend.AssociatedInfo> e : associations.entrySet()) {
            if (e.getValue().getOpenId().equals(openId)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /**
     * Stores one uploaded page of the player's Weibo users of a data type; the first page
     * (pageNo at most 1) replaces what was stored for that type.
     */
    public synchronized void addRelations(int playerId, int dataType, int pageNo, List<Friend.OpenUser> users) {
        Map<Integer, Map<String, Friend.OpenUser>> byType = relations.get(playerId);
        if (byType == null) {
            byType = new HashMap<Integer, Map<String, Friend.OpenUser>>();
            relations.put(playerId, byType);
        }
        Map<String, Friend.OpenUser> m = byType.get(dataType);
        if (m == null || pageNo <= 1) {
            m = new LinkedHashMap<String, Friend.OpenUser>();
            byType.put(dataType, m);
        }
        for (Friend.OpenUser u : users) {
            m.put(u.getOpenId(), u);
        }
    }

    /** The player's uploaded Weibo users of every type, each once, in upload order. */
    public synchronized List<Friend.OpenUser> relations(int playerId) {
        Map<String, Friend.OpenUser> all = new LinkedHashMap<String, Friend.OpenUser>();
        Map<Integer, Map<String, Friend.OpenUser>> byType = relations.get(playerId);
        if (byType != null) {
            List<Integer> types = new ArrayList<Integer>(byType.keySet());
            Collections.sort(types);
            for (Integer t : types) {
                for (Friend.OpenUser u : byType.get(t).values()) {
                    if (!all.containsKey(u.getOpenId())) {
                        all.put(u.getOpenId(), u);
                    }
                }
            }
        }
        return new ArrayList<Friend.OpenUser>(all.values());
    }

    /** Forgets the player's uploaded Weibo users. */
    public synchronized void clearRelations(int playerId) {
        relations.remove(playerId);
    }
}
