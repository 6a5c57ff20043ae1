/*
 * Wires up three chart sections of one activity screen, and each follows the same sequence. It
 * finds the label and chart views, moves the chart to today and creates a page selector that
 * receives this controller. It then hooks a NavigatorListener to the section's segmented radio
 * group and calls the selector's update once. The controller keeps the activity, a StepsModel, a
 * CalorieCalculator and the views as package-private fields, so the selectors and listeners it is
 * passed to can reach them. Sections are built daily, weekly, then monthly, so each section's
 * update runs before the later sections' fields are assigned.
 */
package com.ixlalor.stepscommon.steps;

import android.app.Activity;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;
import com.ixlalor.stepscommon.utils.StepsModel;

/**
 * Sets up the daily, weekly and monthly navigable charts of the charts page.
 */
public final class ChartsPageController {

	Activity activity;
	StepsModel stepsModel;
	CalorieCalculator calorieCalculator;

	TextView dailyChartLabel, weeklyChartLabel, monthlyChartLabel;
	NaviDailyChartView dailyChart;
	NaviWeeklyChartView weeklyChart;
	NaviMonthlyChartView monthlyChart;
	SegmentedRadioGroup dailyNavigator, weeklyNavigator, monthlyNavigator;

	public final String pageName;

	public ChartsPageController(Activity activity) {
		super();
		pageName = "ChartsPage";
		this.activity = activity;

		// Each controller makes its own model and calculator from the activity, and both are
		// assigned before any selector is created.
		stepsModel = new StepsModel(this.activity);
		calorieCalculator = new CalorieCalculator(this.activity);

		// Load views
		dailyChartLabel = (TextView) activity.findViewById(R.id.dailyChartLabel);
		dailyChart = (NaviDailyChartView) activity.findViewById(R.id.dailyNaviChart);
		// The chart is moved to today before its selector exists, so the selector's first update
		// already sees that position.
		dailyChart.goToToday();
		DailyPageSelector dailyPageSelector = new DailyPageSelector(this);
		dailyNavigator = (SegmentedRadioGroup) activity.findViewById(R.id.dailyNavigator);
		// One listener per section ties together the radio group, the chart it drives and the
		// selector for that chart.
		dailyNavigator.setOnCheckedChangeListener(new NavigatorListener(this, dailyChart,
				dailyPageSelector, dailyNavigator));
		// When this runs, the weekly and monthly label, chart and navigator fields are still null,
		// since those sections are wired below.
		dailyPageSelector.update();

		weeklyChartLabel = (TextView) activity.findViewById(R.id.weeklyChartLabel);
		weeklyChart = (NaviWeeklyChartView) activity.findViewById(R.id.weeklyNaviChart);
		weeklyChart.goToToday();
		WeeklyPageSelector weeklyPageSelector = new WeeklyPageSelector(this);
		weeklyNavigator = (SegmentedRadioGroup) activity.findViewById(R.id.weeklyNavigator);
		weeklyNavigator.setOnCheckedChangeListener(new NavigatorListener(this, weeklyChart,
				weeklyPageSelector, weeklyNavigator));
		weeklyPageSelector.update();

		monthlyChartLabel = (TextView) activity.findViewById(R.id.monthlyChartLabel);
		monthlyChart = (NaviMonthlyChartView) activity.findViewById(R.id.monthlyNaviChart);
		monthlyChart.goToToday();
		MonthlyPageSelector monthlyPageSelector = new MonthlyPageSelector(this);
		monthlyNavigator = (SegmentedRadioGroup) activity.findViewById(R.id.monthlyNavigator);
		monthlyNavigator.setOnCheckedChangeListener(new NavigatorListener(this, monthlyChart,
				monthlyPageSelector, monthlyNavigator));
		monthlyPageSelector.update();
	}

}
