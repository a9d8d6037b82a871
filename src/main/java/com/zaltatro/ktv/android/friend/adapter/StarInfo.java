/*
 * Holds one user row for the friend adapters, filled through setters and read back through
 * getters. The int flags are compared as plain numbers by StarSquareAdapter, where isStar and isFx
 * count only when equal to 1 and isFocus selects one of three follow styles.
 */
package com.zaltatro.ktv.android.friend.adapter;

import com.zaltatro.proto.sing.Scommon;

public class StarInfo {
	
	private int playerId;
	private String nickname;
	/**
	 * Both adapters show the female icon only for 0, which is also the default value.
	 */
	private int sex;
	private String headImg;
	private int isStar;
	private int isFx;
	private String authExplain;
	/**
	 * StarSquareAdapter styles the follow button for 0, 1 and 2 and reports 1 or 2 as already
	 * following.
	 */
	private int isFocus;
	//歌名
	private String opusName;
	/**
	 * SearchFriendAdapter passes its number together with isFx to FlagUtils.isFxShown to decide
	 * the fx badge.
	 */
	private Scommon.SecretType showFxIcon;
	//歌曲id
	private long opusId;

	public void setOpusId(long opusId){
		this.opusId = opusId;
	}

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getIsFx() {
        return isFx;
    }

    public void setIsFx(int isFx) {
        this.isFx = isFx;
    }

    public String getAuthExplain() {
        return authExplain;
    }

    public void setAuthExplain(String authExplain) {
        this.authExplain = authExplain;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

	public Scommon.SecretType getShowFxIcon() {
		return showFxIcon;
	}

	public void setShowFxIcon(Scommon.SecretType showFxIcon) {
		this.showFxIcon = showFxIcon;
	}
}
