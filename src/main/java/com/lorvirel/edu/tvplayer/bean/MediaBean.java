/*
 * Parcelable video entry for the play list. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and a new field has to be added to both at the same position.
 * CREATOR is what the platform uses to rebuild an instance from a Parcel.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放列表中的一个视频，随启动播放器的Intent传入，也随结果传回
 */
public class MediaBean implements Parcelable {
	public String id;
	public String name;
	public String playUrl;
	/** 1: CDN地址, 0: TPS地址 */
	public int urlType;
	/** "0"表示可以播放，其他值需要购买 */
	public String isBuy;
	/** 购买时启动的Action及其参数 */
	public String buyAction;
	/**
	 * Extras that go with buyAction. A null value is written by writeBundle and reads back as
	 * null.
	 */
	public Bundle buyBundle;

	public MediaBean() {
	}

	protected MediaBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		playUrl = in.readString();
		urlType = in.readInt();
		isBuy = in.readString();
		buyAction = in.readString();
		// Read with this class's loader so that Parcelables inside the bundle can be unmarshalled.
		buyBundle = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(playUrl);
		dest.writeInt(urlType);
		dest.writeString(isBuy);
		dest.writeString(buyAction);
		dest.writeBundle(buyBundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
		@Override
		public MediaBean createFromParcel(Parcel in) {
			return new MediaBean(in);
		}

		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
	};
}
