/*
 * Pages clock previews for the main screen, keyed by app widget id rather than clock id, so two
 * widgets of the same clock keep separate bitmaps. Each page shows a loading view while its clock
 * renders on a background task, then swaps in the bitmap and caches it. Unlike ClockAdapter, no
 * place, time zone or scale is applied before rendering. The cache is emptied only by onDestroy or
 * onLowMemory.
 */
package com.mivavan.clockwiget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.ClockInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockAdapter4Main extends PagerAdapter {

    private Context mContext;
    private View.OnClickListener mListener;
    private ArrayList<ClockInfo> mData = new ArrayList<ClockInfo>();
    private HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer, Bitmap>();	
    
    public ClockAdapter4Main(Context c, ArrayList<ClockInfo> list, View.OnClickListener listener) {
    	super();
    	
    	// Both fields are replaced when either argument is non-null. If both are null, mData stays
    	// empty and no pages are shown.
    	if (c != null || list != null) {
    		mContext = c;
    		mData = list;
    	} 
    	
    	mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged; cached bitmaps keep the rebuild cheap.
        return POSITION_NONE;
    }

    @Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, null);
		container.addView(view);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

    public View getView(int position, View cv) {
    	ViewHolder hold;
    	if (cv == null) {
    		cv = LayoutInflater.from(mContext).inflate(R.layout.clock_item_4_main, null);
    		
    		hold = new ViewHolder();
    		hold.mImageView = (ImageView) cv.findViewById(R.id.ivClock);
    		hold.mImageView.setOnClickListener(mListener);
    		hold.mLoadingView = (LinearLayout) cv.findViewById(R.id.llLoading);
    		
    	} else {
    		hold = (ViewHolder) cv.getTag();
    	}
    	
    	ClockInfo info = mData.get(position);

    	// A cached bitmap is shown straight away without touching the loading view.
    	if (mImageCache.containsKey(info.getAppWidgetId())) {
    		hold.mImageView.setImageBitmap(mImageCache.get(info.getAppWidgetId()));
    	} else {
    		new LoadImages(hold).execute(info);
    	}
    	hold.mImageView.setTag(info);
    	cv.setTag(hold);
        return cv;
    }
    
    private class ViewHolder {
    	public ImageView mImageView;
		public LinearLayout mLoadingView;
    }

	public void onDestroy() {
		mImageCache.clear();
	}

	public void onLowMemory() {
		mImageCache.clear();
	}
	
	private class LoadImages extends AsyncTask<ClockInfo, Void, Bitmap> {

		private ClockInfo mInfo;
		private ViewHolder mHolder;
		
		public LoadImages(ViewHolder h) {
			mHolder = h;
		}
		
		@Override
		protected void onPreExecute() {
			mHolder.mLoadingView.setVisibility(View.VISIBLE);
			mHolder.mImageView.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(ClockInfo... params) {
			// The clock arrives as the execute argument and is kept for onPostExecute, which needs
			// its widget id as the cache key.
			mInfo = params[0];
			return mInfo.genClock(mContext, false);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// On a null render the loading view stays visible and nothing is cached, so a later
			// getView retries.
			if (result != null) {
				mImageCache.put(mInfo.getAppWidgetId(), result);
				mHolder.mImageView.setImageBitmap(result);
				mHolder.mImageView.setVisibility(View.VISIBLE);
				mHolder.mLoadingView.setVisibility(View.GONE);
			}
		}
		
	}
}
