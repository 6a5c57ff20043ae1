/*
 * Subclasses supply one chart, its label, its navigator and a period text. update reads the
 * chart's date, step total and bounds and writes them to the label and to the previous and next
 * buttons. NavigatorListener calls update after each move.
 */
package com.ixlalor.stepscommon.steps;

import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Keeps one chart's label (its period and steps) and its navigator's previous and next buttons
 * in step with the period the chart shows.
 */
abstract class PageSelector {

	final ChartsPageController controller;

	PageSelector(ChartsPageController controller) {
		this.controller = controller;
	}

	abstract ChartView chart();

	abstract TextView label();

	abstract SegmentedRadioGroup navigator();

	/**
	 * @return the shown period, such as a date or a month
	 */
	abstract String period(Date date);

	final void update() {
		ChartView chart = chart();
		// Fills chartLabelFormat with the period and with the total formatted using the locale's
		// grouping, for example 12,345.
		label().setText(controller.activity.getString(R.string.chartLabelFormat, period(chart.getDate()),
				NumberFormat.getInstance().format(chart.total)));
		navigator().findViewById(R.id.previous).setEnabled(chart.hasPrevious());
		navigator().findViewById(R.id.next).setEnabled(chart.hasNext());
	}
}
