/*
 * SAX handler that builds a WeatherInfo from a weather feed, matching elements by their qName with
 * the yweather prefix. The condition element gives the description, code and current temperature.
 * The first forecast element gives the low and high. The astronomy element gives sunrise and
 * sunset, turned from "h:mm am" or "h:mm pm" into minutes after midnight. Call getInfo once
 * parsing is done.
 */
package com.mivavan.clockwiget.weather;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YahooWeatherHandler extends DefaultHandler {
    private WeatherInfo mInfo = new WeatherInfo();

    /**
     * Set once the first forecast element is read, so later forecast elements are ignored.
     */
    boolean parsedForecast = false;

    public YahooWeatherHandler() {
        super();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equals("yweather:condition")) {
            String text = attributes.getValue("text");
            // Values are trimmed before parsing; a missing or non-numeric attribute throws and
            // stops the parse.
            int code = Integer.parseInt(attributes.getValue("code").trim());
            int temp = Integer.parseInt(attributes.getValue("temp").trim());
            mInfo.setText(text);
            mInfo.setCode(code);
            mInfo.setTemp(temp);
        } else if (qName.equals("yweather:forecast")) {
            if (!parsedForecast) {
                int low = Integer.parseInt(attributes.getValue("low").trim());
                int high = Integer.parseInt(attributes.getValue("high").trim());
                mInfo.setLowTemp(low);
                mInfo.setHighTemp(high);
                parsedForecast = true;
            }
        } else if (qName.equals("yweather:astronomy")) {
            // Lower-casing lets "PM" match the "pm" search.
            String sunrise = attributes.getValue("sunrise").toLowerCase();
            if (!TextUtils.isEmpty(sunrise)) {
                //11:46 am
                int index = sunrise.indexOf(":");
                // The hour is the text before the colon, and a pm time adds 12, so "7:30 pm"
                // becomes 19 * 60 + 30 = 1170.
                int hour = Integer.parseInt(sunrise.substring(0, index).trim());
                if (sunrise.contains("pm")) {
                    hour += 12;
                    int min = Integer.parseInt(sunrise.substring(index + 1, sunrise.indexOf("pm")).trim());
                    mInfo.setSunrise(hour * 60 + min);
                } else {
                    // The minutes lie between the colon and "am"; if the text has neither "am" nor
                    // "pm", indexOf returns -1 and substring throws.
                    int min = Integer.parseInt(sunrise.substring(index + 1, sunrise.indexOf("am")).trim());
                    mInfo.setSunrise(hour * 60 + min);
                }
            }
            // Lower-cased like the sunrise.
            String sunset = attributes.getValue("sunset").toLowerCase();
            if (!TextUtils.isEmpty(sunset)) {
                //11:46 am
                int index = sunset.indexOf(":");
                int hour = Integer.parseInt(sunset.substring(0, index).trim());
                if (sunset.contains("pm")) {
                    hour += 12;
                    int min = Integer.parseInt(sunset.substring(index + 1, sunset.indexOf("pm")).trim());
                    mInfo.setSunset(hour * 60 + min);
                } else {
                    int min = Integer.parseInt(sunset.substring(index + 1, sunset.indexOf("am")).trim());
                    mInfo.setSunset(hour * 60 + min);
                }
            }
        }
    }

    /**
     * Returns the same instance the handler fills in, so read it only after parsing completes.
     */
    public WeatherInfo getInfo() {
        return mInfo;
    }
}
