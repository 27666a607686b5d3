/*
 * Describes a place found by search: a name, a country, up to three administrative levels as
 * type/name pairs, an identifier string, a centroid and a time offset in hours. The offset feeds
 * two GMT label formats, and the name parts build display strings. Equality prefers the identifier
 * and otherwise compares the chain of names. writeToParcel and the Parcel constructor form a
 * matched pair that sends each administrative level only when its name is non-empty.
 */
package com.mivavan.clockwiget.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class Place implements Parcelable {
	/**
	 * Plain holder for one administrative level; both fields start as empty strings rather than
	 * null.
	 */
	public static class CLocal {
		public String mType = "";
		public String mName = "";

		public CLocal() {
		};

		public CLocal(String type, String name) {
			mType = type;
			mName = name;
		}
	}

	private String mName = "";
	private String mCountry = "";
	private CLocal mAdmin1 = new CLocal();
	private CLocal mAdmin2 = new CLocal();
	private CLocal mAdmin3 = new CLocal();
	private String mWOEID = "";
	/**
	 * x holds the longitude and y the latitude, as setCentroid(lng, lat) builds the point.
	 */
	private PointF mCentroid = new PointF();
	private float mOffset = 13;

	public Place() {

	}

	public String getCentroidString() {
		// Latitude comes first, then longitude, each with two decimals. Locale.US keeps the
		// decimal point a dot whatever the device locale, e.g. y=12.344 and x=-6.786 give
		// 12.34;-6.79.
		return String.format(Locale.US, "%.2f;%.2f", mCentroid.y, mCentroid.x);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public CLocal getAdmin1() {
		return mAdmin1;
	}

	public void setAdmin1(CLocal admin1) {
		mAdmin1 = admin1;
	}

	public CLocal getAdmin2() {
		return mAdmin2;
	}

	public void setAdmin2(CLocal admin2) {
		mAdmin2 = admin2;
	}

	public CLocal getAdmin3() {
		return mAdmin3;
	}

	public void setAdmin3(CLocal admin3) {
		mAdmin3 = admin3;
	}

	public void setAdmin1(String type, String name) {
		mAdmin1 = new CLocal(type, name);
	}

	public void setAdmin2(String type, String name) {
		mAdmin2 = new CLocal(type, name);
	}

	public void setAdmin3(String type, String name) {
		mAdmin3 = new CLocal(type, name);
	}

	public String getWOEID() {
		return mWOEID;
	}

	public void setWOEID(String woeid) {
		mWOEID = woeid;
	}

	public PointF getCentroid() {
		return mCentroid;
	}

	public void setCentroid(float lng, float lat) {
		mCentroid = new PointF(lng, lat);
	}

	public void setCentroid(PointF centroid) {
		mCentroid = centroid;
	}

	/**
	 * Formats the offset as GMT±HH:MM, taking the sign before Math.abs and turning the fraction
	 * into whole minutes by truncation. For example, 5.5 gives GMT+05:30, -3.75 gives GMT-03:45
	 * and 0 gives GMT+00:00.
	 */
	public String getFullGMTString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GMT");
		if (mOffset < 0)
			builder.append("-");
		else
			builder.append("+");
		float offset = Math.abs(mOffset);
		int offsetInt = (int) offset;
		// Hour and minute values below 10 get a leading zero.
		builder.append(offsetInt > 9 ? offsetInt : "0" + offsetInt).append(":");
		int offsetM = (int) ((offset - offsetInt) * 60);
		builder.append(offsetM > 9 ? offsetM : "0" + offsetM);
		return builder.toString();
	}

	/**
	 * Short form: whole offsets print without a decimal part and fractional ones print the float
	 * as is, e.g. -8 gives GMT-8 and 5.5 gives GMT+5.5.
	 */
	public String getGMTString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GMT");
		if (mOffset < 0)
			builder.append("-");
		else
			builder.append("+");
		float offset = Math.abs(mOffset);
		int offsetInt = (int) offset;
		if (offset - offsetInt == 0)
			builder.append(offsetInt);
		else
			builder.append(offset);
		return builder.toString();
	}

	public void setTimeOffset(float offset) {
		mOffset = offset;
	}

	public float getTimeOffset() {
		return mOffset;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Place) {
			Place p = (Place) o;
			// When this WOEID is set, it alone decides equality. The default "" is not set, so such
			// places are compared by name below.
			if (!TextUtils.isEmpty(mWOEID)) {
				return mWOEID.equals(p.getWOEID());
			}

			// Without a WOEID, equality needs name, admin2 name, admin1 name and country all
			// non-empty on this side and equal to the other's. Admin3, centroid and offset are not
			// compared, and any empty one of those four fields here makes the result false.
			if (mName != null && !TextUtils.isEmpty(mName)
					&& mName.equals(p.getName())) {
				if (mAdmin2 != null && !TextUtils.isEmpty(mAdmin2.mName)
						&& mAdmin2.mName.equals((p.getAdmin2() == null ? null
								: p.getAdmin2().mName))) {
					if (mAdmin1 != null && !TextUtils.isEmpty(mAdmin1.mName)
							&& mAdmin1.mName
									.equals(p.getAdmin1() != null ? p
											.getAdmin1().mName : null)) {
						if (mCountry != null && !TextUtils.isEmpty(mCountry)) {
							return mCountry.equals(p.getCountry());
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Joins the non-empty parts with ", " in the order name, admin3, admin2, admin1, country, e.g.
	 * name A, admin1 B and country C give "A, B, C".
	 */
	public String toReadableString(){
		StringBuilder builder = new StringBuilder();
		if (getName() != null && !TextUtils.isEmpty(getName())) {
			builder.append(getName());
		}
		if (getAdmin3() != null && !TextUtils.isEmpty(getAdmin3().mName)) {
			builder.append(", ").append(getAdmin3().mName);
		}
		if (getAdmin2() != null && !TextUtils.isEmpty(getAdmin2().mName)) {
			builder.append(", ").append(getAdmin2().mName);
		}
		if (getAdmin1() != null && !TextUtils.isEmpty(getAdmin1().mName)) {
			builder.append(", ").append(getAdmin1().mName);
		}
		if (getCountry() != null && !TextUtils.isEmpty(getCountry())) {
			builder.append(", ").append(getCountry());
		}
		return builder.toString();
	}

	/**
	 * Produces the same text as toReadableString, followed by the WOEID and time offset.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (getName() != null && !TextUtils.isEmpty(getName())) {
			builder.append(getName());
		}
		if (getAdmin3() != null && !TextUtils.isEmpty(getAdmin3().mName)) {
			builder.append(", ").append(getAdmin3().mName);
		}
		if (getAdmin2() != null && !TextUtils.isEmpty(getAdmin2().mName)) {
			builder.append(", ").append(getAdmin2().mName);
		}
		if (getAdmin1() != null && !TextUtils.isEmpty(getAdmin1().mName)) {
			builder.append(", ").append(getAdmin1().mName);
		}
		if (getCountry() != null && !TextUtils.isEmpty(getCountry())) {
			builder.append(", ").append(getCountry());
		}
		builder.append("woeid : " + getWOEID());
		builder.append("time offset : " + getTimeOffset());
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(getName());
		out.writeString(getCountry());
		out.writeString(getWOEID());
		out.writeFloat(getTimeOffset());
		out.writeFloat(getCentroid().x);
		out.writeFloat(getCentroid().y);
		if (getAdmin3() != null && !TextUtils.isEmpty(getAdmin3().mName)) {
			out.writeInt(1);
			out.writeString(getAdmin3().mType);
			out.writeString(getAdmin3().mName);
		} else {
			out.writeInt(0);
		}
		if (getAdmin2() != null && !TextUtils.isEmpty(getAdmin2().mName)) {
			out.writeInt(1);
			out.writeString(getAdmin2().mType);
			out.writeString(getAdmin2().mName);
		} else {
			out.writeInt(0);
		}
		if (getAdmin1() != null && !TextUtils.isEmpty(getAdmin1().mName)) {
			out.writeInt(1);
			out.writeString(getAdmin1().mType);
			out.writeString(getAdmin1().mName);
		} else {
			out.writeInt(0);
		}
	}

	public static Parcelable.Creator<Place> CREATOR = new Creator<Place>() {

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}

		@Override
		public Place createFromParcel(Parcel source) {
			return new Place(source);
		}
	};

	protected Place(Parcel in) {
		setName(in.readString());
		setCountry(in.readString());
		setWOEID(in.readString());
		setTimeOffset(in.readFloat());
		// Java evaluates arguments left to right, so the first float read is the longitude that
		// writeToParcel wrote first, matching setCentroid(lng, lat).
		setCentroid(in.readFloat(), in.readFloat());
		// A 0 flag leaves the level at its default empty CLocal, so admin levels read from a
		// Parcel are never null.
		if (in.readInt() == 1) {
			setAdmin3(in.readString(), in.readString());
		}
		if (in.readInt() == 1) {
			setAdmin2(in.readString(), in.readString());
		}
		if (in.readInt() == 1) {
			setAdmin1(in.readString(), in.readString());
		}
	}
}
