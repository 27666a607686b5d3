/*
 * Builds, once per process, a catalogue of clock designs and serves copies of them, along with
 * places, time zones and screen settings stored through DataHelper. The constructor runs the add
 * methods. Each creates design objects and files them through addDesign, into mDesigns by clock id
 * and into the id list for its widget size, so list order is the order the configure screens page
 * through. Designs are never handed out themselves: getClockInfo and the list getters clone them,
 * so callers can edit what they get without changing the catalogue. Places, the current place and
 * settings are read from DataHelper on each call, while the time zone list is built once and then
 * copied.
 */
package com.mivavan.clockwiget.storage;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.MixClockInfo;
import com.mivavan.clockwiget.model.MoreInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.TypographyClockInfo;
import com.mivavan.clockwiget.model.UTimeZone;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The catalogue of clock designs the configure screens page through, the cached places and the
 * few values read at start. Every clock handed out is a fresh copy of its design.
 */
public class AppCache {
    private static AppCache mInstance = null;
    private Context mContext;

    /**
     * Maps clock id to the design object; these instances stay inside the cache and only their
     * clones leave it.
     */
    private SparseArray<ClockInfo> mDesigns = new SparseArray<ClockInfo>();
    /**
     * Ids in the order they were added; the 4x3 list runs analog 0 to 3, custom analog 200 to 202,
     * typography 400 and 401, mix 600, 602 and 604, then dual 701.
     */
    private ArrayList<Integer> mIds4_3 = new ArrayList<Integer>();
    /**
     * The 4x2 list runs digital 300 to 304, custom typo 500 to 506, then dual 700 and 703.
     */
    private ArrayList<Integer> mIds4_2 = new ArrayList<Integer>();
    /**
     * The 4x1 list holds simple 100 and 101, then custom simple 102 and 103.
     */
    private ArrayList<Integer> mIds4_1 = new ArrayList<Integer>();
    /**
     * Built on the first getTimeZones call, then kept.
     */
    private ArrayList<UTimeZone> mTimeZones;

    public static AppCache getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context, so the singleton never holds an activity.
            mInstance = new AppCache(context.getApplicationContext());
        }
        return mInstance;
    }

    protected AppCache(Context context) {
        mContext = context;
        // The add calls run in this order, which sets the order of ids within each size list.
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
        // A repeated id would replace the earlier design in mDesigns yet be listed twice in ids.
        mDesigns.put(clock.getClockId(), clock);
        ids.add(clock.getClockId());
    }

    private static final String ANALOG_FONT = "fonts/BELLB.TTF";

    // analog designs 0 to 3, 4x3
    private void addAnalogClocks() {
        Resources r = mContext.getResources();
        float infoText = r.getDimension(R.dimen.analog_info_text);
        float boxText = r.getDimension(R.dimen.analog_box_text);
        int light = r.getColor(R.color.analog_box_light_text);
        int dark = r.getColor(R.color.analog_box_dark_text);

        // 0: classic, one info bar with day, month and date (drawn from the date box)
        AnalogClockInfo clock = new AnalogClockInfo(R.drawable.analog_dial_0, R.drawable.analog_hour,
                R.drawable.analog_minute);
        clock.setClockId(0);
        clock.setPrototypeId(R.drawable.analog_proto_0);
        clock.setFontPath(ANALOG_FONT);
        clock.setTextSize(infoText);
        clock.setDateInfo(new MoreInfo(R.drawable.analog_info_bar, 0, r.getColor(R.color.analog_info_text),
                r.getColor(R.color.analog_info_shadow), infoText));
        clock.setProVersion(false);
        addDesign(mIds4_3, clock);

        // 1 and 2: day box above the centre, date and month boxes below it; each row is the id,
        // dial, prototype, day, date and month boxes and the boxes' text colour
        int[][] boxed = {
                { 1, R.drawable.analog_dial_1, R.drawable.analog_proto_1, R.drawable.analog_box_day,
                        R.drawable.analog_box_date, R.drawable.analog_box_month, light },
                { 2, R.drawable.analog_dial_2, R.drawable.analog_proto_2, R.drawable.analog_box2_day,
                        R.drawable.analog_box2_date, R.drawable.analog_box2_month, dark } };
        // Colours read from resources are ints like the drawable ids, so each design fits one int
        // row; design[6] colours the text of all three boxes.
        for (int[] design : boxed) {
            clock = new AnalogClockInfo(design[1], R.drawable.analog_hour, R.drawable.analog_minute);
            clock.setClockId(design[0]);
            clock.setPrototypeId(design[2]);
            clock.setFontPath(ANALOG_FONT);
            clock.setTextSize(boxText);
            clock.setDayInfo(new MoreInfo(design[3], 0, design[6], 0, boxText));
            clock.setDateInfo(new MoreInfo(design[4], 0, design[6], 0, boxText));
            clock.setMonthInfo(new MoreInfo(design[5], 0, design[6], 0, boxText));
            addDesign(mIds4_3, clock);
        }

        // 3: sport, the overlay and its text sizes and colour come from resources
        clock = new AnalogClockInfo(R.drawable.analog_dial_3, R.drawable.analog_hour, R.drawable.analog_minute);
        clock.setClockId(3);
        clock.setPrototypeId(R.drawable.analog_proto_3);
        clock.setFontPath(ANALOG_FONT);
        addDesign(mIds4_3, clock);
    }

    // custom analog designs 200 to 202, 4x3
    private void addCustomAnalogClocks() {
        // 200: navy dial, day, date and month boxes
        CustomAnalogClockInfo clock = new CustomAnalogClockInfo();
        clock.setClockId(200);
        clock.setPrototypeId(R.drawable.custom_analog_200);
        clock.setProVersion(false);
        // Colours are ARGB ints; 0xFF in the top byte makes them opaque.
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
        // 0xCC in the top byte makes the panel partly transparent.
        clock.setBackgroundColor(0xCC263238);
        clock.setTimeColor(0xFFFFFFFF);
        clock.setDateColor(0xFF80CBC4);
        clock.setTimeZoneColor(0xFFFFCC80);
        clock.getDateInfo().setFormat("mm/dd/yy");
        addDesign(mIds4_1, clock);
    }

    // digital designs 300 to 304, 4x2
    private void addDigitalClocks() {
        int[] prototypes = { R.drawable.digital_300, R.drawable.digital_301, R.drawable.digital_302,
                R.drawable.digital_303, R.drawable.digital_304 };
        for (int i = 0; i < prototypes.length; i++) {
            DigitalClockInfo clock = new DigitalClockInfo();
            // Ids run 300 + i, so the five prototypes give 300 to 304; only i = 0, id 300, gets
            // the pro flag off.
            clock.setClockId(300 + i);
            clock.setPrototypeId(prototypes[i]);
            clock.setProVersion(i > 0);
            addDesign(mIds4_2, clock);
        }
    }

    // typography designs 400 and up, 4x3
    private void addTypographyClocks() {
        int[] prototypes = { R.drawable.typo_400, R.drawable.typo_401 };
        for (int i = 0; i < prototypes.length; i++) {
            TypographyClockInfo clock = new TypographyClockInfo();
            // 400 + i gives 400, with the pro flag off, and 401, with it on.
            clock.setClockId(400 + i);
            clock.setPrototypeId(prototypes[i]);
            clock.setProVersion(i > 0);
            addDesign(mIds4_3, clock);
        }
    }

    // custom typo designs 500 to 506, 4x2
    private void addCustomTypoClocks() {
        int[] prototypes = { R.drawable.custom_typo_500, R.drawable.custom_typo_501, R.drawable.custom_typo_502,
                R.drawable.custom_typo_503, R.drawable.custom_typo_504, R.drawable.custom_typo_505,
                R.drawable.custom_typo_506 };
        // background and accent of each design; the time, date, battery and note are white
        int[][] colors = { { 0xCC263238, 0xFFFFCA28 }, { 0xCC4A148C, 0xFFCE93D8 }, { 0xCCB71C1C, 0xFFFFCDD2 },
                { 0xCC004D40, 0xFF80CBC4 }, { 0xCCE65100, 0xFFFFE0B2 }, { 0xCC01579B, 0xFF81D4FA },
                { 0xCC3E2723, 0xFFFFAB91 } };
        // colors[i] pairs with prototypes[i], so both arrays must keep the same length and order;
        // the accent colours the day, month, temperature and icon.
        for (int i = 0; i < prototypes.length; i++) {
            CustomTypoClockInfo clock = new CustomTypoClockInfo();
            clock.setClockId(500 + i);
            clock.setPrototypeId(prototypes[i]);
            clock.setProVersion(i > 0);
            clock.setBackgroundColor(colors[i][0]);
            clock.setTimeColor(0xFFFFFFFF);
            clock.setDayColor(colors[i][1]);
            clock.setDateColor(0xFFFFFFFF);
            clock.setMonthColor(colors[i][1]);
            clock.setBatteryColor(0xFFFFFFFF);
            clock.setTemperatureColor(colors[i][1]);
            clock.setLocationColor(0xFFE0E0E0);
            clock.setLowHighColor(0xFFE0E0E0);
            clock.setIconColor(colors[i][1]);
            clock.setNoteColor(0xFFFFFFFF);
            addDesign(mIds4_2, clock);
        }
    }

    // mix designs 600, 602 and 604 (4x3) and the dual clocks 700, 703 (4x2) and 701 (4x3)
    private void addMixClocks() {
        // ids and prototypes are parallel arrays read by the same index; only 600 has the pro flag
        // off.
        int[] ids = { 600, 602, 604 };
        int[] prototypes = { R.drawable.mix_600, R.drawable.mix_602, R.drawable.mix_604 };
        for (int i = 0; i < ids.length; i++) {
            MixClockInfo clock = new MixClockInfo();
            clock.setClockId(ids[i]);
            clock.setPrototypeId(prototypes[i]);
            clock.setProVersion(i > 0);
            addDesign(mIds4_3, clock);
        }
        // each dual clock and the mix design its two halves are drawn in
        int[][] duals = { { 700, 600, R.drawable.dual_700 }, { 703, 602, R.drawable.dual_703 },
                { 701, 604, R.drawable.dual_701 } };
        for (int[] dual : duals) {
            DualClockInfo clock = new DualClockInfo();
            clock.setClockId(dual[0]);
            clock.setPrototypeId(dual[2]);
            // Only 700 has the pro flag off; 703 and 701 are set pro.
            clock.setProVersion(dual[0] != 700);
            // The mix half carries only the id of the mix design it is drawn in.
            MixClockInfo half = new MixClockInfo();
            half.setClockId(dual[1]);
            clock.setClock1(half);
            // The second half is a clone rather than the same object, so the two halves can be set
            // apart.
            clock.setClock2(half.clone());
            // 701 goes to the 4x3 list and the other duals to 4x2.
            addDesign(dual[0] == 701 ? mIds4_3 : mIds4_2, clock);
        }
    }

    /**
     * Clones each listed design in list order; each call builds a new list.
     */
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
        // The int is boxed to Integer for contains, which compares by value, so the lookup works
        // by id.
        return mIds4_2.contains(clockId);
    }

    public boolean is4_1Widget(int clockId) {
        return mIds4_1.contains(clockId);
    }

    /**
     * The cached places with a null first, which stands for the current-location row.
     */
    public ArrayList<Place> getPlaceList() {
        // Built fresh from DataHelper on each call, with the null at index 0.
        ArrayList<Place> list = new ArrayList<Place>();
        list.add(null);
        list.addAll(DataHelper.getInstance(mContext).getAllPlaces());
        return list;
    }

    public void addPlace(Place place) {
        DataHelper.getInstance(mContext).insertOrUpdatePlace(place);
    }

    /**
     * True when the place list holds no place with its WOEID. A null, the current-location row, is
     * never new.
     */
    public boolean isNewPlace(Place place) {
        // Reads the whole place list from storage for each check.
        return !getPlaceList().contains(place);
    }

    /**
     * The detected place, or null while none was detected.
     */
    public Place getCurPlace() {
        return DataHelper.getInstance(mContext).getCurPlace();
    }

    /**
     * A null first for the phone's own zone, then every zone java.util.TimeZone knows.
     */
    public ArrayList<UTimeZone> getTimeZones() {
        if (mTimeZones == null) {
            mTimeZones = new ArrayList<UTimeZone>();
            mTimeZones.add(null);
            for (String id : TimeZone.getAvailableIDs()) {
                // DataHelper.newTimeZone turns each java.util.TimeZone into a UTimeZone.
                mTimeZones.add(DataHelper.newTimeZone(TimeZone.getTimeZone(id)));
            }
        }
        // A copy of the list is returned, so callers can add or remove entries without touching
        // the cache; the UTimeZone objects themselves are shared.
        return new ArrayList<UTimeZone>(mTimeZones);
    }

    /**
     * The screen density, or -1 until it is set.
     */
    public int getDensity() {
        String density = DataHelper.getInstance(mContext).getConfigData(Data.CONFIG_DATA.DENSITY);
        // Settings are stored as strings; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return density == null ? -1 : Integer.parseInt(density);
    }

    public void setDensity(int density) {
        DataHelper.getInstance(mContext).insertOrUpdateConfigData(Data.CONFIG_DATA.DENSITY, String.valueOf(density));
    }

    public void setScreenWidth(int width) {
        // Width and height are stored as decimal strings, like the density.
        DataHelper.getInstance(mContext).insertOrUpdateConfigData(Data.CONFIG_DATA.SCREEN_WIDTH, String.valueOf(width));
    }

    public void setScreenHeight(int height) {
        DataHelper.getInstance(mContext).insertOrUpdateConfigData(Data.CONFIG_DATA.SCREEN_HEIGHT, String.valueOf(height));
    }
}
