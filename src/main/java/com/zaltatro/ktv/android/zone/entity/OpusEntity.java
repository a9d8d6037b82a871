package com.zaltatro.ktv.android.zone.entity;

/**
 * One opus of a zone's opus list: its base info, its counts and its owner's badges.
 */
public class OpusEntity {
	public long opusId;
	public int playerId;
	public String songHash;
	public String opusName;
	public String opusHash;
	public long createTime;
	public int status;
	public String descr;
	public int commentNum;
	public int praiseNum;
	public int giftNum;
	public int forwardNum;
	public int listenNum;
	public int isFx;
	public int isStar;
	/** The Scommon.SecretType number. */
	public int showFxIcon;
}
