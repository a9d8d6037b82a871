package com.zaltatro.ktv.android.common.user;

/**
 * A player's base info as the app keeps it for the signed-in player and for a zone.
 */
public class KtvPlayerInfoEntity {

    public int playerId;
    public String nickname = "";
    public String headImg = "";
    public int sex;
    public boolean isFirst;
    public int fansNum;
    public int followNum;
    public int listenNum;
    public int isFx;
    public int isStar;
    public int showFxIcon;
    public String authExplain = "";

    /** The current player before any login in this process: nobody yet. */
    public static KtvPlayerInfoEntity load() {
        return new KtvPlayerInfoEntity();
    }
}
