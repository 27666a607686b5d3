/*
 * Keeps the app's lasting state in one SQLite database: keyed config strings such as the install
 * time and the last detected place, a table of places, one weather row per place, and each
 * widget's clock settings. insertOrUpdateClockInfo removes the widget's row from every clock
 * table, then writes a row to the one table matching the clock's kind, and saves any place the
 * clock uses to PLACE in the same transaction. Reading goes the other way: each clock table is
 * scanned, the design is fetched by clock id from AppCache, and the stored colours, formats, place
 * or zone are set on it. All callers share the one instance getInstance returns, and the database
 * itself is opened by the framework on the first read or write.
 */
package com.mivavan.clockwiget.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.text.TextUtils;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DateInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.TimeInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The local database over the tables Data describes. A clock is stored in the table that holds
 * its fields and is read back as a fresh copy of its design from AppCache, with the stored fields
 * set on it. Places are stored once in PLACE and clocks keep only their WOEID; a time-zone clock
 * keeps its zone id in the same column.
 */
public class DataHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares one helper and one open database.
     */
    private static DataHelper mInstance = null;
    /**
     * The application context handed in by getInstance; it is used only to reach AppCache when a
     * clock row is turned back into a design.
     */
    private Context mContext;

    /**
     * Every table that holds clock rows. Reads, deletes, the emptiness check and upgrades all loop
     * over this array, so a new clock table must be listed here as well as created in onCreate.
     * The order here is also the order in which getAllClockInfos returns clocks.
     */
    private static final String[] CLOCK_TABLES = { Data.CLOCK_INFO.TABLE,
            Data.CUSTOM_ANALOG_CLOCK_INFO.TABLE, Data.CUSTOM_SIMPLE_CLOCK_INFO.TABLE,
            Data.CUSTOM_TYPO_CLOCK_INFO.TABLE, Data.DIGITAL_CLOCK_INFO.TABLE };

    /**
     * Builds the helper from the application context, so an activity or receiver passed in is not
     * held beyond its own life.
     */
    public static DataHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    protected DataHelper(Context context) {
        // The framework compares Data.DATABASE.VERSION with the version stored in the file. It
        // calls onCreate for a new file and onUpgrade when the two differ.
        super(context, Data.DATABASE.NAME, null, Data.DATABASE.VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keys are unique, so the REPLACE in insertOrUpdateConfigData overwrites the old value for
        // a key instead of adding a second row.
        db.execSQL("CREATE TABLE " + Data.CONFIG_DATA.TABLE + " (" + Data.CONFIG_DATA.DATA_KEY
                + " TEXT PRIMARY KEY, " + Data.CONFIG_DATA.DATA_DATA + " TEXT)");
        // This table has no key. One row per place is kept only because insertOrUpdateWeatherInfo
        // deletes before it inserts.
        db.execSQL("CREATE TABLE " + Data.WEATHER_INFO.TABLE + " (" + Data.WEATHER_INFO.WOEID
                + " TEXT, " + Data.WEATHER_INFO.WEATHER_CODE + " INTEGER, " + Data.WEATHER_INFO.TEMP
                + " INTEGER, " + Data.WEATHER_INFO.LOW + " INTEGER, " + Data.WEATHER_INFO.HIGH
                + " INTEGER, " + Data.WEATHER_INFO.SUNRISE + " INTEGER, " + Data.WEATHER_INFO.SUNSET
                + " INTEGER, " + Data.WEATHER_INFO.TIME + " INTEGER, " + Data.WEATHER_INFO.LOCATION
                + " TEXT)");
        // WOEID is the key, so storing the same place again replaces its row. Clocks refer to rows
        // here by that id.
        db.execSQL("CREATE TABLE " + Data.PLACE.TABLE + " (" + Data.PLACE.WOEID
                + " TEXT PRIMARY KEY, " + Data.PLACE.NAME + " TEXT, " + Data.PLACE.COUNTRY + " TEXT, "
                + Data.PLACE.OFFSET + " REAL, " + Data.PLACE.ADMIN1_NAME + " TEXT, "
                + Data.PLACE.ADMIN1_TYPE + " TEXT, " + Data.PLACE.ADMIN2_NAME + " TEXT, "
                + Data.PLACE.ADMIN2_TYPE + " TEXT, " + Data.PLACE.ADMIN3_NAME + " TEXT, "
                + Data.PLACE.ADMIN3_TYPE + " TEXT, " + Data.PLACE.LATITUDE + " REAL, "
                + Data.PLACE.LONGITUDE + " REAL)");
        // The clock tables: keyed by the widget id; the other columns carry no type, so SQLite
        // keeps each value as it was put.
        createClockTable(db, Data.CLOCK_INFO.TABLE, Data.CLOCK_INFO.ALL);
        createClockTable(db, Data.CUSTOM_ANALOG_CLOCK_INFO.TABLE, Data.CUSTOM_ANALOG_CLOCK_INFO.ALL);
        createClockTable(db, Data.CUSTOM_SIMPLE_CLOCK_INFO.TABLE, Data.CUSTOM_SIMPLE_CLOCK_INFO.ALL);
        createClockTable(db, Data.CUSTOM_TYPO_CLOCK_INFO.TABLE, Data.CUSTOM_TYPO_CLOCK_INFO.ALL);
        createClockTable(db, Data.DIGITAL_CLOCK_INFO.TABLE, Data.DIGITAL_CLOCK_INFO.ALL);
    }

    private void createClockTable(SQLiteDatabase db, String table, String[] columns) {
        // Example: for columns {APP_WIDGET_ID, CLOCK_ID, WOEID_1} the text built is "CREATE TABLE
        // t (APP_WIDGET_ID INTEGER PRIMARY KEY, CLOCK_ID, WOEID_1)", with the constants' values in
        // place of the names.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (")
                .append(Data.CLOCK_INFO.APP_WIDGET_ID).append(" INTEGER PRIMARY KEY");
        for (String column : columns) {
            // The widget id may appear in the columns array, but it is already declared as the
            // key, so it is skipped here to avoid a duplicate column.
            if (!Data.CLOCK_INFO.APP_WIDGET_ID.equals(column)) {
                sql.append(", ").append(column);
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all tables and recreates them, whatever the old version was. Config,
        // places, weather and every widget's clock are lost.
        db.execSQL("DROP TABLE IF EXISTS " + Data.CONFIG_DATA.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Data.WEATHER_INFO.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Data.PLACE.TABLE);
        for (String table : CLOCK_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreates the schema, empty and in the current layout.
        onCreate(db);
    }

    // ---------------------------------------------------------------- config data

    /**
     * The value stored under key, or null while none.
     */
    String getConfigData(String key) {
        // Only the value column is selected, so index 0 below is that value.
        Cursor c = getReadableDatabase().query(Data.CONFIG_DATA.TABLE,
                new String[] { Data.CONFIG_DATA.DATA_DATA }, Data.CONFIG_DATA.DATA_KEY + "=?",
                new String[] { key }, null, null, null);
        try {
            // A stored NULL also reads back as null, so a key saved with null data looks the same
            // as a missing key.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closed on every path, including when getString throws.
            c.close();
        }
    }

    void insertOrUpdateConfigData(String key, String data) {
        ContentValues cv = new ContentValues();
        cv.put(Data.CONFIG_DATA.DATA_KEY, key);
        cv.put(Data.CONFIG_DATA.DATA_DATA, data);
        // With the key unique, REPLACE removes any row for the key and inserts this one. Calling
        // it twice leaves one row holding the later value.
        getWritableDatabase().insertWithOnConflict(Data.CONFIG_DATA.TABLE, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long getConfigTime(String key) {
        String data = getConfigData(key);
        // Times are stored as decimal strings of System.currentTimeMillis. -1 means the key was
        // never stored, and a stored value that is not a number makes parseLong throw.
        return data == null ? -1 : Long.parseLong(data);
    }

    public long getInstallTime() {
        // Returns -1 until insertInstallTime has run once.
        return getConfigTime(Data.CONFIG_DATA.INSTALL_DAY);
    }

    public void insertInstallTime() {
        insertOrUpdateConfigData(Data.CONFIG_DATA.INSTALL_DAY, String.valueOf(System.currentTimeMillis()));
    }

    public boolean isThisConfigExist(String key) {
        // True only when a non-null value is stored under the key.
        return getConfigData(key) != null;
    }

    /**
     * Stores the current time in milliseconds under REQUEST_GMT, replacing any earlier value.
     */
    public void markRequestUpdateGMT() {
        insertOrUpdateConfigData(Data.CONFIG_DATA.REQUEST_GMT, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Stores the current time in milliseconds under UPDATE_GMT_TIME, replacing any earlier value.
     */
    public void insertUpdateGMTTime() {
        insertOrUpdateConfigData(Data.CONFIG_DATA.UPDATE_GMT_TIME, String.valueOf(System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- current place

    /**
     * When the current place was last stored, or -1 while none.
     */
    public long getInsertCurPlaceTime() {
        return getConfigTime(Data.CONFIG_DATA.UPDATE_LOCATION_TIME);
    }

    /**
     * Stores the detected place under the CURRENT_* keys together with the time it was stored.
     * Admin1 goes under CURRENT_PLACE_ADMIN and admin2 under CURRENT_PLACE_SUB_ADMIN, names only.
     */
    public void insertOrUpdateCurPlace(Place place) {
        // insertOrUpdateConfigData asks the helper for the writable database again and gets this
        // same connection back. All nine writes therefore run inside this transaction and land
        // together or not at all.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_PLACE_WOEID, place.getWOEID());
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_NAME, place.getName());
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_COUNTRY, place.getCountry());
            // Only the admin names are kept. Admin3 and the admin types are not stored, so
            // getCurPlace rebuilds the admins with empty types.
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_PLACE_ADMIN, place.getAdmin1().mName);
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_PLACE_SUB_ADMIN, place.getAdmin2().mName);
            // Latitude is the centroid's y and longitude its x. getCurPlace hands them back in x,
            // y order.
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_PLACE_LATITUDE,
                    String.valueOf(place.getCentroid().y));
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_PLACE_LONGITUDE,
                    String.valueOf(place.getCentroid().x));
            insertOrUpdateConfigData(Data.CONFIG_DATA.CURRENT_TIME_OFFSET,
                    String.valueOf(place.getTimeOffset()));
            // Written last in the same transaction, so this time exists only alongside a complete
            // place.
            insertOrUpdateConfigData(Data.CONFIG_DATA.UPDATE_LOCATION_TIME,
                    String.valueOf(System.currentTimeMillis()));
            // Without this call, endTransaction rolls back every write above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The place insertOrUpdateCurPlace stored last, or null while none.
     */
    public Place getCurPlace() {
        // The WOEID marks that a place was stored. The other keys are read only once it is
        // present.
        String woeid = getConfigData(Data.CONFIG_DATA.CURRENT_PLACE_WOEID);
        if (woeid == null) {
            return null;
        }
        Place place = new Place();
        place.setWOEID(woeid);
        place.setName(getConfigData(Data.CONFIG_DATA.CURRENT_NAME));
        place.setCountry(getConfigData(Data.CONFIG_DATA.CURRENT_COUNTRY));
        // The first argument is the admin type, which was never stored, so it comes back empty.
        place.setAdmin1("", getConfigData(Data.CONFIG_DATA.CURRENT_PLACE_ADMIN));
        place.setAdmin2("", getConfigData(Data.CONFIG_DATA.CURRENT_PLACE_SUB_ADMIN));
        // setCentroid takes x then y, so longitude is passed first, matching how
        // insertOrUpdateCurPlace split the centroid.
        place.setCentroid(Float.parseFloat(getConfigData(Data.CONFIG_DATA.CURRENT_PLACE_LONGITUDE)),
                Float.parseFloat(getConfigData(Data.CONFIG_DATA.CURRENT_PLACE_LATITUDE)));
        place.setTimeOffset(Float.parseFloat(getConfigData(Data.CONFIG_DATA.CURRENT_TIME_OFFSET)));
        return place;
    }

    // ---------------------------------------------------------------- places

    public void insertOrUpdatePlace(Place place) {
        // Writes all twelve columns. The centroid is split as latitude = y and longitude = x, the
        // same split queryPlaces reverses.
        ContentValues cv = new ContentValues();
        cv.put(Data.PLACE.WOEID, place.getWOEID());
        cv.put(Data.PLACE.NAME, place.getName());
        cv.put(Data.PLACE.COUNTRY, place.getCountry());
        cv.put(Data.PLACE.OFFSET, place.getTimeOffset());
        cv.put(Data.PLACE.ADMIN1_NAME, place.getAdmin1().mName);
        cv.put(Data.PLACE.ADMIN1_TYPE, place.getAdmin1().mType);
        cv.put(Data.PLACE.ADMIN2_NAME, place.getAdmin2().mName);
        cv.put(Data.PLACE.ADMIN2_TYPE, place.getAdmin2().mType);
        cv.put(Data.PLACE.ADMIN3_NAME, place.getAdmin3().mName);
        cv.put(Data.PLACE.ADMIN3_TYPE, place.getAdmin3().mType);
        cv.put(Data.PLACE.LATITUDE, place.getCentroid().y);
        cv.put(Data.PLACE.LONGITUDE, place.getCentroid().x);
        // REPLACE on the WOEID key means a place stored again overwrites its earlier row, so a
        // clock that saves its place keeps the latest details.
        getWritableDatabase().insertWithOnConflict(Data.PLACE.TABLE, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The places of the PLACE table in the order they were stored, each as a new object.
     */
    public ArrayList<Place> getAllPlaces() {
        // A null selection returns every row.
        return queryPlaces(null, null);
    }

    private Place getPlace(String woeid) {
        // A clock with no place stores NULL, and that leads here; no query is run.
        if (woeid == null) {
            return null;
        }
        ArrayList<Place> list = queryPlaces(Data.PLACE.WOEID + "=?", new String[] { woeid });
        // A WOEID that is not in PLACE gives null, so the clock is read back without a place.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<Place> queryPlaces(String selection, String[] args) {
        ArrayList<Place> list = new ArrayList<Place>();
        Cursor c = getReadableDatabase().query(Data.PLACE.TABLE, Data.PLACE.ALL, selection, args,
                null, null, "rowid");
        try {
            while (c.moveToNext()) {
                // columns in the order of Data.PLACE.ALL
                Place place = new Place();
                place.setWOEID(c.getString(0));
                place.setName(c.getString(1));
                place.setCountry(c.getString(2));
                place.setTimeOffset(c.getFloat(3));
                // The setters take the type first and the name second, as getCurPlace's calls
                // show. So the type at index 5 is passed before the name at index 4.
                place.setAdmin1(c.getString(5), c.getString(4));
                place.setAdmin2(c.getString(7), c.getString(6));
                place.setAdmin3(c.getString(9), c.getString(8));
                // PointF takes x, y, so longitude comes from index 11 and latitude from index 10,
                // the reverse of their column order.
                place.setCentroid(new PointF(c.getFloat(11), c.getFloat(10)));
                list.add(place);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- clocks

    /**
     * Replaces whatever clock the widget had, in whichever table, with this one.
     */
    public void insertOrUpdateClockInfo(ClockInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears the widget's row from every clock table first. A widget whose clock changes
            // kind keeps a single row, and the plain insert below cannot collide with an old key.
            deleteClockInfo(info.getAppWidgetId());

            ContentValues cv = new ContentValues();
            // These five columns exist in every clock table, and readClockInfo reads them from
            // whichever table the row is in.
            cv.put(Data.CLOCK_INFO.APP_WIDGET_ID, info.getAppWidgetId());
            cv.put(Data.CLOCK_INFO.CLOCK_ID, info.getClockId());
            // IS_SMALL holds the size factor, a float, and readClockInfo reads it back with
            // getFloat.
            cv.put(Data.CLOCK_INFO.IS_SMALL, info.getSizeFactor());
            cv.put(Data.CLOCK_INFO.PACKAGE_NAME, info.getPackageName());
            cv.put(Data.CLOCK_INFO.ACTIVITY_NAME, info.getActivityName());
            String table;
            // The first matching instanceof test picks the table. The order of these branches
            // therefore decides where a clock that passes more than one test is stored.
            if (info instanceof CustomAnalogClockInfo) {
                CustomAnalogClockInfo clock = (CustomAnalogClockInfo) info;
                table = Data.CUSTOM_ANALOG_CLOCK_INFO.TABLE;
                // getWhere may also write the clock's place to PLACE, inside this same
                // transaction.
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.TIMEZONE_ID, getWhere(info));
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.BACKGROUND_COLOR, clock.getBackgroundColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.NUMBER_COLOR, clock.getNumberColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.HOUR_HAND_COLOR, clock.getHourHandColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.MINUTE_HAND_COLOR, clock.getMinuteHandColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.DAY_BG, clock.getDayInfo().getBackgroundColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.DAY_TEXT, clock.getDayInfo().getTextColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.DATE_BG, clock.getDateInfo().getBackgroundColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.DATE_TEXT, clock.getDateInfo().getTextColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.MONTH_BG, clock.getMonthInfo().getBackgroundColor());
                cv.put(Data.CUSTOM_ANALOG_CLOCK_INFO.MONTH_TEXT, clock.getMonthInfo().getTextColor());
            } else if (info instanceof CustomSimpleClockInfo) {
                CustomSimpleClockInfo clock = (CustomSimpleClockInfo) info;
                table = Data.CUSTOM_SIMPLE_CLOCK_INFO.TABLE;
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIMEZONE_ID, getWhere(info));
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.BACKGROUND_COLOR, clock.getBackgroundColor());
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_COLOR, clock.getDateColor());
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIME_COLOR, clock.getTimeColor());
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.TZ_COLOR, clock.getTimeZoneColor());
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIME_FORMAT, clock.getTimeInfo().getTimeFormat());
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_FORMAT, clock.getDateInfo().getFormat());
                // The date type is stored as 1 for text and 0 otherwise. readClockInfo counts only
                // 1 as text.
                cv.put(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_TYPE, clock.getDateInfo().isText() ? 1 : 0);
            } else if (info instanceof CustomTypoClockInfo) {
                CustomTypoClockInfo clock = (CustomTypoClockInfo) info;
                table = Data.CUSTOM_TYPO_CLOCK_INFO.TABLE;
                // Despite its name, this column holds whatever getWhere returns: a zone id for a
                // time-zone clock, else a WOEID.
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.WOEID, getWhere(info));
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.BACKGROUND_COLOR, clock.getBackgroundColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.TIME_COLOR, clock.getTimeColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.DAY_COLOR, clock.getDayColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.DATE_COLOR, clock.getDateColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.BATTERY_COLOR, clock.getBatteryColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.TEMP_COLOR, clock.getTemperatureColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.TIMEZONE_COLOR, clock.getLocationColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.LOW_HIGH_COLOR, clock.getLowHighColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.ICON_COLOR, clock.getIconColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.NOTE_COLOR, clock.getNoteColor());
                cv.put(Data.CUSTOM_TYPO_CLOCK_INFO.MONTH_COLOR, clock.getMonthColor());
            } else if (info instanceof DigitalClockInfo || info instanceof SimpleClockInfo) {
                // Simple clocks have formats too, and CLOCK_INFO has no column for them
                table = Data.DIGITAL_CLOCK_INFO.TABLE;
                cv.put(Data.DIGITAL_CLOCK_INFO.WOEID, getWhere(info));
                cv.put(Data.DIGITAL_CLOCK_INFO.TIME_FORMAT, getTimeInfo(info).getTimeFormat());
                cv.put(Data.DIGITAL_CLOCK_INFO.DATE_FORMAT, getDateInfo(info).getFormat());
                cv.put(Data.DIGITAL_CLOCK_INFO.DATE_TYPE, getDateInfo(info).isText() ? 1 : 0);
            } else {
                table = Data.CLOCK_INFO.TABLE;
                if (info instanceof DualClockInfo) {
                    // A dual clock stores the places of both inner clocks, and each is also saved
                    // in PLACE. A null place stores NULL.
                    cv.put(Data.CLOCK_INFO.WOEID_1, putPlace(((DualClockInfo) info).getClockInfo1().getPlace()));
                    cv.put(Data.CLOCK_INFO.WOEID_2, putPlace(((DualClockInfo) info).getClockInfo2().getPlace()));
                } else {
                    // Every other clock kind keeps its place or zone in WOEID_1, and WOEID_2 stays
                    // NULL.
                    cv.put(Data.CLOCK_INFO.WOEID_1, getWhere(info));
                }
            }
            // Only the columns put for this kind are filled. The table's other columns stay NULL.
            db.insert(table, null, cv);
            // The delete, the place writes and the insert commit together. If anything above
            // throws, endTransaction rolls back and the old clock row stays.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // the formats of a digital or a simple clock, the two kinds DIGITAL_CLOCK_INFO holds
    private static TimeInfo getTimeInfo(ClockInfo info) {
        // Any clock that is not a DigitalClockInfo is cast to SimpleClockInfo, so callers must
        // pass only those two kinds, as the digital branches do.
        return info instanceof DigitalClockInfo ? ((DigitalClockInfo) info).getTimeInfo()
                : ((SimpleClockInfo) info).getTimeInfo();
    }

    private static DateInfo getDateInfo(ClockInfo info) {
        return info instanceof DigitalClockInfo ? ((DigitalClockInfo) info).getDateInfo()
                : ((SimpleClockInfo) info).getDateInfo();
    }

    /**
     * The zone id of a time-zone clock, else the WOEID of its place (stored in PLACE on the way);
     * null for the phone's zone or the current place.
     */
    private String getWhere(ClockInfo info) {
        // Util.isUsingTimeZone decides which of the two the column holds. setWhere asks the same
        // question when reading, so for a given clock the two answers must agree.
        if (Util.isUsingTimeZone(info)) {
            UTimeZone tz = info.getTimeZone();
            // A missing zone or an empty id is stored as NULL, and setWhere turns that back into a
            // null zone.
            return tz == null || TextUtils.isEmpty(tz.getId()) ? null : tz.getId();
        }
        return putPlace(info.getPlace());
    }

    private String putPlace(Place place) {
        if (place == null) {
            return null;
        }
        // The place is saved first so that getPlace can find its WOEID when the clock is read
        // back.
        insertOrUpdatePlace(place);
        return place.getWOEID();
    }

    /**
     * Sets what getWhere stored: a zone rebuilt from its id, or the place from PLACE.
     */
    private void setWhere(ClockInfo info, String where) {
        if (Util.isUsingTimeZone(info)) {
            // Java's TimeZone.getTimeZone returns GMT for an id it does not know, so an
            // unrecognised stored id gives a GMT zone rather than null.
            info.setTimeZone(TextUtils.isEmpty(where) ? null : newTimeZone(TimeZone.getTimeZone(where)));
        } else {
            // A NULL WOEID, or one missing from PLACE, leaves the clock with a null place.
            info.setPlace(getPlace(where));
        }
    }

    /**
     * A zone with its display name and its offset now, in hours.
     */
    static UTimeZone newTimeZone(TimeZone tz) {
        // getOffset includes daylight saving at this moment and is divided by the milliseconds in
        // an hour. For example, -18000000 ms gives -5.0 and 19800000 ms gives 5.5. The offset is
        // fixed when this runs.
        return new UTimeZone(tz.getID(), tz.getDisplayName(),
                tz.getOffset(System.currentTimeMillis()) / 3600000f);
    }

    /**
     * A copy of the stored clock's design with the row's fields set on it; null for a design the
     * catalogue does not hold.
     */
    private ClockInfo readClockInfo(String table, Cursor c) {
        // The casts below assume AppCache returns the same kind of clock that chose this table
        // when the row was written.
        ClockInfo info = AppCache.getInstance(mContext).getClockInfo(
                c.getInt(c.getColumnIndex(Data.CLOCK_INFO.CLOCK_ID)));
        if (info == null) {
            // queryClockInfos skips a null, so a row whose design is unknown is left out instead
            // of failing the whole read.
            return null;
        }
        // Columns are looked up by name, because the cursor holds every column of this table in
        // the order onCreate declared them.
        info.setAppWidgetId(c.getInt(c.getColumnIndex(Data.CLOCK_INFO.APP_WIDGET_ID)));
        info.setSizeFactor(c.getFloat(c.getColumnIndex(Data.CLOCK_INFO.IS_SMALL)));
        info.setPackageName(c.getString(c.getColumnIndex(Data.CLOCK_INFO.PACKAGE_NAME)));
        info.setActivityName(c.getString(c.getColumnIndex(Data.CLOCK_INFO.ACTIVITY_NAME)));

        // The table name, not the object's class, chooses how the rest of the row is read.
        if (Data.CUSTOM_ANALOG_CLOCK_INFO.TABLE.equals(table)) {
            CustomAnalogClockInfo clock = (CustomAnalogClockInfo) info;
            setWhere(info, c.getString(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.TIMEZONE_ID)));
            clock.setDialBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.BACKGROUND_COLOR)));
            clock.setDialNumberColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.NUMBER_COLOR)));
            clock.setHourHandColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.HOUR_HAND_COLOR)));
            clock.setMinuteHandColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.MINUTE_HAND_COLOR)));
            clock.getDayInfo().setBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.DAY_BG)));
            clock.getDayInfo().setTextColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.DAY_TEXT)));
            clock.getDateInfo().setBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.DATE_BG)));
            clock.getDateInfo().setTextColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.DATE_TEXT)));
            clock.getMonthInfo().setBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.MONTH_BG)));
            clock.getMonthInfo().setTextColor(c.getInt(c.getColumnIndex(Data.CUSTOM_ANALOG_CLOCK_INFO.MONTH_TEXT)));
        } else if (Data.CUSTOM_SIMPLE_CLOCK_INFO.TABLE.equals(table)) {
            CustomSimpleClockInfo clock = (CustomSimpleClockInfo) info;
            setWhere(info, c.getString(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIMEZONE_ID)));
            clock.setBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.BACKGROUND_COLOR)));
            clock.setDateColor(c.getInt(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_COLOR)));
            clock.setTimeColor(c.getInt(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIME_COLOR)));
            clock.setTimeZoneColor(c.getInt(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.TZ_COLOR)));
            clock.getTimeInfo().setTimeFormat(c.getString(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.TIME_FORMAT)));
            clock.getDateInfo().setFormat(c.getString(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_FORMAT)));
            // Only 1 counts as text, matching the 1 or 0 that insertOrUpdateClockInfo writes.
            clock.getDateInfo().setTextEnabled(c.getInt(c.getColumnIndex(Data.CUSTOM_SIMPLE_CLOCK_INFO.DATE_TYPE)) == 1);
        } else if (Data.CUSTOM_TYPO_CLOCK_INFO.TABLE.equals(table)) {
            CustomTypoClockInfo clock = (CustomTypoClockInfo) info;
            setWhere(info, c.getString(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.WOEID)));
            clock.setBackgroundColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.BACKGROUND_COLOR)));
            clock.setTimeColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.TIME_COLOR)));
            clock.setDayColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.DAY_COLOR)));
            clock.setDateColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.DATE_COLOR)));
            clock.setBatteryColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.BATTERY_COLOR)));
            clock.setTemperatureColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.TEMP_COLOR)));
            clock.setLocationColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.TIMEZONE_COLOR)));
            clock.setLowHighColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.LOW_HIGH_COLOR)));
            clock.setIconColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.ICON_COLOR)));
            clock.setNoteColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.NOTE_COLOR)));
            clock.setMonthColor(c.getInt(c.getColumnIndex(Data.CUSTOM_TYPO_CLOCK_INFO.MONTH_COLOR)));
        } else if (Data.DIGITAL_CLOCK_INFO.TABLE.equals(table)) {
            // This table holds both digital and simple clocks, and the getTimeInfo and getDateInfo
            // helpers cast to whichever kind this is.
            setWhere(info, c.getString(c.getColumnIndex(Data.DIGITAL_CLOCK_INFO.WOEID)));
            getTimeInfo(info).setTimeFormat(c.getString(c.getColumnIndex(Data.DIGITAL_CLOCK_INFO.TIME_FORMAT)));
            getDateInfo(info).setFormat(c.getString(c.getColumnIndex(Data.DIGITAL_CLOCK_INFO.DATE_FORMAT)));
            getDateInfo(info).setTextEnabled(c.getInt(c.getColumnIndex(Data.DIGITAL_CLOCK_INFO.DATE_TYPE)) == 1);
        } else if (info instanceof DualClockInfo) {
            ((DualClockInfo) info).getClockInfo1().setPlace(getPlace(c.getString(c.getColumnIndex(Data.CLOCK_INFO.WOEID_1))));
            ((DualClockInfo) info).getClockInfo2().setPlace(getPlace(c.getString(c.getColumnIndex(Data.CLOCK_INFO.WOEID_2))));
        } else {
            // Any other CLOCK_INFO row keeps its place or zone in WOEID_1.
            setWhere(info, c.getString(c.getColumnIndex(Data.CLOCK_INFO.WOEID_1)));
        }
        return info;
    }

    private ArrayList<ClockInfo> queryClockInfos(String selection, String[] args) {
        ArrayList<ClockInfo> list = new ArrayList<ClockInfo>();
        SQLiteDatabase db = getReadableDatabase();
        for (String table : CLOCK_TABLES) {
            // A null column list returns every column, which readClockInfo then looks up by name.
            Cursor c = db.query(table, null, selection, args, null, null, null);
            try {
                while (c.moveToNext()) {
                    ClockInfo info = readClockInfo(table, c);
                    // A clock whose design is gone is left out of the result, but its row stays in
                    // the table.
                    if (info != null) {
                        list.add(info);
                    }
                }
            } finally {
                c.close();
            }
        }
        // Clocks come grouped by table in CLOCK_TABLES order; within a table, SQLite sets no
        // order.
        return list;
    }

    public ArrayList<ClockInfo> getAllClockInfos() {
        return queryClockInfos(null, null);
    }

    /**
     * The clock stored for the widget, or null while none.
     */
    public ClockInfo getClockInfo(int appWidgetId) {
        // The widget id is bound as a string. The INTEGER key's affinity turns it back into a
        // number, so "5" matches the key 5.
        ArrayList<ClockInfo> list = queryClockInfos(Data.CLOCK_INFO.APP_WIDGET_ID + "=?",
                new String[] { String.valueOf(appWidgetId) });
        // insertOrUpdateClockInfo clears every table before inserting, so a widget has at most one
        // row and the first match is the whole answer.
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteClockInfo(int appWidgetId) {
        // No transaction is opened here. When called from insertOrUpdateClockInfo, these deletes
        // join that transaction.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CLOCK_TABLES) {
            // Runs on every table, since the caller need not know which kind the widget held. A
            // widget with no row is left unchanged.
            db.delete(table, Data.CLOCK_INFO.APP_WIDGET_ID + "=?",
                    new String[] { String.valueOf(appWidgetId) });
        }
    }

    /**
     * True while no clock is stored.
     */
    public boolean isEmpty() {
        SQLiteDatabase db = getReadableDatabase();
        for (String table : CLOCK_TABLES) {
            // Returns at the first table that has a row, so later tables are not counted.
            if (DatabaseUtils.queryNumEntries(db, table) > 0) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- weather

    public ArrayList<WeatherInfo> getAllWeatherInfos() {
        ArrayList<WeatherInfo> list = new ArrayList<WeatherInfo>();
        Cursor c = getReadableDatabase().query(Data.WEATHER_INFO.TABLE, Data.WEATHER_INFO.ALL,
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // columns in the order of Data.WEATHER_INFO.ALL
                WeatherInfo info = new WeatherInfo();
                info.setWOEID(c.getString(0));
                info.setCode(c.getInt(1));
                info.setTemp(c.getInt(2));
                info.setLowTemp(c.getInt(3));
                info.setHighTemp(c.getInt(4));
                info.setSunrise(c.getInt(5));
                info.setSunset(c.getInt(6));
                // Only the update time is read as a long; every other number is read as an int.
                info.setUpdateTime(c.getLong(7));
                info.setLocationStr(c.getString(8));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Keyed as WeatherCache keys it: by the place's WOEID, else by its centroid string, which is
     * stored as the location. A null info removes what was stored for the place.
     */
    public void insertOrUpdateWeatherInfo(Place place, WeatherInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A place with a WOEID is matched on that id. A place without one is matched by its
            // centroid string in LOCATION, which is also written below, so the next call finds the
            // same row.
            if (!TextUtils.isEmpty(place.getWOEID())) {
                db.delete(Data.WEATHER_INFO.TABLE, Data.WEATHER_INFO.WOEID + "=?",
                        new String[] { place.getWOEID() });
            } else {
                db.delete(Data.WEATHER_INFO.TABLE, Data.WEATHER_INFO.LOCATION + "=?",
                        new String[] { place.getCentroidString() });
            }
            // With a null info only the delete runs, and the place's stored weather is removed.
            if (info != null) {
                ContentValues cv = new ContentValues();
                // An empty or null WOEID is stored as given, so rows keyed by centroid carry it
                // too.
                cv.put(Data.WEATHER_INFO.WOEID, place.getWOEID());
                cv.put(Data.WEATHER_INFO.WEATHER_CODE, info.getCode());
                cv.put(Data.WEATHER_INFO.TEMP, info.getTemp());
                cv.put(Data.WEATHER_INFO.LOW, info.getLowTemp());
                cv.put(Data.WEATHER_INFO.HIGH, info.getHighTemp());
                cv.put(Data.WEATHER_INFO.SUNRISE, info.getSunrise());
                cv.put(Data.WEATHER_INFO.SUNSET, info.getSunset());
                cv.put(Data.WEATHER_INFO.TIME, info.getUpdateTime());
                cv.put(Data.WEATHER_INFO.LOCATION, place.getCentroidString());
                db.insert(Data.WEATHER_INFO.TABLE, null, cv);
            }
            // The delete and the insert commit together. A failure between them leaves the old row
            // in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
