/*
 * Reads height and weight as text from the default shared preferences on every call, and derives
 * stride and calories from them.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stride length and calories from the body values in the settings ("prefHeight" in cm,
 * "prefWeight" in kg).
 */
public final class CalorieCalculator {

	final SharedPreferences prefs;

	public CalorieCalculator(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private double readNumber(String key, double defaultValue) {
		try {
			double value = Double.parseDouble(prefs.getString(key, ""));
			// Empty, unparsable, zero or negative values use the default.
			return value > 0 ? value : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the walking stride in metres, 41.5 % of the height
	 */
	public double getStrideLength() {
		// The default 175 cm gives a stride of about 0.726 m.
		return readNumber("prefHeight", 175) * 0.415 / 100;
	}

	/**
	 * @return calories (not kcal) burnt by one walking step, 0.57 per kg of weight
	 */
	public double getCaloriesPerStep() {
		return readNumber("prefWeight", 70) * 0.57;
	}

	/**
	 * @return calories of the given steps; a running step burns 1.5 times a walking one
	 */
	public double getCaloriesForSteps(int walkSteps, int runSteps) {
		// At 70 kg a walking step burns 39.9; 1,000 walking and 200 running steps give 39.9 *
		// 1,300 = 51,870 calories, about 52 kcal.
		return getCaloriesPerStep() * (walkSteps + 1.5 * runSteps);
	}
}
