/*
 * Carries one accompaniment's data between the server's Songs.Song, the song table and the
 * recorder. fromSong fills the server's fields. The local and download fields are then set through
 * the setters. writeToParcel and the Parcel constructor move every field across a Parcel in one
 * fixed order.
 */
package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.proto.sing.song.Songs;

/**
 * An accompaniment song as the song lists, the recorder and the song table hold it. The ids and
 * flags match the fields of Songs.Song; local is 1 when the accompaniment file is on the device,
 * and duration is the length of the recorded take in ms.
 */
public class SongInfo implements Parcelable {
	private int songId;
	private String songName;
	private int singerId;
	private String singerName;
	private String singerImg;
	private int playTime;
	private String hashKey;
	private int krcId;
	private int isAccompany;
	private int isFavorite;
	private int hasScore;
	private int hasOriginal;
	private int fileSize;
	private int local;
	private int downloadId;
	private int fromType;
	private int duration;

	/**
	 * Leaves every number at 0 and every string null until the setters or fromSong fill them.
	 */
	public SongInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field here without the same change there shifts every later value.
	 */
	private SongInfo(Parcel in) {
		songId = in.readInt();
		songName = in.readString();
		singerId = in.readInt();
		singerName = in.readString();
		singerImg = in.readString();
		playTime = in.readInt();
		hashKey = in.readString();
		krcId = in.readInt();
		isAccompany = in.readInt();
		isFavorite = in.readInt();
		hasScore = in.readInt();
		hasOriginal = in.readInt();
		fileSize = in.readInt();
		local = in.readInt();
		downloadId = in.readInt();
		fromType = in.readInt();
		duration = in.readInt();
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public int getSingerId() {
		return singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getSingerImg() {
		return singerImg;
	}

	public int getPlayTime() {
		return playTime;
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public int getKrcId() {
		return krcId;
	}

	public int getIsAccompany() {
		return isAccompany;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getHasScore() {
		return hasScore;
	}

	public int getHasOriginal() {
		return hasOriginal;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setLocal(int local) {
		this.local = local;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getFromType() {
		return fromType;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * The name of the accompaniment's file in the download folder, as KtvDownloadManager saves
	 * it (KtvPaths.getMp3Path).
	 */
	public String getFileName() {
		// Depends on hashKey being set; for a hashKey of "abc" the name is "abc.mp3".
		return hashKey + ".mp3";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format that the Parcel constructor reads back.
		dest.writeInt(songId);
		dest.writeString(songName);
		dest.writeInt(singerId);
		dest.writeString(singerName);
		dest.writeString(singerImg);
		dest.writeInt(playTime);
		dest.writeString(hashKey);
		dest.writeInt(krcId);
		dest.writeInt(isAccompany);
		dest.writeInt(isFavorite);
		dest.writeInt(hasScore);
		dest.writeInt(hasOriginal);
		dest.writeInt(fileSize);
		dest.writeInt(local);
		dest.writeInt(downloadId);
		dest.writeInt(fromType);
		dest.writeInt(duration);
	}

	/**
	 * Android uses this to rebuild a SongInfo from a Parcel and to create arrays of it.
	 */
	public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>() {
		public SongInfo createFromParcel(Parcel in) {
			return new SongInfo(in);
		}

		public SongInfo[] newArray(int size) {
			return new SongInfo[size];
		}
	};

	/** The song of a song list, as the recorder and the download manager take it. */
	public static SongInfo fromSong(Songs.Song song) {
		// Only the fields the server sends are copied. fileSize, local, downloadId, fromType and
		// duration stay 0 until the caller sets them.
		SongInfo info = new SongInfo();
		info.songId = song.getSongId();
		info.songName = song.getSongName();
		info.singerId = song.getSingerId();
		info.singerName = song.getSingerName();
		info.singerImg = song.getSingerImg();
		info.playTime = song.getPlayTime();
		info.hashKey = song.getHashKey();
		info.krcId = song.getKrcId();
		info.isAccompany = song.getIsAccompany();
		info.isFavorite = song.getIsFavorite();
		info.hasScore = song.getHasScore();
		info.hasOriginal = song.getHasOriginal();
		return info;
	}
}
