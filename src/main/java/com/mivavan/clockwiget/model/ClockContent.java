/*
 * Plain holder of location, temperature and weather text plus an icon drawable, with public fields
 * and no behaviour.
 */
package com.mivavan.clockwiget.model;

import android.graphics.drawable.Drawable;

public class ClockContent {

    public String location;
    public String temp;
    public String highTemp;
    public String lowTemp;
    public String weatherInfo;
    public Drawable icon;

}
