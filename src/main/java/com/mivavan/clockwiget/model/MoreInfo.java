/*
 * Holds display settings (background resource, background color, text color, text shadow and text
 * size) and carries them into a copy or across a Parcel.
 */
package com.mivavan.clockwiget.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreInfo implements Parcelable {

	public MoreInfo() {

	}
	
	private int mBackgroundResId;
	/**
	 * All five fields start at zero until a constructor or setter changes them.
	 */
	private int mBackgroundColor = 0;
	private int mTextColor  = 0;
	private int mTextShadow = 0;
	private float mTextSize;
	
	public float getTextSize() {
		return mTextSize;
	}

	public void setTextSize(float textSize) {
		this.mTextSize = textSize;
	}

	/**
	 * Leaves the text shadow and text size at zero; clone uses this constructor and then sets
	 * both.
	 */
	public MoreInfo(int background, int bg_color, int text_color) {
		mBackgroundResId = background;
		mBackgroundColor = bg_color;
		mTextColor = text_color;
	}
	
	public MoreInfo(int background, int bg_color, int text_color, int text_shadow, float text_size) {
		this.setBackgroundResId(background);
		this.setBackgroundColor(bg_color);
		this.setTextColor(text_color);
		this.setTextShadow(text_shadow);
		this.setTextSize(text_size);
	}

	public void setBackgroundColor(int bgColor) {
		this.mBackgroundColor = bgColor;
	}

	public void setBackgroundResId(int bgResId) {
		this.mBackgroundResId = bgResId;
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

	public int getBackgroundResId() {
		return mBackgroundResId;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public int getTextShadow() {
		return mTextShadow;
	}

	public void setTextShadow(int text_shadow) {
		this.mTextShadow = text_shadow;
	}

	@Override
	public MoreInfo clone() {
		MoreInfo more = new MoreInfo(mBackgroundResId, mBackgroundColor,
				mTextColor);
		more.setTextShadow(this.mTextShadow);
		more.setTextSize(mTextSize);
		return more;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(getBackgroundResId());
		out.writeInt(getBackgroundColor());
		out.writeInt(getTextColor());
		out.writeInt(getTextShadow());
		out.writeFloat(getTextSize());
	}

	public static Parcelable.Creator<MoreInfo> CREATOR = new Creator<MoreInfo>() {

		@Override
		public MoreInfo[] newArray(int size) {
			return new MoreInfo[size];
		}

		@Override
		public MoreInfo createFromParcel(Parcel source) {
			return new MoreInfo(source);
		}
	};

	@Override
	public String toString() {
		// Reports only the text size, with six decimals in the default locale, e.g. 14.5 gives
		// "text size - 14.500000" with the locale's decimal separator.
		return String.format("text size - %f", mTextSize);
	}

	protected MoreInfo(Parcel in) {
		this.setBackgroundResId(in.readInt());
		this.setBackgroundColor(in.readInt());
		this.setTextColor(in.readInt());
		this.setTextShadow(in.readInt());
		this.setTextSize(in.readFloat());
	}
}
