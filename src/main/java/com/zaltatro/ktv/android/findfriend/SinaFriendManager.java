/*
 * Holds the Sina Weibo session for finding friends as a process-wide singleton and drives the
 * friend sync. Once a token and uid are set, refreshFriends pages through the followed list by
 * cursor and the mutual-follow list by page number with the Weibo SDK's FriendshipsAPI.
 * reportFriends uploads each page to the server through AdviceRelationApi. Results reach the UI
 * only as message codes sent to the Handler given to setHandler; with no handler they are dropped.
 * reportAssociated binds the account on the server and, when asked, restarts the sync with HIGH
 * advice.
 */
package com.zaltatro.ktv.android.findfriend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.android.common.constant.ConfigUtil;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.findfriend.sina.SinaFriendPage;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.friend.AdviceRelationApi;
import com.zaltatro.ktv.android.friend.AssociatedInfoApi;
import com.zaltatro.ktv.android.friend.AssociatedReportApi;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.proto.sing.Friend;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.List;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

/**
 * 新浪好友管理类
 */
public class SinaFriendManager {
    /**
     * Page size for both Weibo queries, read from config with 200 as the default. A page of
     * exactly this size is taken to mean more may follow.
     */
    public static final int PAGE_SIZE = ConfigUtil.readIntConfig(KtvUrlKeys.reportFriendSizeParam, 200);

    /**
     * Created under LOCK in getInstance. It holds the application context, not the caller's
     * context.
     */
    private static SinaFriendManager instance;
    private Context context;
    private Oauth2AccessToken accessToken; // 用户token
    /**
     * Applied only to the first page of each list; later pages are always reported as LOW.
     */
    private Friend.AdviceType adviceType = Friend.AdviceType.LOW; // 建议类型
    private long uid;
    private int partnerId;
    private Handler handler;
    /**
     * Only stored and read back here; reportAssociated sets it to true before starting a refresh.
     */
    private boolean needRetry = false;

    private static Object LOCK = new Object();

    private SinaFriendManager(Context context) {
        this.context = context;
    }

    public static SinaFriendManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SinaFriendManager(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * 获取关注用户列表
     */
    public void fetchFriends(final int cursor) {
        // Without a token the call does nothing and sends no message.
        if (accessToken == null) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(context)) {
            sendMessage(109, null);
            return;
        }

        FriendshipsAPI fa = new FriendshipsAPI(accessToken);
        // Cursor 0 requests the first page, and each response's nextCursor drives the following
        // call.
        fa.friends(uid, PAGE_SIZE, cursor, true, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                // I/O failures are logged; a first-page failure sends 109.
                LogUtils.debug("获取关注用户数失败1" + e.getMessage());
                if (cursor == 0)
                    sendMessage(109, null);
            }

            @Override
            public void onError(WeiboException e) {
                // The SDK's error message is parsed as JSON. Only an error_code accepted by
                // isAuthErrorCode sends 105; a message that isn't JSON is just printed.
                try {
                    String error = e.getMessage();
                    JSONObject json = new JSONObject(error);
                    int errorCode = json.optInt("error_code");
                    if (isAuthErrorCode(errorCode)) {
                        sendMessage(105, null);
                    }
                    LogUtils.debug("获取关注用户数失败2" + error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete(String respStr) {
                SinaFriendPage page = SinaFriendPage.fromJsonString(respStr);
                if (page != null && CollectionUtils.isNotEmpty(page.users)) {
                    LogUtils.debug("关注用户数" + page.users.size());
                    // For example, with HIGH advice the page at cursor 0 is reported as HIGH and
                    // every later page as LOW.
                    Friend.AdviceType type = cursor == 0 ? adviceType : Friend.AdviceType.LOW;
                    reportFriends(context, 2, cursor, type, page.openUsers);
                    // Paging recurses while pages come back full: with PAGE_SIZE 200, a page of
                    // 200 users fetches the next cursor and a page of 150 stops. The upload and
                    // the next fetch run independently.
                    if (page.users.size() == PAGE_SIZE)
                        fetchFriends(page.nextCursor);
                } else {
                    // An empty or unparseable first page sends 106; an empty later page just ends
                    // the paging.
                    if (cursor == 0)
                        sendMessage(106, null);
                }
            }
        });
    }

    /**
     * 获取互粉用户列表
     * 
     * @param page
     *            页码
     */
    public void fetchMutualFriends(final int page) {
        if (accessToken == null) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(context)) {
            sendMessage(109, null);
            return;
        }

        FriendshipsAPI fa = new FriendshipsAPI(accessToken);
        // Pages here are numbered from 1, unlike the cursor-based followed list.
        fa.bilateral(uid, PAGE_SIZE, page, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                // I/O failures are only logged here, with no message even for page 1.
                LogUtils.debug("获取互粉用户数失败1" + e.getMessage());
            }

            @Override
            public void onError(WeiboException e) {
                try {
                    String error = e.getMessage();
                    JSONObject json = new JSONObject(error);
                    int errorCode = json.optInt("error_code");
                    if (isAuthErrorCode(errorCode)) {
                        sendMessage(105, null);
                    }
                    LogUtils.debug("获取互粉用户数失败2" + error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete(String respStr) {
                SinaFriendPage friendPage = SinaFriendPage.fromJsonString(respStr);
                if (friendPage != null && CollectionUtils.isNotEmpty(friendPage.users)) {
                    LogUtils.debug("互粉用户数" + friendPage.users.size());
                    // Uses the same advice and paging rule as fetchFriends, but the page is
                    // reported as data type 1 and paging advances by page + 1.
                    Friend.AdviceType type = page == 1 ? adviceType : Friend.AdviceType.LOW;
                    reportFriends(context, 1, page, type, friendPage.openUsers);
                    if (friendPage.users.size() == PAGE_SIZE)
                        fetchMutualFriends(page + 1);
                } else {
                    // An empty or unparseable first page sends 107.
                    if (page == 1)
                        sendMessage(107, null);
                }
            }
        });
    }

    /**
     * 更新token
     */
    public void updateToken(Friend.AssociatedInfo ai) {
        // Creates a new token object rather than updating the current one. If the open id isn't
        // numeric, Long.valueOf throws NumberFormatException after the token is already replaced,
        // leaving uid unchanged.
        accessToken = new Oauth2AccessToken();
        accessToken.setExpiresTime(ai.getExpiresIn());
        accessToken.setToken(ai.getAccessToken());
        uid = Long.valueOf(ai.getOpenId());
    }

    /**
     * Messages go only to the current handler; without one they are silently dropped.
     */
    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }

    private void sendMessageDelayed(int what, Object obj, int dealyMillis) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessageDelayed(msg, dealyMillis);
        }
    }

    public void setAdviceType(Friend.AdviceType adviceType) {
        this.adviceType = adviceType;
    }

    public boolean isHighAdvice() {
        return adviceType == Friend.AdviceType.HIGH;
    }

    /**
     * @return the needRetry
     */
    public boolean isNeedRetry() {
        return needRetry;
    }

    /**
     * @param needRetry
     *            the needRetry to set
     */
    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    /**
     * @param partnerId
     *            the partnerId to set
     */
    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * @return the uid
     */
    public long getUid() {
        return uid;
    }

    /**
     * @return the accessToken
     */
    public Oauth2AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * After this, both fetch methods return without doing anything until a token is set again.
     */
    public void clearSession() {
        this.uid = 0;
        this.accessToken = null;
    }

    /**
     * 请求用户关联信息
     */
    public void requestAssociation(FragmentActivity activity, AssociatedInfoApi.AssociatedInfoCallback callback) {
        AssociatedInfoApi api = new AssociatedInfoApi(activity);
        api.queryAssociatedInfo(GlobalUser.getKtvUserId(), Friend.OpenPlatform.SINA, callback);
    }

    /**
     * 同步绑定
     */
    public void reportAssociated(Context context, final boolean isNeedReport) {
        AssociatedReportApi api = new AssociatedReportApi(context);
        // Requires accessToken to be non-null, since its token and expiry time are read directly.
        api.reportAssociated(GlobalUser.getKtvUserId(), String.valueOf(getUid()), accessToken.getToken(),
                accessToken.getExpiresTime(), new AssociatedReportApi.AssociatedReportCallback() {

                    @Override
                    public void onSuccess(Friend.SReportAssociated obj) {
                        Friend.ReportResult result = obj.getResult();
                        LogUtils.debug("findFriend", "绑定结果" + result);
                        // Every server reply sends 104 carrying the result, whatever that result
                        // is.
                        sendMessage(104, result);
                        // Only a SUCCESS result with isNeedReport set switches to HIGH advice,
                        // marks a retry and starts both fetches.
                        if (result == Friend.ReportResult.SUCCESS) {
                            if (isNeedReport) {
                                setAdviceType(Friend.AdviceType.HIGH);
                                setNeedRetry(true);
                                refreshFriends();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorStr, ErrorType type) {
                        sendMessage(102, null);
                        LogUtils.debug("findFriend", "绑定失败");
                    }
                });
    }

    public void reportFriends(final Context context, final int dataType, final int pageNo, final Friend.AdviceType adviceType, List<Friend.OpenUser> list) {
        LogUtils.debug("findFriend上报数据" + dataType);
        AdviceRelationApi api = new AdviceRelationApi(context);
        api.submitAdviceRelation(GlobalUser.getKtvUserId(), dataType, pageNo, adviceType, Friend.OpenPlatform.SINA, list,
                new AdviceRelationApi.AdviceRelationCallback() {

                    @Override
                    public void onSuccess(Boolean obj) {
                        // pageNo <= 1 matches the first page of both lists (cursor 0 and page 1).
                        // Only first-page uploads that aren't LOW send a message, delayed by 3000
                        // ms: data type 1 sends 101 and any other type sends 100.
                        if (pageNo <= 1 && adviceType != Friend.AdviceType.LOW) {
                            if (dataType == 1) {
                                sendMessageDelayed(101, null, 3000);
                            } else {
                                sendMessageDelayed(100, null, 3000);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorStr, ErrorType type) {
                        LogUtils.debug("findFriend", "上报失败");
                        // Only first-page failures send a message: 107 for data type 1 and 106
                        // otherwise.
                        if (pageNo <= 1) {
                            if (dataType == 1) {
                                sendMessage(107, null);
                            } else {
                                sendMessage(106, null);
                            }
                        }
                    }
                });
    }

    /**
     * 刷新好友列表
     */
    public void refreshFriends() {
        // Both fetches start at once and report independently, so their first-page messages can
        // arrive in either order.
        fetchFriends(0);
        fetchMutualFriends(1);
    }

    /**
     * 判断是否授权相关错误码
     */
    public static boolean isAuthErrorCode(int errorCode) {
        // Matches a fixed set of seven error codes.
        if (errorCode == 21315 || errorCode == 21316 || errorCode == 21317 || errorCode == 21319 || errorCode == 21327
                || errorCode == 21301 || errorCode == 21332) {
            return true;
        }
        return false;
    }
}
