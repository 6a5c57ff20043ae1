/*
 * Binds PageSelector to the controller's weekly chart, label and navigator, and names the period
 * as the short dates of the first and last day of the chart date's week, joined by a dash.
 */
package com.ixlalor.stepscommon.steps;

import android.widget.TextView;

import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Date;

/**
 * Label and navigator of the weekly chart.
 */
final class WeeklyPageSelector extends PageSelector {

	WeeklyPageSelector(ChartsPageController controller) {
		super(controller);
	}

	@Override
	ChartView chart() {
		return controller.weeklyChart;
	}

	@Override
	TextView label() {
		return controller.weeklyChartLabel;
	}

	@Override
	SegmentedRadioGroup navigator() {
		return controller.weeklyNavigator;
	}

	@Override
	String period(Date date) {
		return TimeUtils.formatShortDate(TimeUtils.getFirstDayOfWeek(date)) + " - "
				+ TimeUtils.formatShortDate(TimeUtils.getLastDayOfWeek(date));
	}
}
