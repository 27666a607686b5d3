package com.mivavan.clockwiget.storage;

import android.content.Context;
import android.util.SparseArray;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.Place;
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
    }

    // simple designs 100 and 101, 4x1
    private void addSimpleClocks() {
    }

    // custom simple designs 102 and 103, 4x1
    private void addCustomSimpleClocks() {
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
