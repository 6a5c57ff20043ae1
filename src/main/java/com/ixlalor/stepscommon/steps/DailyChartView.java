/*
 * Formats the popup legend for a 24-bar chart of one day, with one bar per hour, using the walk,
 * run and curve arrays held by ChartViewBase. The constructors build the hour formatter and legend
 * string once, and formatLabel reuses them for each bar.
 */
package com.ixlalor.stepscommon.steps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
* Chart view for daily chart
*/
public class DailyChartView extends ChartViewBase {
	public DailyChartView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setUp(context);
	}
	public DailyChartView(Context context) {
        super(context);
        setUp(context);
    }
    Calendar calendar;
    SimpleDateFormat dateFormat;
    String legend;
    
    @SuppressLint("SimpleDateFormat")
    private void setUp(Context context) {
        calendar = Calendar.getInstance();
        // Pinned to one fixed date so that only the hour that formatLabel sets changes.
        calendar.set(1965,Calendar.JULY,29);
        if (DateFormat.is24HourFormat(this.context)) {
            dateFormat = new SimpleDateFormat("H");
        } else {
            dateFormat = new SimpleDateFormat("ha");
        }
        legend = getResources().getString(R.string.dailyChartLegend);
        options.pro = DeviceUtils.isProPackage(context);
    }

	@Override
	public final String formatLabel(int i)
    {
	    // Returns an empty label when i is past the end of any of the three arrays.
	    if (walkSteps.length <= i ||
	            runSteps.length <= i ||
	            curveValues.length <= i)
	        return "";
        calendar.set(Calendar.HOUR_OF_DAY, i);
        Date date = calendar.getTime();
        // For i = 23 the lenient Calendar rolls hour 24 over to hour 0 of the next day, so the
        // range ends at 0 (or 12AM).
        calendar.set(Calendar.HOUR_OF_DAY, i + 1);
        Date dateAfter = calendar.getTime();
        return String.format(legend, dateFormat.format(date), dateFormat.format(dateAfter), walkSteps[i], runSteps[i], curveValues[i]);
    }
}
