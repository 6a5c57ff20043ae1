/*
 * Turns presses on a chart's segmented navigator into chart moves: each new check calls previous,
 * goToToday or next on the chart, then the selector refreshes the label and the button states.
 * pressed records the id already handled, so repeated reports are dropped. The posted clearCheck
 * reports -1, which resets pressed and lets the same button act again.
 */
package com.ixlalor.stepscommon.steps;

import android.widget.RadioGroup;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;

/**
 * Moves a chart to the previous period, today or the next period as its navigator's buttons are
 * pressed, then updates the chart's label and clears the check so a button can be pressed again.
 */
final class NavigatorListener implements RadioGroup.OnCheckedChangeListener {

	final ChartView chart;
	final PageSelector selector;
	final SegmentedRadioGroup navigator;
	/** Button of the press being handled, -1 once the check is cleared. */
	int pressed = -1;

	NavigatorListener(ChartsPageController controller, ChartView chart, PageSelector selector,
			SegmentedRadioGroup navigator) {
		this.chart = chart;
		this.selector = selector;
		this.navigator = navigator;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup reports one press more than once, and clearing the check reports it again.
		if (checkedId == pressed) {
			return;
		}
		pressed = checkedId;
		if (checkedId == R.id.previous) {
			chart.previous();
		} else if (checkedId == R.id.today) {
			chart.goToToday();
		} else if (checkedId == R.id.next) {
			chart.next();
		} else {
			// Any other id, such as the -1 from clearCheck, moves nothing and skips the update.
			return;
		}
		selector.update();
		// After the group has finished checking, so the same button can be pressed again.
		navigator.post(new Runnable() {
			@Override
			public void run() {
				navigator.clearCheck();
			}
		});
	}
}
