/*
 * Parcelable recommendation item. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them, starting with the int type. Any new field must be added to both at
 * the same position, or every later field shifts.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐（猜你喜欢）中的一项，随启动播放器的Intent传入
 */
public class RecommendBean implements Parcelable {
	/** 4: 无动作, 5: 广告图片, 6: 在播放器内播放playUrl, 其他: 启动action */
	public int type;
	public String name;
	public String imageUrl;
	public String playUrl;
	/** "0"表示可以播放，其他值需要购买 */
	public String isBuy;
	public String action;
	/**
	 * Extras that go with action. A null value written by writeBundle reads back as null.
	 */
	public Bundle bundle;

	public RecommendBean() {
	}

	protected RecommendBean(Parcel in) {
		type = in.readInt();
		name = in.readString();
		imageUrl = in.readString();
		playUrl = in.readString();
		isBuy = in.readString();
		action = in.readString();
		// Read with this class's loader so that Parcelables inside the bundle resolve.
		bundle = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeString(playUrl);
		dest.writeString(isBuy);
		dest.writeString(action);
		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
		@Override
		public RecommendBean createFromParcel(Parcel in) {
			return new RecommendBean(in);
		}

		@Override
		public RecommendBean[] newArray(int size) {
			return new RecommendBean[size];
		}
	};
}
