/*
 * Holds the process-wide state for the signed-in user: a lazily loaded player entity, an avatar
 * URL and a sing-mode flag that gates login. login sends a LoginRequest and writes the returned
 * identity into the cached entity. fetchPlayerInfo sends a GetPlayerInfoRequest and copies profile
 * fields into it. Both broadcast Intents so that other components refresh, and login also reports
 * statistics. All state is static and unsynchronized, and the callbacks mutate it when the network
 * responses arrive.
 */
package com.zaltatro.ktv.android.common.session;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoRequest;
import com.zaltatro.ktv.android.api.profile.LoginRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.common.user.KtvPlayerInfoEntity;
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.proto.sing.Player;

public class GlobalUser {

    /**
     * The cache is filled on demand by getCurrentUser or reloadCurrentUser. Other methods read the
     * field directly and see null until one of those has run.
     */
    private static KtvPlayerInfoEntity currentUser;

    public static String avatarUrl = "";

    /**
     * login does nothing but fail unless this is true, so it must be set before login is called.
     */
    public static boolean inSingModel = false;

    public static void setIsInSingModel(boolean isInSingModel) {
        LogUtils.debug("GlobalUser setIsInSingModel: " + isInSingModel);
        GlobalUser.inSingModel = isInSingModel;
    }

    public static boolean isLoggedIn() {
        // This checks the account id from AccountInfo, which is separate from the ktv player id
        // checked by isKtvLoggedIn.
        return getKugouUserId() > 0;
    }

    public static boolean isKtvLoggedIn() {
        return getKtvUserId() > 0;
    }

    public static int getKugouUserId() {
        return com.zaltatro.common.account.AccountInfo.getUserId();
    }

    public static int getKtvUserId() {
        // This reads the field without loading, so it returns 0 both when no user is loaded and
        // when the loaded entity has no player id.
        return currentUser != null ? currentUser.playerId : 0;
    }

    public static KtvPlayerInfoEntity getCurrentUser() {
        if (currentUser == null) {
            currentUser = KtvPlayerInfoEntity.load();
        }
        return currentUser;
    }

    public static void reloadCurrentUser() {
        // This always replaces the cached entity, dropping any fields set in memory since the last
        // load.
        currentUser = KtvPlayerInfoEntity.load();
    }

    public static void refreshPlayerInfo(final Context context) {
        // No request is sent unless a ktv player id is already cached.
        if (isKtvLoggedIn()) {
            final int userId = getKtvUserId();
            fetchPlayerInfo(context, userId);
        }
    }

    public static void fetchPlayerInfo(final Context context, int userId) {
        GetPlayerInfoRequest pro = new GetPlayerInfoRequest(context);
        pro.getPlayerInfo(userId, new GetPlayerInfoRequest.GetPlayerInfoCallback() {
            @Override
            public void onSuccess(Player.SPlayerInfo object) {
                currentUser.nickname = object.getNickname();
                currentUser.headImg = object.getHeadimg();
                currentUser.sex = object.getSex();
                currentUser.fansNum = object.getFansNum();
                currentUser.followNum = object.getFollowNum();
                currentUser.listenNum = object.getListenNum();
                currentUser.isFx = object.getIsFx();
                currentUser.isStar = object.getIsStar();
                currentUser.showFxIcon = object.getShowFxIcon().getNumber();
                currentUser.authExplain = object.getAuthExplain();
                // 更新基本信息
                Intent refBaseInfoIntent = new Intent("com.zaltatro.ktv.action.player_base_info_changed");
                context.sendBroadcast(refBaseInfoIntent);
                Intent refreshIntent = new Intent("com.zaltatro.ktv.action.player_info_changed");
                context.sendBroadcast(refreshIntent);
                LogUtils.debug("GlobalUser", "userId:" + currentUser.playerId + " nickName:"
                        + currentUser.nickname + " sex:" + currentUser.sex + " head:"
                        + currentUser.headImg);
                LogUtils.debug("GlobalUser", "fansCount:" + currentUser.fansNum + " followCount:"
                        + currentUser.followNum + " listenedCount:" + currentUser.listenNum);
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                LogUtils.debug("GlobalUser", "updatePlayerInfo msg:" + msg + " type:" + type);
            }
        });
    }

    public static void loginWithoutCallback(Context context) {
        login(context, null);
    }

    public static void login(final Context context, final LoginCallback callback) {
        LogUtils.debug("GlobalUser login isInSingModel: " + inSingModel);
        // Outside sing mode, login calls onFailure with an empty message and sends no request.
        if (!inSingModel) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }
        LoginRequest pro = new LoginRequest(context);
        pro.login(new LoginRequest.LoginCallback() {
            @Override
            public void onSuccess(Player.SLogin object) {
                // getCurrentUser loads the entity if needed, so the logging below can read
                // currentUser directly once these assignments have run.
                getCurrentUser().playerId = object.getPlayerBase().getPlayerId();
                getCurrentUser().nickname = object.getPlayerBase().getNickname();
                getCurrentUser().sex = object.getPlayerBase().getSex();
                getCurrentUser().headImg = object.getPlayerBase().getHeadImg();
                getCurrentUser().isFirst = object.getIsFirst();
                // avatarUrl is updated only on login; fetchPlayerInfo updates headImg but not this
                // field.
                avatarUrl = object.getPlayerBase().getHeadImg();
                LogUtils.debug("GlobalUser", "ktv login success,ktvUserId:" + currentUser.playerId
                        + ",nickName:" + currentUser.nickname + " sex:" + currentUser.sex + " head:"
                        + currentUser.headImg);
                // 广播登录成功
                context.sendBroadcast(new Intent("com.zaltatro.ktv.action.login_success"));

                // 登录统计
                StatisticsReporter.reportSuccess(context, 10018);
                // The activation event fires only when the server marks this as the first login.
                if (object.getIsFirst()) {
                    KtvStatistics.onEvent(context, "ktv_active");
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                // The login event with "1" is recorded after the caller's onSuccess has returned.
                KtvStatistics.onEvent(context, "ktv_login", "1");
            }

            @Override
            public void onError(int errcode, String msg, ErrorType type) {
                LogUtils.debug("GlobalUser", "ktv login fail! msg:" + msg + " type:" + type);
                // Client-side errors are left out of the failure statistics, but the callback
                // still receives the message.
                if (type != ErrorType.client) {
                    StatisticsReporter.reportFail(context, 10018);
                    KtvStatistics.onEvent(context, "ktv_login", "0");
                }
                if(callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * Callers use this to learn the login result; onFailure may receive an empty message when
     * login was skipped.
     */
    public interface LoginCallback {
        void onSuccess();
        void onFailure(String msg);
    }
}
