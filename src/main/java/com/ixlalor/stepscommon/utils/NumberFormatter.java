/*
 * Static number formatting for display. formatDistance uses the default locale's number format, so
 * the decimal and grouping marks follow the locale, and appends the localized kilometre unit.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;

import com.ixlalor.stepscommon.R;

import java.text.NumberFormat;

/**
 * Formats numbers for display.
 */
public final class NumberFormatter {

	private NumberFormatter() {
	}

	/**
	 * @param km distance in kilometres
	 * @return the distance with two decimals and its unit, such as "7.26 km"
	 */
	public static String formatDistance(double km, Context context) {
		NumberFormat format = NumberFormat.getInstance();
		// Setting both the minimum and the maximum to two gives exactly two decimals: 7 prints as
		// "7.00" and 7.256 rounds to "7.26".
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(km) + " " + context.getString(R.string.km);
	}
}
