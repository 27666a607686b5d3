/*
 * Blocking network lookups. The weather comes from one of two providers and is parsed into a
 * WeatherInfo. A WOEID is turned into a Place, and a zone's current offset is fetched for a
 * latitude and longitude. The weather and place lookups swallow every failure and return null. The
 * offset lookup instead throws an unchecked exception, so its callers must catch it to keep their
 * old value.
 */
package com.mivavan.clockwiget.weather;

import android.content.Context;
import android.util.Xml;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.Place;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlPullParser;

/**
 * Talks to the weather, place and time-zone services. Each call blocks, so callers run it off the
 * UI thread.
 */
public class WeatherUtils {
    // temperatures in Celsius, as the WWO parser reads them
    private static final String YAHOO_WEATHER_URL = "http://weather.yahooapis.com/forecastrss?w=%s&u=c";
    /**
     * Three placeholders: the centroid's y, its x, and the key taken from string resources.
     */
    private static final String WWO_WEATHER_URL = "http://free.worldweatheronline.com/feed/weather.ashx?q=%s,%s&format=xml&num_of_days=1&key=%s";
    private static final String PLACE_URL = "http://where.yahooapis.com/v1/place/%s?appid=YOUR_APP_ID";
    private static final String TIME_ZONE_URL = "http://maps.googleapis.com/maps/api/timezone/xml?location=%s,%s&timestamp=%d&sensor=false";

    /**
     * "wwo" asks by the place's coordinates, any other provider asks Yahoo by its WOEID. The code is
     * refined for day or night. Returns null when the request or the parsing fails.
     */
    public static WeatherInfo getWeatherInfo(Context context, Place place, String provider) {
        try {
            WeatherInfo info;
            if ("wwo".equals(provider)) {
                // Locale.US keeps the coordinates written with a decimal point; a locale such as
                // German would write a comma and break the query.
                URL u = new URL(String.format(Locale.US, WWO_WEATHER_URL, place.getCentroid().y,
                        place.getCentroid().x, context.getString(R.string.wwo_key)));
                info = new WWOWeatherXmlParser().parse(u.openStream());
            } else {
                URL u = new URL(String.format(YAHOO_WEATHER_URL, place.getWOEID()));
                YahooWeatherHandler handler = new YahooWeatherHandler();
                SAXParserFactory.newInstance().newSAXParser().parse(u.openStream(), handler);
                // If the handler found nothing, info is null, and refine() below throws a
                // NullPointerException that the catch turns into a null result.
                info = handler.getInfo();
            }
            info.refine();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The place with this WOEID, or null when the lookup fails.
     */
    public static Place fromWOEIDToPlace(Context context, String woeid) {
        try {
            URL u = new URL(String.format(PLACE_URL, woeid));
            ArrayList<Place> places = new CityXmlParser().parse(u.openStream());
            // An empty result falls through to the null at the end, just as a failure does.
            if (!places.isEmpty()) {
                return places.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The offset in hours, daylight saving included, of the zone at this point now. A failed
     * lookup throws, so callers keep the offset they had.
     */
    public static float getTimeOffset(float latitude, float longitude) {
        try {
            // The timestamp is in seconds, which the time-zone service needs to decide whether
            // daylight saving applies at that moment.
            URL u = new URL(String.format(Locale.US, TIME_ZONE_URL, latitude, longitude,
                    System.currentTimeMillis() / 1000));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(u.openStream(), null);
            float seconds = 0;
            int found = 0;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && (parser.getName().equals("raw_offset") || parser.getName().equals("dst_offset"))) {
                    // Moves from the start tag to its text. An empty element leaves the text null,
                    // and parseFloat then throws a NullPointerException that is rethrown below.
                    parser.next();
                    // e.g. raw_offset 3600 and dst_offset 3600 add up to 7200 seconds, and the
                    // method returns 2.0 hours.
                    seconds += Float.parseFloat(parser.getText());
                    found++;
                }
            }
            // Exactly two values are required, so a missing tag or a repeated one throws.
            if (found != 2) {
                throw new IllegalStateException("no offset for " + latitude + "," + longitude);
            }
            return seconds / 3600f;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
