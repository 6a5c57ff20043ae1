/*
 * Chooses the span StatsImageRenderer summarizes: the current day, one given day, or a week.
 */
package com.ixlalor.stepscommon.utils;

public enum ChartPeriod {
	TODAYS,
	DAILY,
	WEEKLY
}
