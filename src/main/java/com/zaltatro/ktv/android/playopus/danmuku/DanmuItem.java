package com.zaltatro.ktv.android.playopus.danmuku;

/**
 * One flying comment over the player: who wrote it, what, to whom it answers, and when in the
 * opus it shows (air time, ms).
 */
public class DanmuItem {

    private int backgroundResId;
    private String headImg;
    private long playerId;
    private String content;
    private String replyNick;
    private String nickname;
    /** 0 a loaded comment shown at its air time, 1 the user's own new comment or praise. */
    private int type;
    private int airTime;

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyNick() {
        return replyNick;
    }

    public void setReplyNick(String replyNick) {
        this.replyNick = replyNick;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAirTime() {
        return airTime;
    }

    public void setAirTime(int airTime) {
        this.airTime = airTime;
    }
}
