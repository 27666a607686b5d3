/*
 * Pages a list of clock previews, rendering each clock to a bitmap on a background task and
 * caching it by clock id. Before rendering, a clock gets the chosen time zone or the chosen place,
 * or two places for a dual clock, depending on Util.isUsingTimeZone. Changing the location, time
 * zone or dual places clears the cache. Because every page reports POSITION_NONE, the pager then
 * rebuilds all pages and they re-render. A bitmap drawn without any place is flagged and rendered
 * again once AppCache holds a current place.
 */
package com.mivavan.clockwiget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.MixClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.TypographyClockInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ClockAdapter extends PagerAdapter {

    private Context mContext;
    private View.OnClickListener mListener;
    private ArrayList<ClockInfo> mData = new ArrayList<ClockInfo>();
    /**
     * Rendered previews keyed by clock id. Entries stay until a setter, reset, add, onDestroy or
     * onLowMemory removes them.
     */
    private HashMap<Integer, ImagePack> mImageCache = new HashMap<Integer, ClockAdapter.ImagePack>();
    private UTimeZone mChosenTz;
    private Place mChosenPlace;
    private Place mDualPlace1;
    private Place mDualPlace2;

    /**
     * Size factor applied to each clock just before it is rendered.
     */
    private float mScale = 1f;

    public ClockAdapter(Context c, ArrayList<ClockInfo> list, View.OnClickListener listener, float scale) {
        super();

        // Both fields are replaced when either argument is non-null. Only when both are null does
        // mData stay the empty list, so getCount returns 0.
        if (c != null || list != null) {
            mContext = c;
            mData = list;
        }

        mListener = listener;
        mScale = scale;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, which is what lets a cleared cache show fresh renders.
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
        // Passing null means a fresh layout is inflated for every page instantiated here.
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
            cv = LayoutInflater.from(mContext).inflate(R.layout.clock_item, null);

            hold = new ViewHolder();
            hold.mImageView = (ImageView) cv.findViewById(R.id.ivClock);
            hold.mImageView.setOnClickListener(mListener);
            hold.mDesBattery = (ImageView) cv.findViewById(R.id.ivDesBattery);
            hold.mDesColor = (ImageView) cv.findViewById(R.id.ivDesColor);
            hold.mDesWeather = (ImageView) cv.findViewById(R.id.ivDesWeather);
            hold.mProMark = (ImageView) cv.findViewById(R.id.ivProMark);
        } else {
            hold = (ViewHolder) cv.getTag();
        }

        ClockInfo info = mData.get(position);

        // The pro badge appears only for pro clocks while the app itself is not the pro version.
        if (!App.isProVersion(mContext) && info.isProVersion()) {
            hold.mProMark.setVisibility(View.VISIBLE);
        } else {
            hold.mProMark.setVisibility(View.GONE);
        }

        // The three small icons show which features a clock type offers: colour for custom analog;
        // all three for custom typography; battery and weather for the digital, typography, mix
        // and dual families.
        if (info instanceof CustomAnalogClockInfo) {
            hold.mDesColor.setVisibility(View.VISIBLE);
            hold.mDesBattery.setVisibility(View.GONE);
            hold.mDesWeather.setVisibility(View.GONE);
        } else if (info instanceof CustomTypoClockInfo) {
            hold.mDesColor.setVisibility(View.VISIBLE);
            hold.mDesBattery.setVisibility(View.VISIBLE);
            hold.mDesWeather.setVisibility(View.VISIBLE);
        } else if (info instanceof DigitalClockInfo
                || info instanceof TypographyClockInfo
                || info instanceof MixClockInfo
                || info instanceof DualClockInfo) {
            hold.mDesColor.setVisibility(View.GONE);
            // clock 304 has no battery indicator
            if (info.getClockId() == 304) {
                hold.mDesBattery.setVisibility(View.GONE);
            } else {
                hold.mDesBattery.setVisibility(View.VISIBLE);
            }
            hold.mDesWeather.setVisibility(View.VISIBLE);
        } else {
            hold.mDesColor.setVisibility(View.GONE);
            hold.mDesBattery.setVisibility(View.GONE);
            hold.mDesWeather.setVisibility(View.GONE);
        }

        // Re-render when no bitmap is cached, or when the cached one was drawn without a place and
        // a current place has since appeared. Otherwise the cached bitmap is reused as is.
        if (!mImageCache.containsKey(info.getClockId()) || (mImageCache.get(info.getClockId()).mNeedReCreate && AppCache.getInstance(mContext).getCurPlace() != null)) {
            if (Util.isUsingTimeZone(info)) {
                info.setTimeZone(mChosenTz);
            } else {
                if (info instanceof DualClockInfo) {
                    ((DualClockInfo) info).getClockInfo1().setPlace(mDualPlace1);
                    ((DualClockInfo) info).getClockInfo2().setPlace(mDualPlace2);
                } else {
                    info.setPlace(mChosenPlace);
                }
            }
            // The clock object is given the chosen zone or place here, before the task reads it in
            // the background.
            new LoadImages(hold, info).execute();
        } else {
            hold.mImageView.setImageBitmap(mImageCache.get(info.getClockId()).mBitmap);
        }

        hold.mImageView.setTag(info);
        cv.setTag(hold);
        return cv;
    }

    private class ViewHolder {
        public ImageView mImageView;
        public ImageView mDesBattery;
        public ImageView mDesColor;
        public ImageView mDesWeather;
        public ImageView mProMark;
    }

    public void onDestroy() {
        mImageCache.clear();
    }

    public void onLowMemory() {
        mImageCache.clear();
    }

    public void add(int pos, ClockInfo info) {
        // Replaces the item at pos, so pos must be an existing index. Only the cache entry under
        // the new clock's id is dropped.
        mData.remove(pos);
        mData.add(pos, info);

        mImageCache.remove(info.getClockId());

        notifyDataSetChanged();
    }

    public void reset() {
        mImageCache.clear();
        notifyDataSetChanged();
    }

    public ClockInfo getClockInfo(int pos) {
        return mData.get(pos);
    }

    public void setLocation(Place p) {
        mChosenPlace = p;
        // The first dual place follows the chosen place until setDualLocations has given either
        // dual place a value.
        if (mDualPlace1 == null && mDualPlace2 == null) {
            mDualPlace1 = p;
        }

        mImageCache.clear();
        notifyDataSetChanged();
    }

    public void setTimeZone(UTimeZone tz) {
        mChosenTz = tz;

        mImageCache.clear();
        notifyDataSetChanged();
    }

    public void setDualLocations(Place p1, Place p2) {
        mDualPlace1 = p1;
        mDualPlace2 = p2;

        mImageCache.clear();
        notifyDataSetChanged();
    }

    public Place getChosenPlace() {
        return mChosenPlace;
    }

    private class LoadImages extends AsyncTask<Void, Void, Bitmap> {

        private ClockInfo mInfo;
        private ViewHolder mHolder;

        public LoadImages(ViewHolder h, ClockInfo info) {
            mHolder = h;
            mInfo = info;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and shows the clock's prototype image as a placeholder until
            // rendering ends.
            mHolder.mImageView.setImageResource(mInfo.getPrototypeId());
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Rendering happens off the UI thread. The scale is set first so the bitmap comes out
            // at the pager's size.
            mInfo.setSizeFactor(mScale);
            return mInfo.genClock(mContext, false);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null render caches nothing and leaves the placeholder, so the next getView for
            // this clock starts another task.
            if (result != null) {
                ImagePack pack = new ImagePack();
                pack.mBitmap = result;
                // Flagging here lets getView skip the cache for this clock once AppCache gets a
                // current place.
                pack.mNeedReCreate = needReCreate(mInfo);
                mImageCache.put(mInfo.getClockId(), pack);

                mHolder.mImageView.setImageBitmap(result);
            }
        }

    }

    private class ImagePack {
        public Bitmap mBitmap;
        public boolean mNeedReCreate;
    }

    /**
     * True only for place-based clocks that lack a place while AppCache has no current place, or
     * has one with an empty WOEID. Example: a dual clock with place 1 set, place 2 null and no
     * cached current place returns true; the same clock with both places set returns false.
     * Time-zone clocks always return false.
     */
    private boolean needReCreate(ClockInfo info) {
        boolean missingPlace = false;
        if (!Util.isUsingTimeZone(info)) {
            if (info instanceof DualClockInfo) {
                DualClockInfo dinfo = ((DualClockInfo) info);
                if ((dinfo.getClockInfo1().getPlace() == null || dinfo.getClockInfo2().getPlace() == null)
                        && (AppCache.getInstance(mContext).getCurPlace() == null || TextUtils.isEmpty(AppCache.getInstance(mContext).getCurPlace().getWOEID()))) {
                    missingPlace = true;
                }
            } else {
                if ((info.getPlace() == null)
                        && (AppCache.getInstance(mContext).getCurPlace() == null || TextUtils.isEmpty(AppCache.getInstance(mContext).getCurPlace().getWOEID()))) {
                    missingPlace = true;
                }
            }
        }

        return missingPlace;
    }
}
