// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: the account's
// friends (friendships/friends.json, by cursor) and mutual friends (friendships/friends/
// bilateral.json, by page), answered as {"users": [...], "next_cursor": n, "total_number": n}.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

    public FriendshipsAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
        request("/friendships/friends.json", new String[] {"uid", String.valueOf(uid), "count",
                String.valueOf(count), "cursor", String.valueOf(cursor), "trim_status", trimStatus ? "1" : "0"},
                null, listener);
    }

    public void bilateral(long uid, int count, int page, RequestListener listener) {
        request("/friendships/friends/bilateral.json", new String[] {"uid", String.valueOf(uid), "count",
                String.valueOf(count), "page", String.valueOf(page)}, null, listener);
    }
}
