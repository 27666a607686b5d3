/*
 * Reads an XML place-search response into a list of Place objects with a pull parser. Each place
 * element starts a fresh Place, which gathers its woeid, name, country, admin levels and centroid
 * and is added to the result at the closing place tag. A placeTypeName whose code attribute is not
 * "7" sets the current place to null, so its later fields are ignored and it is never added. Any
 * other element is skipped along with its whole subtree.
 */
package com.mivavan.clockwiget.weather;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import com.mivavan.clockwiget.model.Place;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityXmlParser {

    /**
     * The finally block closes the stream even when parsing throws. nextTag puts the parser on the
     * root element before readFeed advances past it.
     */
    public ArrayList<Place> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private ArrayList<Place> readFeed(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        ArrayList<Place> result = new ArrayList<Place>();
        // This first Place is replaced when the first place start tag is read.
        Place curPlace = new Place();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Non-start events matter only for spotting the end of a place; text and all other end
            // tags are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("place".equals(name)) {
                        // A null curPlace marks a place rejected by placeTypeName, so it is
                        // dropped.
                        if (curPlace != null) {
                            result.add(curPlace);
                        }
                    }
                }
                continue;
            }
            String name = parser.getName();
            if (name.equals("place")) {
                curPlace = new Place();
            } else if (name.equals("woeid")) {
                // Steps onto the element's text and reads it; the end tag that follows comes back
                // to the outer loop as a non-start event.
                parser.next();
                curPlace.setWOEID(parser.getText());
            } else if (name.equals("placeTypeName")) {
                String code = parser.getAttributeValue(null, "code");
                // Only code "7" keeps the place; any other value, or a missing attribute, clears
                // curPlace and skips the rest of this element.
                if (!"7".equals(code)) {
                    curPlace = null;
                    skip(parser);
                }
            } else if (name.equals("name")) {
                if (curPlace != null) {
                    parser.next();
                    curPlace.setName(parser.getText());
                }
            } else if (name.equals("country")) {
                if (curPlace != null) {
                    parser.next();
                    curPlace.setCountry(parser.getText());
                }
            } else if (name.equals("admin1")) {
                if (curPlace != null) {
                    String type = parser.getAttributeValue(null, "type");
                    // An admin element without a type attribute is ignored: the parser stays on
                    // its start tag and the loop then passes over its text.
                    if (!TextUtils.isEmpty(type)) {
                        parser.next();
                        String value = parser.getText();
                        curPlace.setAdmin1(type, value);
                    }

                }
            } else if (name.equals("admin2")) {
                if (curPlace != null) {
                    String type = parser.getAttributeValue(null, "type");
                    if (!TextUtils.isEmpty(type)) {
                        parser.next();
                        String value = parser.getText();
                        curPlace.setAdmin2(type, value);
                    }
                }

            } else if (name.equals("admin3")) {
                if (curPlace != null) {
                    String type = parser.getAttributeValue(null, "type");
                    if (!TextUtils.isEmpty(type)) {
                        parser.next();
                        String value = parser.getText();
                        curPlace.setAdmin3(type, value);
                    }
                }
            } else if (name.equals("centroid")) {
                if (curPlace != null) {
                    // getCentroid reads everything up to the closing centroid tag, so the loop
                    // continues after it.
                    curPlace.setCentroid(getCentroid(parser));
                }
            } else {
                // An unrecognised element is skipped whole, along with any place elements nested
                // inside it.
                skip(parser);
            }
        }
        return result;
    }

    /**
     * Reads latitude into y and longitude into x until the closing centroid tag; a missing value
     * stays 0, and non-numeric text throws NumberFormatException.
     */
    private PointF getCentroid(XmlPullParser parser) throws XmlPullParserException, IOException {
        PointF point = new PointF();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName().equals("centroid")) {
                    // done for centroid tag
                    break;
                }
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("latitude")) {
                    parser.next();
                    point.y = Float.parseFloat(parser.getText());
                } else if (name.equals("longitude")) {
                    parser.next();
                    point.x = Float.parseFloat(parser.getText());
                } else {
                    skip(parser);
                }
            }
        }
        return point;
    }

    /**
     * Must start on a start tag. It counts the nesting depth and returns after the matching end
     * tag, so <a><b/></a> goes through depths 1, 2, 1 and 0.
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
