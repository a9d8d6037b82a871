package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A singer as the singer lists and the singer store hold it: the fields of Songs.Singer and the
 * letter of the singer's group in the A-Z list.
 */
public class SingerLocal implements Parcelable {
	public int singerId;
	public String singerName;
	public String singerImg;
	public int singerType;
	public String letter;

	public SingerLocal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(singerId);
		dest.writeString(singerName);
		dest.writeString(singerImg);
		dest.writeInt(singerType);
		dest.writeString(letter);
	}

	public static final Parcelable.Creator<SingerLocal> CREATOR = new Parcelable.Creator<SingerLocal>() {
		public SingerLocal createFromParcel(Parcel in) {
			SingerLocal singer = new SingerLocal();
			singer.singerId = in.readInt();
			singer.singerName = in.readString();
			singer.singerImg = in.readString();
			singer.singerType = in.readInt();
			singer.letter = in.readString();
			return singer;
		}

		public SingerLocal[] newArray(int size) {
			return new SingerLocal[size];
		}
	};
}
