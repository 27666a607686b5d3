package com.mivavan.clockwiget.storage;

import android.content.Context;
import android.util.SparseArray;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.MoreInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.UTimeZone;

import java.util.ArrayList;

/**
 * The catalogue of clock designs the configure screens page through, the cached places and the
 * few values read at start. Every clock handed out is a fresh copy of its design.
 */
public class AppCache {
    private static AppCache mInstance = null;
    private Context mContext;

    private SparseArray<ClockInfo> mDesigns = new SparseArray<ClockInfo>();
    private ArrayList<Integer> mIds4_3 = new ArrayList<Integer>();
    private ArrayList<Integer> mIds4_2 = new ArrayList<Integer>();
    private ArrayList<Integer> mIds4_1 = new ArrayList<Integer>();

    public static AppCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppCache(context.getApplicationContext());
        }
        return mInstance;
    }

    protected AppCache(Context context) {
        mContext = context;
        addAnalogClocks();
        addCustomAnalogClocks();
        addSimpleClocks();
        addCustomSimpleClocks();
        addDigitalClocks();
        addTypographyClocks();
        addCustomTypoClocks();
        addMixClocks();
    }

    /**
     * Puts a design in the catalogue and in the list of its widget size.
     */
    private void addDesign(ArrayList<Integer> ids, ClockInfo clock) {
        mDesigns.put(clock.getClockId(), clock);
        ids.add(clock.getClockId());
    }

    // analog designs 0 to 3, 4x3
    private void addAnalogClocks() {
    }

    // custom analog designs 200 to 202, 4x3
    private void addCustomAnalogClocks() {
        // 200: navy dial, day, date and month boxes
        CustomAnalogClockInfo clock = new CustomAnalogClockInfo();
        clock.setClockId(200);
        clock.setPrototypeId(R.drawable.custom_analog_200);
        clock.setProVersion(false);
        clock.setDialBackgroundColor(0xFF1E3A5F);
        clock.setDialNumberColor(0xFFFFFFFF);
        clock.setHourHandColor(0xFFFFC107);
        clock.setMinuteHandColor(0xFFFFFFFF);
        clock.setDayInfo(new MoreInfo(0, 0xFFC62828, 0xFFFFFFFF));
        clock.setDateInfo(new MoreInfo(0, 0xFF2E7D32, 0xFFFFFFFF));
        clock.setMonthInfo(new MoreInfo(0, 0xFF1565C0, 0xFFFFFFFF));
        addDesign(mIds4_3, clock);

        // 201: light dial, one date box (the day box)
        clock = new CustomAnalogClockInfo();
        clock.setClockId(201);
        clock.setPrototypeId(R.drawable.custom_analog_201);
        clock.setDialBackgroundColor(0xFFF5F5F5);
        clock.setDialNumberColor(0xFF212121);
        clock.setHourHandColor(0xFF212121);
        clock.setMinuteHandColor(0xFFD32F2F);
        clock.setDayInfo(new MoreInfo(0, 0xFF424242, 0xFFFFFFFF));
        addDesign(mIds4_3, clock);

        // 202: numbers only, no dial and no box
        clock = new CustomAnalogClockInfo();
        clock.setClockId(202);
        clock.setPrototypeId(R.drawable.custom_analog_202);
        clock.setDialNumberColor(0xFFFFFFFF);
        clock.setHourHandColor(0xFFFFFFFF);
        clock.setMinuteHandColor(0xFF4FC3F7);
        addDesign(mIds4_3, clock);
    }

    // simple designs 100 and 101, 4x1
    private void addSimpleClocks() {
        // 100: date beside the time
        SimpleClockInfo clock = new SimpleClockInfo();
        clock.setClockId(100);
        clock.setPrototypeId(R.drawable.simple_100);
        clock.setProVersion(false);
        addDesign(mIds4_1, clock);

        // 101: date in words under the time, 24 hours, asset font
        clock = new SimpleClockInfo();
        clock.setClockId(101);
        clock.setPrototypeId(R.drawable.simple_101);
        clock.setFontPath("fonts/BELLB.TTF");
        clock.getTimeInfo().setTimeFormat("24");
        clock.getDateInfo().setTextEnabled(true);
        addDesign(mIds4_1, clock);
    }

    // custom simple designs 102 and 103, 4x1
    private void addCustomSimpleClocks() {
        // 102: no background, date beside the time
        CustomSimpleClockInfo clock = new CustomSimpleClockInfo();
        clock.setClockId(102);
        clock.setPrototypeId(R.drawable.custom_simple_102);
        clock.setProVersion(false);
        clock.setTimeColor(0xFFFFFFFF);
        clock.setDateColor(0xFFFFD54F);
        clock.setTimeZoneColor(0xFFB0BEC5);
        addDesign(mIds4_1, clock);

        // 103: panel, month-first date under the time
        clock = new CustomSimpleClockInfo();
        clock.setClockId(103);
        clock.setPrototypeId(R.drawable.custom_simple_103);
        clock.setBackgroundColor(0xCC263238);
        clock.setTimeColor(0xFFFFFFFF);
        clock.setDateColor(0xFF80CBC4);
        clock.setTimeZoneColor(0xFFFFCC80);
        clock.getDateInfo().setFormat("mm/dd/yy");
        addDesign(mIds4_1, clock);
    }

    // digital designs 300 to 304, 4x2
    private void addDigitalClocks() {
    }

    // typography designs 400 and up, 4x3
    private void addTypographyClocks() {
    }

    // custom typo designs 500 to 506, 4x2
    private void addCustomTypoClocks() {
    }

    // mix designs 600, 602 and 604 (4x3) and the dual clocks 700, 703 (4x2) and 701 (4x3)
    private void addMixClocks() {
    }

    private ArrayList<ClockInfo> copies(ArrayList<Integer> ids) {
        ArrayList<ClockInfo> list = new ArrayList<ClockInfo>();
        for (Integer id : ids) {
            list.add(getClockInfo(id));
        }
        return list;
    }

    public ArrayList<ClockInfo> getClockInfos4_3() {
        return copies(mIds4_3);
    }

    public ArrayList<ClockInfo> getClockInfos4_2(boolean all) {
        return copies(mIds4_2);
    }

    public ArrayList<ClockInfo> getClockInfos4_1() {
        return copies(mIds4_1);
    }

    /**
     * A fresh copy of the design, or null for an unknown id.
     */
    public ClockInfo getClockInfo(int clockId) {
        ClockInfo design = mDesigns.get(clockId);
        return design == null ? null : design.clone();
    }

    public boolean is4_2Widget(int clockId) {
        return mIds4_2.contains(clockId);
    }

    public boolean is4_1Widget(int clockId) {
        return mIds4_1.contains(clockId);
    }

    public ArrayList<Place> getPlaceList() {
        return null;
    }

    public void addPlace(Place place) {
    }

    public boolean isNewPlace(Place place) {
        return false;
    }

    public Place getCurPlace() {
        return null;
    }

    public ArrayList<UTimeZone> getTimeZones() {
        return null;
    }

    public int getDensity() {
        return -1;
    }

    public void setDensity(int density) {
    }

    public void setScreenWidth(int width) {
    }

    public void setScreenHeight(int height) {
    }
}
