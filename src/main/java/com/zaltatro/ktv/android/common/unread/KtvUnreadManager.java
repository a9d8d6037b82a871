package com.zaltatro.ktv.android.common.unread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.event.FriendEventApi;
import com.zaltatro.ktv.android.message2.MyMessageRequest;
import com.zaltatro.ktv.android.message2.SysMessageRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.News;

import java.util.List;

/**
 * Knows whether the signed-in player has something he has not seen yet: my messages, system
 * messages, friends' opus events and forward notices.
 * <p>
 * For each kind it keeps the newest time the player has seen, stored per player in
 * SharedPreferences, and the newest time the server has, held in memory. The server times are
 * asked for with the first page of each list when {@link #register()} is called and again on
 * every login broadcast. A kind is new when the server's time is later than the seen time.
 * Requests answer on the main thread, so everything here runs on the main thread.
 */
public class KtvUnreadManager {

    private static final String ACTION_LOGIN_SUCCESS = "com.zaltatro.ktv.action.login_success";

    private static final String PREFS_NAME = "ktv_unread";

    private static final String KEY_MY_MESSAGE = "my_message";
    private static final String KEY_SYSTEM_MESSAGE = "system_message";
    private static final String KEY_OPUS = "opus";
    private static final String KEY_FORWARD = "forward";

    private static KtvUnreadManager instance;

    private final Context context;

    private final SharedPreferences prefs;

    private boolean registered = false;

    /** The player the server times below belong to. */
    private int userId;

    private long serverMyMessageTime;
    private long serverSystemMessageTime;
    private long serverOpusTime;
    private long serverForwardTime;

    private boolean hasNewMyMessage;
    private boolean hasNewSystemMessage;
    private boolean hasNewOpus;
    private boolean hasNewForward;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private KtvUnreadManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized KtvUnreadManager getInstance(Context context) {
        if (instance == null) {
            instance = new KtvUnreadManager(context);
        }
        return instance;
    }

    /**
     * Starts listening for logins and asks the server right away if a player is signed in.
     * Calling it again while registered does nothing.
     */
    public void register() {
        if (registered) {
            return;
        }
        context.registerReceiver(loginReceiver, new IntentFilter(ACTION_LOGIN_SUCCESS));
        registered = true;
        refresh();
    }

    /** Stops listening for logins. The stored seen times stay. */
    public void release() {
        if (!registered) {
            return;
        }
        context.unregisterReceiver(loginReceiver);
        registered = false;
    }

    /** Any kind has something new. */
    public boolean hasUnread() {
        return hasNewMessage() || hasNewOpus || hasNewForward;
    }

    /** My messages or system messages have something new. */
    public boolean hasNewMessage() {
        return hasNewMyMessage || hasNewSystemMessage;
    }

    public boolean hasNewMyMessage() {
        return hasNewMyMessage;
    }

    public boolean hasNewSystemMessage() {
        return hasNewSystemMessage;
    }

    public boolean hasNewOpus() {
        return hasNewOpus;
    }

    public boolean hasNewForward() {
        return hasNewForward;
    }

    /** false marks the newest my message the server has as seen. */
    public void setHasNewMyMessage(boolean hasNew) {
        hasNewMyMessage = hasNew;
        if (!hasNew) {
            saveSeenTime(KEY_MY_MESSAGE, serverMyMessageTime);
        }
    }

    /** false marks the newest system message the server has as seen. */
    public void setHasNewSystemMessage(boolean hasNew) {
        hasNewSystemMessage = hasNew;
        if (!hasNew) {
            saveSeenTime(KEY_SYSTEM_MESSAGE, serverSystemMessageTime);
        }
    }

    /** false marks the newest opus event the server has as seen. */
    public void setHasNewOpus(boolean hasNew) {
        hasNewOpus = hasNew;
        if (!hasNew) {
            saveSeenTime(KEY_OPUS, serverOpusTime);
        }
    }

    /** false marks the newest forward notice the server has as seen. */
    public void setHasNewForward(boolean hasNew) {
        hasNewForward = hasNew;
        if (!hasNew) {
            saveSeenTime(KEY_FORWARD, serverForwardTime);
        }
    }

    /** The player has seen my messages up to time, the time of the newest one listed. */
    public void setMyMessageNewestTime(long time) {
        serverMyMessageTime = Math.max(serverMyMessageTime, time);
        saveSeenTime(KEY_MY_MESSAGE, time);
        hasNewMyMessage = serverMyMessageTime > getSeenTime(KEY_MY_MESSAGE);
    }

    /** The player has seen opus events up to time, the createTime of the first one listed. */
    public void setLatestOpusTime(long time) {
        serverOpusTime = Math.max(serverOpusTime, time);
        saveSeenTime(KEY_OPUS, time);
        hasNewOpus = serverOpusTime > getSeenTime(KEY_OPUS);
    }

    /** The player has seen forward notices up to time, the createTime of the first one listed. */
    public void setLatestForwardTime(long time) {
        serverForwardTime = Math.max(serverForwardTime, time);
        saveSeenTime(KEY_FORWARD, time);
        hasNewForward = serverForwardTime > getSeenTime(KEY_FORWARD);
    }

    /**
     * Asks the server for the first page of each list; the first item is the newest. Nothing is
     * asked when no player is signed in. A failed request leaves that kind as it was.
     */
    private void refresh() {
        final int currentUserId = GlobalUser.getKtvUserId();
        if (currentUserId <= 0) {
            return;
        }
        if (currentUserId != userId) {
            userId = currentUserId;
            serverMyMessageTime = 0;
            serverSystemMessageTime = 0;
            serverOpusTime = 0;
            serverForwardTime = 0;
            hasNewMyMessage = false;
            hasNewSystemMessage = false;
            hasNewOpus = false;
            hasNewForward = false;
        }

        new MyMessageRequest(context).queryMyMessages(0, new MyMessageRequest.MyMessageCallback() {
            @Override
            public void onSuccess(List<News.MyMessage> data) {
                if (data != null && !data.isEmpty() && currentUserId == userId) {
                    serverMyMessageTime = Math.max(serverMyMessageTime, data.get(0).getTime());
                    hasNewMyMessage = serverMyMessageTime > getSeenTime(KEY_MY_MESSAGE);
                }
            }

            @Override
            public void onFailure(String message, ErrorType type) {
            }
        });

        new SysMessageRequest(context).querySysMessages(0, new SysMessageRequest.SysMessageCallback() {
            @Override
            public void onSuccess(List<News.SysMessage> data) {
                if (data != null && !data.isEmpty() && currentUserId == userId) {
                    serverSystemMessageTime = Math.max(serverSystemMessageTime, data.get(0).getTime());
                    hasNewSystemMessage = serverSystemMessageTime > getSeenTime(KEY_SYSTEM_MESSAGE);
                }
            }

            @Override
            public void onFailure(String message, ErrorType type) {
            }
        });

        new FriendEventApi(context).queryFriendEvents(1, 1, 0, currentUserId, new FriendEventApi.FriendEventCallback() {
            @Override
            public void onSuccess(List<Event.EventInfo> data) {
                if (data != null && !data.isEmpty() && currentUserId == userId) {
                    serverOpusTime = Math.max(serverOpusTime, data.get(0).getOpusBaseInfo().getCreateTime());
                    hasNewOpus = serverOpusTime > getSeenTime(KEY_OPUS);
                }
            }

            @Override
            public void onFailure(String message, ErrorType type) {
            }
        });

        new FriendEventApi(context).queryFriendNotices(1, 1, 0, currentUserId, new FriendEventApi.FriendEventCallback() {
            @Override
            public void onSuccess(List<Event.EventInfo> data) {
                if (data != null && !data.isEmpty() && currentUserId == userId) {
                    serverForwardTime = Math.max(serverForwardTime, data.get(0).getOpusBaseInfo().getCreateTime());
                    hasNewForward = serverForwardTime > getSeenTime(KEY_FORWARD);
                }
            }

            @Override
            public void onFailure(String message, ErrorType type) {
            }
        });
    }

    /** Seen times are kept per player, under "<playerId>_<kind>". */
    private long getSeenTime(String kind) {
        return prefs.getLong(GlobalUser.getKtvUserId() + "_" + kind, 0L);
    }

    /** A seen time only moves forward, so an older page does not bring back old items. */
    private void saveSeenTime(String kind, long time) {
        if (time > getSeenTime(kind)) {
            prefs.edit().putLong(GlobalUser.getKtvUserId() + "_" + kind, time).apply();
        }
    }
}
