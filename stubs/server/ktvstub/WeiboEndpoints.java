// The stand-in server for tests and runs of the app: Sina Weibo's API as the Weibo SDK stand-in
// calls it. Weibo can't be had; this keeps each account's friends and posted statuses in memory.
package ktvstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plain HTTP under /weibo/2 (the weibo.api.url setting), JSON answers. The caller is the account
 * whose uid the access token names ("weibo-token-UID", as the SDK stand-in's authorize gives it);
 * another token is refused (HTTP 404).
 * <ul>
 * <li>POST /statuses/update.json?status=..., /statuses/upload.json?status=... (body = the picture):
 * keeps the status, answers {"id":n,"text":...};</li>
 * <li>GET /friendships/friends.json?cursor=c&amp;count=n: the account's friends from c on, with
 * next_cursor (0 at the end) and total_number;</li>
 * <li>GET /friendships/friends/bilateral.json?page=p&amp;count=n: the mutual friends, by page from 1.</li>
 * </ul>
 */
public class WeiboEndpoints {

    public static final String PATH = "/weibo/2";
    public static final String TOKEN_PREFIX = "weibo-token-";

    /** One posted status. */
    public static class Status {
        public final long id;
        public final String text;
        /** The picture's size in bytes, 0 without one. */
        public final int pictureBytes;

        Status(long id, String text, int pictureBytes) {
            this.id = id;
            this.text = text;
            this.pictureBytes = pictureBytes;
        }
    }

    /** One Weibo user as a friends list shows it. */
    public static class User {
        public final long id;
        public final String name;
        public final String avatar;
        public final boolean mutual;

        User(long id, String name, String avatar, boolean mutual) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.mutual = mutual;
        }
    }

    private static final Map<StubServer, WeiboEndpoints> INSTANCES = new WeakHashMap<StubServer, WeiboEndpoints>();

    private final Map<String, List<Status>> statuses = new HashMap<String, List<Status>>();
    private final Map<String, List<User>> friends = new HashMap<String, List<User>>();
    private long nextStatusId = 1;

    static void addTo(StubServer server) {
        final WeiboEndpoints e = new WeiboEndpoints();
        synchronized (INSTANCES) {
            INSTANCES.put(server, e);
        }
        server.registerRaw(PATH + "/", new StubServer.RawHandler() {
            public byte[] handle(String method, String path, String query, byte[] body) throws Exception {
                return e.handle(path.substring(PATH.length()), UploadEndpoints.params(query), body);
            }
        });
    }

    public static WeiboEndpoints of(StubServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /** The statuses the account posted, oldest first. */
    public synchronized List<Status> statuses(String uid) {
        List<Status> list = statuses.get(uid);
        return list == null ? Collections.<Status>emptyList() : new ArrayList<Status>(list);
    }

    /** Makes friendUid a friend the account follows (and a mutual friend when mutual). */
    public synchronized void addFriend(String uid, long friendUid, String name, String avatar, boolean mutual) {
        list(friends, uid).add(new User(friendUid, name, avatar, mutual));
    }

    synchronized byte[] handle(String path, Map<String, String> p, byte[] body) throws Exception {
        String token = UploadEndpoints.value(p, "access_token");
        if (!token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        String uid = token.substring(TOKEN_PREFIX.length());
        if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
            Status s = new Status(nextStatusId++, UploadEndpoints.value(p, "status"),
                    path.endsWith("upload.json") && body != null ? body.length : 0);
            list(statuses, uid).add(s);
            return UploadEndpoints.json("id", s.id, "text", s.text);
        }
        int count = Math.max(1, Integer.parseInt(orDefault(p, "count", "50")));
        List<User> all = new ArrayList<User>();
        if (path.equals("/friendships/friends.json")) {
            all.addAll(list(friends, uid));
            int from = Integer.parseInt(orDefault(p, "cursor", "0"));
            return page(all, from, count, all.size() > from + count ? from + count : 0);
        }
        if (path.equals("/friendships/friends/bilateral.json")) {
            for (User u : list(friends, uid)) {
                if (u.mutual) {
                    all.add(u);
                }
            }
            int from = (Math.max(1, Integer.parseInt(orDefault(p, "page", "1"))) - 1) * count;
            return page(all, from, count, 0);
        }
        return null;
    }

    private static byte[] page(List<User> all, int from, int count, int nextCursor) throws Exception {
        StringBuilder users = new StringBuilder("[");
        for (int i = from; i < Math.min(all.size(), from + count); i++) {
            User u = all.get(i);
            if (users.length() > 1) {
                users.append(',');
            }
            users.append(new String(UploadEndpoints.json("id", u.id, "screen_name", u.name, "profile_image_url",
                    u.avatar), "UTF-8"));
        }
        users.append(']');
        return UploadEndpoints.json("users", new UploadEndpoints.Raw(users.toString()), "next_cursor", nextCursor,
                "previous_cursor", 0, "total_number", all.size());
    }

    private static String orDefault(Map<String, String> p, String name, String fallback) {
        String v = p.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String uid) {
        List<T> list = map.get(uid);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(uid, list);
        }
        return list;
    }
}
