package com.zaltatro.ktv.android.zone.entity;

/**
 * One player of a fans or follow list.
 */
public class PlayerBaseEntity {
	/** Player id. */
	public int a;
	/** Nickname. */
	public String b;
	/** Sex: 0 female, 1 male. */
	public int c;
	/** Avatar path. */
	public String d;
	/** Fx flag. */
	public int e;
	/** Star flag. */
	public int f;
	/** Whether the fx badge shows: the Scommon.SecretType number. */
	public int g;
}
