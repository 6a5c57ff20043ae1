/*
 * Switches the History activity between its chart page and its table page according to the checked
 * segment; any other id is ignored.
 */
package com.ixlalor.stepscommon.steps;

import android.widget.RadioGroup;

import com.ixlalor.stepscommon.R;

/**
 * Shows the History page whose segment is checked: the charts or the daily table.
 */
final class PageSelectionListener implements RadioGroup.OnCheckedChangeListener {

	final HistoryActivity activity;

	PageSelectionListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.chartsButton) {
			activity.showChartPage();
		} else if (checkedId == R.id.tableButton) {
			activity.showTablePage();
		}
	}
}
