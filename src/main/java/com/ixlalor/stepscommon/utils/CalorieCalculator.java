package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stride length and calories from the body values in the settings ("prefHeight" in cm,
 * "prefWeight" in kg).
 */
public final class CalorieCalculator {

	final double heightCm;
	final double weightKg;

	public CalorieCalculator(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		heightCm = readNumber(prefs, "prefHeight", 175);
		weightKg = readNumber(prefs, "prefWeight", 70);
	}

	private static double readNumber(SharedPreferences prefs, String key, double defaultValue) {
		try {
			double value = Double.parseDouble(prefs.getString(key, ""));
			return value > 0 ? value : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the walking stride in metres, 41.5 % of the height
	 */
	public double getStrideLength() {
		return heightCm * 0.415 / 100;
	}

	/**
	 * @return calories (not kcal) burnt by one walking step, 0.57 per kg of weight
	 */
	public double getCaloriesPerStep() {
		return weightKg * 0.57;
	}

	/**
	 * @return calories of the given steps; a running step burns 1.5 times a walking one
	 */
	public double getCaloriesForSteps(int walkSteps, int runSteps) {
		return getCaloriesPerStep() * (walkSteps + 1.5 * runSteps);
	}
}
