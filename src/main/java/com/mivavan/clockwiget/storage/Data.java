/*
 * Holds the string names of a database, its tables and their columns, plus a version number, as
 * constants grouped in nested interfaces, one interface per table. Nothing here runs; other code
 * reads these constants when it works with the tables. Every interface except DATABASE and
 * CONFIG_DATA ends in an ALL array that repeats its column constants in order. The five clock-info
 * interfaces reuse the same values for the widget id, clock id, size flag, package and activity
 * columns.
 */
package com.mivavan.clockwiget.storage;

/**
 * Serves only as a namespace: every member is a nested interface, and Java makes the fields of an
 * interface public, static and final.
 */
public class Data {
    /**
     * VERSION is the only int constant here. As a compile-time constant it is copied into each
     * class that reads it, so changing it means rebuilding those classes.
     */
    public interface DATABASE {
        public String NAME = "name";
        public int VERSION = 5;
    }

    /**
     * Declares a key column and a data column. Unlike the table interfaces below, it has no ALL
     * array.
     */
    public interface CONFIG_DATA {
        public String TABLE = "config_data";

        public String DATA_KEY = "key";
        public String DATA_DATA = "data";

        /**
         * The constants from here to SCREEN_HEIGHT are not grouped into any column array in this
         * interface.
         */
        public String TIME = "time";
        public String UPDATE_GMT_TIME = "update_gmt_time";   
        public String CURRENT_TIME_OFFSET = "current_time_offset";
        public String REQUEST_GMT = "request_gmt";
        
        public String INSTALL_DAY = "install_day";
        
        public String CURRENT_PLACE_WOEID = "cur_place";  
        public String UPDATE_LOCATION_TIME = "update_location_time";
        
        public String CURRENT_PLACE_LATITUDE = "place_latitude";
        public String CURRENT_PLACE_LONGITUDE = "place_longitude";
        
        public String CURRENT_PLACE_ADMIN = "place_admin";
        public String CURRENT_PLACE_SUB_ADMIN = "place_sub_admin";
        public String CURRENT_COUNTRY = "current_country";
        public String CURRENT_NAME = "current_name";
        
        public String BATTERY_LEVEL = "battery_level";
        public String DENSITY = "density";
        public String SCREEN_WIDTH = "screen_width";
        public String SCREEN_HEIGHT = "screen_height";
    }
    
    /**
     * Its WOEID value "woeid" is the same string as PLACE.WOEID and CUSTOM_TYPO_CLOCK_INFO.WOEID,
     * so one name labels that column in all three tables.
     */
    public interface WEATHER_INFO {
        public String TABLE = "WEATHER_INFO";

        public String WOEID = "woeid";

        public String WEATHER_CODE = "weather_code";
        public String TEMP = "temp";
        public String LOW = "low";
        public String HIGH = "high";
        public String SUNRISE = "sunrise";
        public String SUNSET = "sunset";
        public String TIME = "time";
        public String LOCATION = "location";

        /**
         * Lists all nine columns in declaration order. A caller that reads results by position
         * relies on this order, and a new column must be added here as well as above.
         */
        public String[] ALL = { WOEID, WEATHER_CODE, TEMP, LOW, HIGH, SUNRISE,
                SUNSET, TIME, LOCATION };
    }

    public interface PLACE {
        public String TABLE = "PLACE";

        public String WOEID = "woeid";
        public String NAME = "name";
        public String COUNTRY = "country";
        public String OFFSET = "offset";

        public String ADMIN1_NAME = "admin1_name";
        public String ADMIN1_TYPE = "admin1_type";
        public String ADMIN2_NAME = "admin2_name";
        public String ADMIN2_TYPE = "admin2_type";
        public String ADMIN3_NAME = "admin3_name";
        public String ADMIN3_TYPE = "admin3_type";

        public String LATITUDE = "latitude";
        public String LONGITUDE = "longitude";

        /**
         * Holds all twelve PLACE columns, with the admin name and type pairs kept in their
         * declaration order.
         */
        public String[] ALL = { WOEID, NAME, COUNTRY, OFFSET, ADMIN1_NAME, ADMIN1_TYPE,
        		ADMIN2_NAME, ADMIN2_TYPE, ADMIN3_NAME, ADMIN3_TYPE, LATITUDE, LONGITUDE };
    }
    
    /**
     * Stores two place ids per widget, WOEID_1 and WOEID_2, alongside the shared widget columns.
     */
    public interface CLOCK_INFO {
        public String TABLE = "CLOCK_INFO";
        public String APP_WIDGET_ID = "app_widget_id";
        public String CLOCK_ID = "clock_id";
        public String WOEID_1 = "woeid_1";
        public String WOEID_2 = "woeid_2";
        public String IS_SMALL = "is_small";
        public String PACKAGE_NAME = "package_name";
        /**
         * View the clock when click on this widget
         */
        public String ACTIVITY_NAME = "activity_name";
        
        public String[] ALL = { APP_WIDGET_ID, CLOCK_ID, WOEID_1, WOEID_2, IS_SMALL, PACKAGE_NAME, ACTIVITY_NAME };
    }
    
    /**
     * Identifies its place by TIMEZONE_ID rather than a woeid. It adds colour columns for the
     * face, the hands, and the day, date and month labels.
     */
    public interface CUSTOM_ANALOG_CLOCK_INFO {
        public String TABLE = "CUSTOM_ANALOG_CLOCK_INFO";
        public String APP_WIDGET_ID = "app_widget_id";
        public String CLOCK_ID = "clock_id";
        public String TIMEZONE_ID = "time_zone_id";
        public String BACKGROUND_COLOR = "background_color";
        public String NUMBER_COLOR = "number_color";
        public String HOUR_HAND_COLOR = "hour_hand_color";
        public String MINUTE_HAND_COLOR = "minute_hand_color";
        
        public String DAY_BG = "day_bg";
        public String DAY_TEXT = "day_text";
        public String DATE_BG = "date_bg";
        public String DATE_TEXT = "date_text";
        public String MONTH_BG = "month_bg";
        public String MONTH_TEXT = "month_text";
        
        public String IS_SMALL = "is_small";
        public String PACKAGE_NAME = "package_name";
        public String ACTIVITY_NAME = "activity_name";
        
        /**
         * Sixteen entries. The shared columns IS_SMALL, PACKAGE_NAME and ACTIVITY_NAME come last,
         * after the colour columns.
         */
        public String[] ALL = { APP_WIDGET_ID, CLOCK_ID, TIMEZONE_ID, BACKGROUND_COLOR, 
        		NUMBER_COLOR, HOUR_HAND_COLOR, MINUTE_HAND_COLOR, DAY_BG, DAY_TEXT, 
        		DATE_BG, DATE_TEXT, MONTH_BG, MONTH_TEXT, IS_SMALL, PACKAGE_NAME, 
        		ACTIVITY_NAME};
    }
    
    /**
     * Also keys on TIMEZONE_ID. Its time format, date format and date type columns have the same
     * values as those in DIGITAL_CLOCK_INFO.
     */
    public interface CUSTOM_SIMPLE_CLOCK_INFO {
        public String TABLE = "CUSTOM_SIMPLE_CLOCK_INFO";
        public String APP_WIDGET_ID = "app_widget_id";
        public String CLOCK_ID = "clock_id";
        public String TIMEZONE_ID = "time_zone_id";
        public String BACKGROUND_COLOR = "background_color";
        public String DATE_COLOR = "date_color";
        public String TIME_COLOR = "time_color";
        public String TZ_COLOR = "tz_color";
        public String TIME_FORMAT = "time_format";
        public String DATE_FORMAT = "date_format";
        public String DATE_TYPE = "date_type";
        
        public String IS_SMALL = "is_small";
        public String PACKAGE_NAME = "package_name";
        public String ACTIVITY_NAME = "activity_name";
        
        public String[] ALL = { APP_WIDGET_ID, CLOCK_ID, TIMEZONE_ID, BACKGROUND_COLOR, 
        		DATE_COLOR, TIME_COLOR, TZ_COLOR, TIME_FORMAT, DATE_FORMAT, DATE_TYPE,
        		IS_SMALL, PACKAGE_NAME, ACTIVITY_NAME};
    }
    
    /**
     * Uses a woeid column like WEATHER_INFO, with one colour column per displayed element.
     */
    public interface CUSTOM_TYPO_CLOCK_INFO {
        public String TABLE = "CUSTOM_TYPO_CLOCK_INFO";
        public String APP_WIDGET_ID = "app_widget_id";
        public String CLOCK_ID = "clock_id";
        public String WOEID = "woeid";
        public String BACKGROUND_COLOR = "background_color";
        public String TIME_COLOR = "time_color";
        public String DAY_COLOR = "day_color";
        public String DATE_COLOR = "date_color";
        public String BATTERY_COLOR = "battery_color";
        public String TEMP_COLOR = "temp_color";
        public String TIMEZONE_COLOR = "timezone_color";
        public String LOW_HIGH_COLOR = "low_high_color";
        public String ICON_COLOR = "icon_color";
        public String NOTE_COLOR = "note_color";
        public String MONTH_COLOR = "month_color";
        
        
        public String IS_SMALL = "is_small";
        public String PACKAGE_NAME = "package_name";
        public String ACTIVITY_NAME = "activity_name";
        
        public String[] ALL = { APP_WIDGET_ID, CLOCK_ID, WOEID, BACKGROUND_COLOR, 
        		TIME_COLOR, DAY_COLOR, DATE_COLOR, BATTERY_COLOR, TEMP_COLOR, 
        		TIMEZONE_COLOR, LOW_HIGH_COLOR, ICON_COLOR, NOTE_COLOR, MONTH_COLOR,
        		IS_SMALL, PACKAGE_NAME, ACTIVITY_NAME};
    }
    
    public interface DIGITAL_CLOCK_INFO {
        public String TABLE = "DIGITAL_CLOCK_INFO";
        public String APP_WIDGET_ID = "app_widget_id";
        public String CLOCK_ID = "clock_id";
        /**
         * This value is the upper-case string "WOEID", not "woeid" as in the other interfaces, so
         * a column-name match using equals treats the two as different.
         */
        public String WOEID = "WOEID";
        public String TIME_FORMAT = "time_format";
        public String DATE_FORMAT = "date_format";
        public String DATE_TYPE = "date_type";
        
        public String IS_SMALL = "is_small";
        public String PACKAGE_NAME = "package_name";
        public String ACTIVITY_NAME = "activity_name";
        
        public String[] ALL = { APP_WIDGET_ID, CLOCK_ID, WOEID, TIME_FORMAT, DATE_FORMAT,
        		DATE_TYPE, IS_SMALL, PACKAGE_NAME, ACTIVITY_NAME};
    }
}
