/*
 * Lists places for a city picker. A null item stands for the device's current location and shows
 * the place cached in AppCache, or an "undetected" text when there is none. One chosen place is
 * highlighted, matched by WOEID, or the null row is highlighted when nothing is chosen. Adding a
 * place reapplies the last filter text, and setChosenPlace appends the chosen place when it is
 * absent so the caller can move to the returned index.
 */
package com.mivavan.clockwiget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.AppCache;

import java.util.List;

public class CityAdapter extends ArrayAdapter<Place> {
	
	private List<Place> mData;
	private Context mContext;
	/**
	 * Last text passed to filter, kept so addPlace can rerun the same query after inserting.
	 */
	private CharSequence mFilter;
	private Place mChosenPlace;
	
	public CityAdapter(Context context, List<Place> objects) {
		super(context, objects);
		mData = objects;
		mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
			
			hold = new ViewHolder();
			hold.mDisplay = (TextView) convertView.findViewById(R.id.tvDisplay);
			hold.mGMT = (TextView) convertView.findViewById(R.id.tvGMT);
		} else {
			// The holder was stored as the tag at the end of an earlier getView call for this
			// view.
			hold = (ViewHolder) convertView.getTag();
		}
		
		Place p = getItem(position);
		if (p == null) {
			hold.mDisplay.setText(R.string.current_location);
			Place curP = AppCache.getInstance(mContext).getCurPlace();
			hold.mGMT.setText( curP != null?curP.toReadableString():mContext.getResources().getString(R.string.undetected) );
		} else {
			hold.mDisplay.setText(p.toReadableString());
			hold.mGMT.setText(p.getFullGMTString());
		}
		
		//highlight
		if ((mChosenPlace == null && p == null) ||
			(mChosenPlace != null && p != null && p.getWOEID().equals(mChosenPlace.getWOEID()))) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.location_bg));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		convertView.setTag(hold);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView mDisplay;
		public TextView mGMT;
	}

	public void filter(CharSequence s) {
		mFilter = s;
		getFilter().filter(s);
	}
	
	public void addPlace(Place object) {
		//only add if it is not exist
		if (!mData.contains(object)) {
			add(object);
			filter(mFilter);
		}
	}

	public int setChosenPlace(Place p) {
		mChosenPlace = p;
		// Returns 0 when p is null. Example: with 4 items and no WOEID match, p is appended and 4,
		// its new index, is returned.
		int result = 0;
		if (p != null) {
			boolean notFound = true;
			for (int i = 0; i < getCount(); i++) {
				Place item = getItem(i);
				if (item != null && item.getWOEID().equals(p.getWOEID())) {
					notFound = false;
					result = i;
					break;
				}
			}
			if (notFound) {
				result = getCount();
				add(p);
			}
		}
		
		notifyDataSetChanged();
		return result;
	}
}
