package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.weather.WeatherInfo;
import com.mivavan.clockwiget.weather.WeatherUtils;
import com.mivavan.stub.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Places, location and weather (issue 7), against the stand-in web services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesWeatherTest {

    @Before
    public void setUp() {
        WebServiceStub.start();
    }

    @Test
    public void weatherPlaceAndOffsetFromTheServices() {
        Place ny = WeatherUtils.fromWOEIDToPlace(RuntimeEnvironment.getApplication(), "2459115");
        assertEquals("New York, Manhattan, New York County, New York, United States", ny.toReadableString());
        assertEquals(40.7146f, ny.getCentroid().y, 0.0001f);

        WeatherInfo yahoo = WeatherUtils.getWeatherInfo(RuntimeEnvironment.getApplication(), ny, "yahoo");
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertEquals(minutes < 431 || minutes > 989 ? 31 : 32, yahoo.getCode());
        assertEquals(2, yahoo.getTemp());
        assertEquals(-3, yahoo.getLowTemp());
        assertEquals(5, yahoo.getHighTemp());

        Place nearLondon = new Place();
        nearLondon.setCentroid(-0.2f, 51.4f);
        WeatherInfo wwo = WeatherUtils.getWeatherInfo(RuntimeEnvironment.getApplication(), nearLondon, "wwo");
        assertEquals(296, wwo.getCode());
        assertEquals(7, wwo.getTemp());
        assertEquals(9, wwo.getHighTemp());

        Place unknown = new Place();
        unknown.setWOEID("1");
        assertNull(WeatherUtils.getWeatherInfo(RuntimeEnvironment.getApplication(), unknown, "yahoo"));
        assertNull(WeatherUtils.fromWOEIDToPlace(RuntimeEnvironment.getApplication(), "1"));

        assertEquals(5.5f, WeatherUtils.getTimeOffset(19f, 72.8f), 0.001f);
        assertEquals(TimeZone.getTimeZone("Australia/Adelaide").getOffset(System.currentTimeMillis()) / 3600000f,
                WeatherUtils.getTimeOffset(-34.9f, 138.6f), 0.001f);
    }
}
