/*
 * Describes a time zone a user can pick and passes it between components as a Parcelable. Identity
 * is the id alone: equals uses TextUtils.equals, so two null ids are equal, and hashCode gives 0
 * for a null id to stay consistent with that.
 */
package com.mivavan.clockwiget.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A time zone a clock can show: its java.util.TimeZone id, a name to display and its offset in
 * hours. Two zones are equal when their ids are.
 */
public class UTimeZone implements Parcelable {
    private String mId = "";
    private String mDisplayName = "";
    private float mOffset = 0;

    public UTimeZone() {
    }

    public UTimeZone(String id, String displayName, float offset) {
        mId = id;
        mDisplayName = displayName;
        mOffset = offset;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Hours from GMT, 5.5 for GMT+05:30.
     */
    public float getOffset() {
        return mOffset;
    }

    /**
     * Formatted as Place.getFullGMTString: 5.5 gives "GMT+05:30".
     */
    public String getFullGMT() {
        // A throwaway Place is built only to reuse its GMT formatting of the offset.
        Place place = new Place();
        place.setTimeOffset(mOffset);
        return place.getFullGMTString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UTimeZone && TextUtils.equals(mId, ((UTimeZone) o).getId());
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDisplayName);
        dest.writeFloat(mOffset);
    }

    public static final Parcelable.Creator<UTimeZone> CREATOR = new Parcelable.Creator<UTimeZone>() {
        @Override
        public UTimeZone createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow the write order: id,
            // display name, offset.
            return new UTimeZone(source.readString(), source.readString(), source.readFloat());
        }

        @Override
        public UTimeZone[] newArray(int size) {
            return new UTimeZone[size];
        }
    };
}
