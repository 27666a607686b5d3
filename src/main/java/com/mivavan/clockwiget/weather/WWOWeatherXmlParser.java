/*
 * Pull-parses a weather XML feed into a single WeatherInfo. A weather element creates the object
 * and supplies the high and low from tempMaxC and tempMinC. temp_C and weatherCode found outside
 * weather elements are kept in locals and written onto the object at the end. If several weather
 * elements occur, the last one's object is returned.
 */
package com.mivavan.clockwiget.weather;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WWOWeatherXmlParser {
    public WeatherInfo parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // The stream is closed in the finally block whether or not parsing succeeds.
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private WeatherInfo readFeed(XmlPullParser parser) throws NumberFormatException,
            XmlPullParserException, IOException {
        WeatherInfo result = null;
        // If the feed has no weatherCode, the code stays 3200, which matches WeatherInfo's
        // default.
        int temp = 0, code = 3200;

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only temp_C and weatherCode met outside weather elements count, because
            // getWeatherInfo skips every child except tempMaxC and tempMinC; if one repeats, the
            // last value wins.
            if (name.equals("temp_C")) {
                parser.next();
                temp = Integer.parseInt(parser.getText());
            } else if (name.equals("weather")) {
                // Moves past the weather start tag, and getWeatherInfo then reads up to the
                // matching closing tag.
                parser.next();
                result = getWeatherInfo(parser);
            } else if (name.equals("weatherCode")) {
                parser.next();
                code = Integer.parseInt(parser.getText());
            }
        }
        result.setTemp(temp);
        result.setCode(code);

        return result;
    }

    private WeatherInfo getWeatherInfo(XmlPullParser parser) throws NumberFormatException,
            XmlPullParserException, IOException {

        WeatherInfo result = new WeatherInfo();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName().equals("weather")) {
                    // done for weather tag
                    break;
                }
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("tempMaxC")) {
                    parser.next();
                    // Integer.parseInt throws NumberFormatException on text that is not a whole
                    // number, such as a decimal, which ends the parse.
                    result.setHighTemp(Integer.parseInt(parser.getText()));
                } else if (name.equals("tempMinC")) {
                    parser.next();
                    result.setLowTemp(Integer.parseInt(parser.getText()));
                } else {
                    skip(parser);
                }
            }
        }
        return result;
    }

    /**
     * Called on a start tag, it tracks nesting depth and returns just after the matching end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
