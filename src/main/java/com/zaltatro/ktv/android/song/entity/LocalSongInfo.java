/*
 * Holds the settings of one saved take and carries them between pages as a Parcelable.
 * writeToParcel writes the eight fields, and CREATOR reads them back through the constructor.
 */
package com.zaltatro.ktv.android.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved take: one row of the ktv_localsong table with the settings it was saved with. fileHash
 * is the hash of the uploaded file (the opusHash column), empty until the take is uploaded.
 */
public class LocalSongInfo implements Parcelable {
	private int id;
	private long opusId;
	private String fileHash;
	private int reverb;
	private int recordVolume;
	private int playVolume;
	private int renshengMove;
	private int accompanyTone;

	/**
	 * The parameter order is the order CREATOR reads the parcel in, so the two must change
	 * together.
	 */
	public LocalSongInfo(int id, long opusId, String fileHash, int reverb, int recordVolume, int playVolume, int renshengMove, int accompanyTone) {
		this.id = id;
		this.opusId = opusId;
		this.fileHash = fileHash;
		this.reverb = reverb;
		this.recordVolume = recordVolume;
		this.playVolume = playVolume;
		this.renshengMove = renshengMove;
		this.accompanyTone = accompanyTone;
	}

	public int getId() {
		return id;
	}

	public long getOpusId() {
		return opusId;
	}

	public String getFileHash() {
		return fileHash;
	}

	public int getReverb() {
		return reverb;
	}

	public int getRecordVolume() {
		return recordVolume;
	}

	public int getPlayVolume() {
		return playVolume;
	}

	public int getRenshengMove() {
		return renshengMove;
	}

	public int getAccompanyTone() {
		return accompanyTone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(opusId);
		dest.writeString(fileHash);
		dest.writeInt(reverb);
		dest.writeInt(recordVolume);
		dest.writeInt(playVolume);
		dest.writeInt(renshengMove);
		dest.writeInt(accompanyTone);
	}

	public static final Parcelable.Creator<LocalSongInfo> CREATOR = new Parcelable.Creator<LocalSongInfo>() {
		public LocalSongInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the write order: int,
			// long, string, then five ints.
			return new LocalSongInfo(in.readInt(), in.readLong(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}

		public LocalSongInfo[] newArray(int size) {
			return new LocalSongInfo[size];
		}
	};
}
