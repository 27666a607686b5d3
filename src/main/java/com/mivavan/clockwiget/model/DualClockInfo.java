/*
 * Holds two MixClockInfo sub-clocks plus the layout id inherited from ClockInfo, and renders them
 * into one bitmap. genClock gives both sub-clocks the same mix layout id for the chosen layout and
 * has each render itself. It then combines the two bitmaps side by side, stacked, or inside a
 * fixed-size canvas. clone, copy and the Parcel pair duplicate the common clock fields along with
 * both sub-clocks.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Util;

public class DualClockInfo extends ClockInfo{
	private MixClockInfo mClock1 = new MixClockInfo();
	private MixClockInfo mClock2 = new MixClockInfo();
	/**
	 * Copies the inherited fields through super.copy, then stores clone() results of the other
	 * object's sub-clocks rather than its own sub-clock instances.
	 */
	public void copy(DualClockInfo clock) {
		super.copy(clock);
		this.setClock1(clock.getClockInfo1().clone());
		this.setClock2(clock.getClockInfo2().clone());
		
	}

	/**
	 * Builds the new object field by field. The app widget id is not set on the copy, while
	 * mIsChanged is carried over.
	 */
	@Override
	public ClockInfo clone() {
		DualClockInfo clock = new DualClockInfo();
		clock.setClockId(mClockId);
		clock.setClock1(mClock1.clone());
		clock.setClock2(mClock2.clone());
		clock.setPrototypeId(mPrototypeId);
		clock.setProVersion(mIsPro);
		clock.mIsChanged = mIsChanged;
		clock.setSizeFactor(mSizeFactor);
		clock.setPackageName(mPackageName);
		clock.setActivityName(mActivityName);
		return clock;
	}

	public void setClock1(MixClockInfo clock1) {
		this.mClock1 = clock1;
	}

	public MixClockInfo getClockInfo1() {
		return mClock1;
	}

	public void setClock2(MixClockInfo clock2) {
		this.mClock2 = clock2;
	}

	public MixClockInfo getClockInfo2() {
		return mClock2;
	}
	

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each MixClockInfo(in) consumes
	 * its own block in the middle, so changing the order or count on either side shifts every
	 * later read.
	 */
	protected DualClockInfo(Parcel in) {
		setAppWidgetId(in.readInt());
		setClockId(in.readInt());
		mClock1 = new MixClockInfo(in);
		mClock2 =  new MixClockInfo(in);
		setPrototypeId(in.readInt());
		setProVersion(in.readInt() == 1);
		setSizeFactor(in.readFloat());
		setPackageName(in.readString());
		setActivityName(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(getAppWidgetId());
		out.writeInt(getClockId());
		// mIsChanged is not written here, so it is not restored on the receiving side.
		mClock1.writeToParcel(out, flag);
		mClock2.writeToParcel(out, flag);
		out.writeInt(getPrototypeId());
		out.writeInt(isProVersion() ? 1 : 0);
		out.writeFloat(getSizeFactor());
		out.writeString(getPackageName());
		out.writeString(getActivityName());
	}

	/**
	 * The platform uses this to rebuild instances from a Parcel through the protected constructor.
	 */
	public static Parcelable.Creator<DualClockInfo> CREATOR = new Creator<DualClockInfo>() {

		@Override
		public DualClockInfo[] newArray(int size) {
			return new DualClockInfo[size];
		}

		@Override
		public DualClockInfo createFromParcel(Parcel source) {
			return new DualClockInfo(source);
		}
	};
	public DualClockInfo() {
		
	}
	/**
	 * Returns null for any clock id other than 700, 701 and 703. clock2 is marked as not main on
	 * every call, before either sub-clock renders.
	 */
	@Override
	public Bitmap genClock(Context context, boolean isUpdate) {
		Bitmap bm = null;
		MixClockInfo clock1 = getClockInfo1();
		MixClockInfo clock2 = getClockInfo2();
		clock2.setMainClock(false);
		int mixClockId = 0;
		Bitmap bm1 = null;
		switch (getClockId()) {
		case 700:
			// two clocks side by side
			mixClockId = 600;
			clock1.setClockId(mixClockId);
			clock2.setClockId(mixClockId);
			bm1 = clock1.genClock(context, isUpdate);
			// bm2, w, h, c and d are declared in this case; Java's switch scope lets the later
			// cases reuse those names, and each case assigns them before use.
			Bitmap bm2 = clock2.genClock(context, isUpdate);

			// The canvas is twice the first bitmap's width and the same height, and the second
			// bitmap is scaled into the right half. For example, a 150x80 first bitmap gives a
			// 300x80 result with halves spanning 0-150 and 150-300.
			int w = bm1.getWidth()*2;
			int h = bm1.getHeight();
			bm = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);

			Drawable d = new BitmapDrawable(bm1);
			Rect r = new Rect(0,0,w/2,h);
			d.setBounds(r);
			d.draw(c);
			d = new BitmapDrawable(bm2);
			r = new Rect(w/2,0,w,h);
			d.setBounds(r);
			d.draw(c);
			
			// Only this layout passes the combined bitmap through Util.retouch.
			bm = Util.retouch(context, bm, this);
			break;
		case 701:
			// two clocks stacked vertically
			mixClockId = 604;
			clock1.setClockId(mixClockId);
			clock2.setClockId(mixClockId);
			bm1 = clock1.genClock(context, isUpdate);
			bm2 = clock2.genClock(context, isUpdate);
			// Width comes from the first bitmap alone and height is the sum of both, e.g. 150x80
			// above 150x60 gives 150x140. Any part of a wider second bitmap falls outside the
			// canvas.
			bm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight() + bm2.getHeight(), Bitmap.Config.ARGB_8888);
			c = new Canvas(bm);
			c.drawBitmap(bm1, 0, 0, null);
			c.drawBitmap(bm2, 0, bm1.getHeight(), null);
			break;
		case 703:
			mixClockId = 602;
			clock1.setClockId(mixClockId);
			clock2.setClockId(mixClockId);
			bm1 = clock1.genClock(context, isUpdate);
			bm2 = clock2.genClock(context, isUpdate);
			// Here the final size comes from dimension resources rather than from the sub-clock
			// bitmaps, rounded to whole pixels.
			w = Math.round(context.getResources().getDimension(R.dimen.dual_gender_width));
			h = Math.round(context.getResources().getDimension(R.dimen.dual_gender_height));
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			c = new Canvas(bm);
			
			d = new BitmapDrawable(bm1);
			// first clock scaled to full width, keeping its aspect ratio
			int h2=  Math.round((w*1.0f/d.getIntrinsicWidth())* d.getIntrinsicHeight());
			// Example: w=300 and a 150x100 first bitmap give h2 = 300/150*100 = 200, so the first
			// clock fills rows 0 to 200.
			d.setBounds(0,0, w, h2);
			d.draw(c);
			
			d = new BitmapDrawable(bm2);
			// The second clock is drawn with the first clock's height h2 and ends at the bottom
			// edge; when 2*h2 exceeds h, the two drawings overlap.
			d.setBounds(0,(h-h2), w, h);
			d.draw(c);
			break;
		default:
			break;
		}
		return bm;
	}
}
