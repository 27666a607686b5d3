/*
 * Adds no members; all update and deletion handling comes from ClockWidgetBaseProvider.
 */
package com.mivavan.clockwiget.widgetprovider;

public class ClockWidget2_2Provider extends ClockWidgetBaseProvider {
}
