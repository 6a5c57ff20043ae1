/*
 * Binds PageSelector to the controller's monthly chart, label and navigator, and names the period
 * by the full month name and four-digit year of the chart date.
 */
package com.ixlalor.stepscommon.steps;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;

import java.util.Date;

/**
 * Label and navigator of the monthly chart.
 */
final class MonthlyPageSelector extends PageSelector {

	MonthlyPageSelector(ChartsPageController controller) {
		super(controller);
	}

	@Override
	ChartView chart() {
		return controller.monthlyChart;
	}

	@Override
	TextView label() {
		return controller.monthlyChartLabel;
	}

	@Override
	SegmentedRadioGroup navigator() {
		return controller.monthlyNavigator;
	}

	@Override
	String period(Date date) {
		return DateFormat.format("MMMM yyyy", date).toString();
	}
}
