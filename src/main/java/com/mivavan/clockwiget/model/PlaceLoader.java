/*
 * Runs a place-name search as an AsyncTask. The background step URL-encodes the query, opens an
 * XML result stream from a place service and walks it with a pull parser, building one Place per
 * place element and publishing it when the element closes. Published places arrive on the UI
 * thread in onProgressUpdate, which adds them to the CityAdapter one at a time. onPreExecute and
 * onPostExecute set the empty view's status text before and after the search, and mQuery, set in
 * the background step, carries the query into the final message.
 */
package com.mivavan.clockwiget.model;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.CityAdapter;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.weather.WeatherUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlaceLoader extends AsyncTask<String, Place, Void> {

	private CityAdapter mAdapter;
	private ActionBar mLoadingView;
	private TextView mEmptyView;
	private String mQuery;

	/**
	 * Only view[1] is stored, cast to TextView, so callers must pass at least two views with a
	 * TextView second.
	 */
	public PlaceLoader(CityAdapter adapter, View... view) {
		if (adapter != null) {
			this.mAdapter = adapter;
		}
		this.mEmptyView = (TextView) view[1];
	}

	@Override
	protected void onProgressUpdate(Place... values) {
		if (values == null || values.length == 0)
			return;
		// Each call adds one place and refreshes the list, so results appear while parsing
		// continues.
		mAdapter.addPlace(values[0]);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(String... params) {
		if (params == null || params.length == 0) {
			return null;
		}

		mQuery = params[0];

		try {

			String path = String
					.format("http://where.yahooapis.com/v1/places('*%s*');start=0;count=0?appid=YOUR_APP_ID",
							URLEncoder.encode(mQuery, "UTF-8"));
			// The text is URL-encoded; the spaces, which URLEncoder writes as +, become %20 in the path.
			URL u = new URL(path.replace("+", "%20"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(u.openStream(), null);
			// Moves to the root start tag, so the loop below sees only the root's contents.
			parser.nextTag();
			Place place = new Place();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// A fresh Place for each element means objects already published are not
					// changed by later parsing.
					if (name.equals("place")) {
						place = new Place();
					} else if (name.equals("woeid")) {
						parser.next();
						String woeid = parser.getText();
						place.setWOEID(woeid);
					} else if (name.equals("placeTypeName")) {
						// only places of type code 7 are kept
						String code = parser.getAttributeValue(null, "code");
						if (!"7".equals(code)) {
							// A null place makes the name, country, admin and centroid branches
							// ignore the rest of this element until the next place start tag; skip
							// consumes the remainder of the type element itself.
							place = null;
							skip(parser);
						}
					} else if (name.equals("name")) {
						if (place != null) {
							parser.next();
							place.setName(parser.getText());
						}
					} else if (name.equals("country")) {
						if (place != null) {
							parser.next();
							place.setCountry(parser.getText());
						}
					} else if (name.equals("admin1")) {
						if (place != null) {
							String type = parser.getAttributeValue(null, "type");
							// Admin levels without a type attribute are left unset, and their text
							// event then passes through the loop unused.
							if (!TextUtils.isEmpty(type)) {
								parser.next();
								place.setAdmin1(type, parser.getText());
							}
						}
					} else if (name.equals("admin2")) {
						if (place != null) {
							String type = parser.getAttributeValue(null, "type");
							if (!TextUtils.isEmpty(type)) {
								parser.next();
								place.setAdmin2(type, parser.getText());
							}
						}
					} else if (name.equals("admin3")) {
						if (place != null) {
							String type = parser.getAttributeValue(null, "type");
							if (!TextUtils.isEmpty(type)) {
								parser.next();
								place.setAdmin3(type, parser.getText());
							}
						}
					} else if (name.equals("centroid")) {
						if (place != null) {
							// The centroid is read first, and the offset is then derived from it,
							// with latitude passed before longitude.
							place.setCentroid(getCentroid(parser));
							place.setTimeOffset(WeatherUtils
									.getTimeOffset(place.getCentroid().y,
											place.getCentroid().x));
						}
					} else {
						// Unrecognised elements are consumed whole, children included, so their
						// nested tags never reach the branches above.
						skip(parser);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equals("place")) {
						if (place != null)
							publishProgress(place);
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs after every search whether or not places were found. It shows the no-result message
		// with the query when a connection is available, and the no-internet message otherwise.
		if (Util.isInternetAvailable(mAdapter.getContext())) {
			mEmptyView.setText(String.format(mAdapter.getContext()
					.getResources().getString(R.string.no_result_from_internet),
					mQuery));
		} else {
			mEmptyView.setText(R.string.no_internet);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		mEmptyView.setText(R.string.searching);
		super.onPreExecute();
	}

	/**
	 * Requires the parser to be on a start tag and stops on the matching end tag by counting
	 * depth. For example, from <a> in <a><b/></a>, depth goes 1, then 2 at <b>, 1 at </b> and 0 at
	 * </a>.
	 */
	private void skip(XmlPullParser parser)
			throws XmlPullParserException, IOException {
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

	/**
	 * Reads latitude into y and longitude into x until the closing centroid tag. Text that
	 * Float.parseFloat cannot parse throws NumberFormatException, which ends the whole search in
	 * doInBackground's catch.
	 */
	private PointF getCentroid(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		PointF point = new PointF();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equals("centroid")) {
				break;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("latitude")) {
				parser.next();
				point.y = Float.parseFloat(parser.getText());
			} else if (name.equals("longitude")) {
				parser.next();
				point.x = Float.parseFloat(parser.getText());
			}
		}
		return point;
	}
}
