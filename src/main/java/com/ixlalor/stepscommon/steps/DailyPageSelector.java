/*
 * Binds PageSelector to the controller's daily chart, label and navigator, and names the period as
 * the chart date in the locale's long date format.
 */
package com.ixlalor.stepscommon.steps;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;

import java.util.Date;

/**
 * Label and navigator of the daily chart.
 */
final class DailyPageSelector extends PageSelector {

	DailyPageSelector(ChartsPageController controller) {
		super(controller);
	}

	@Override
	ChartView chart() {
		return controller.dailyChart;
	}

	@Override
	TextView label() {
		return controller.dailyChartLabel;
	}

	@Override
	SegmentedRadioGroup navigator() {
		return controller.dailyNavigator;
	}

	@Override
	String period(Date date) {
		return DateFormat.getLongDateFormat(controller.activity).format(date);
	}
}
