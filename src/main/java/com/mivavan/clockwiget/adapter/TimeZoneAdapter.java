/*
 * Lists the time zones held by AppCache. A null entry stands for the phone's own zone and shows
 * the current GMT offset from Util. One zone is highlighted: the entry equal to the chosen zone,
 * or the null row when nothing is chosen. getItem and getItemId return fixed values, so callers
 * read entries through getTimeZone.
 */
package com.mivavan.clockwiget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.Util;

import java.util.ArrayList;

public class TimeZoneAdapter extends BaseAdapter {

	private ArrayList<UTimeZone> mData = new ArrayList<UTimeZone>();
	private UTimeZone mChosen;
	private Context mContext;
	
	public TimeZoneAdapter(Context c) {
		mContext = c;
		mData = AppCache.getInstance(c).getTimeZones();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View cv, ViewGroup parent) {
		ViewHolder hold;
		if (cv == null) {
			// Reuses the city row layout, so the zone id goes in the display field and its offset
			// goes in the GMT field.
			cv = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
			
			hold = new ViewHolder();
			hold.mDisplay = (TextView) cv.findViewById(R.id.tvDisplay);
			hold.mGMT = (TextView) cv.findViewById(R.id.tvGMT);
		} else {
			hold = (ViewHolder) cv.getTag();
		}
		UTimeZone tz = mData.get(pos);
		if (tz == null) {
			hold.mDisplay.setText(R.string.phone_tz);
			hold.mGMT.setText(Util.getCurGMTString());
		} else {
			hold.mDisplay.setText(tz.getId());
			hold.mGMT.setText(tz.getFullGMT());
		}
		
		//highlight
		if (tz != null) {
			if (tz.equals(mChosen)) {
				cv.setBackgroundColor(mContext.getResources().getColor(R.color.location_bg));
			} else {
				cv.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {//default
			if (mChosen == null) {
				cv.setBackgroundColor(mContext.getResources().getColor(R.color.location_bg));
			} else {
				cv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		cv.setTag(hold);
		return cv;
	}
	
	private class ViewHolder {
		public TextView mDisplay;
		public TextView mGMT;
	}

	public void setChosen(UTimeZone tz) {
		// Redraws the list so the highlight moves at once.
		mChosen = tz;
		notifyDataSetChanged();
	}

	public UTimeZone getChosenOne() {
		return mChosen;
	}

	public UTimeZone getTimeZone(int pos) {
		return mData.get(pos);
	}
}
