/*
 * Shows one day of step history as 24 hourly bars that can be paged day by day, with walking and
 * running steps read from StepsModel and a calorie curve from CalorieCalculator. The constructor
 * sets up fixed 24-slot arrays, the hour formatter and the earliest browsable hour. setDate fills
 * the arrays for the chosen day and requests a redraw, and previous, next and goToToday all go
 * through it. Day positions are hour counts, as returned by TimeUtils.getDayIndex and compared
 * against the install time in hours.
 */
package com.ixlalor.stepscommon.steps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NaviDailyChartView extends ChartView {

    public NaviDailyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppLog.traceToFile("NaviDailyChartView", "constructor");
		walkSteps = new int[24];
        runSteps = new int[24];
		curveValues = new float[24];
		date = new Date();
		stepRecords = new StepsModel(context);
		metricsCalculator = new CalorieCalculator(context);

		calendar = Calendar.getInstance();
        calendar.set(1965,Calendar.JULY,29);
        if (DateFormat.is24HourFormat(this.context)) {
            dateFormat = new SimpleDateFormat("H");
        } else {
            dateFormat = new SimpleDateFormat("ha");
        }
        legend = getResources().getString(R.string.dailyChartLegend);

		// initialize first install hour to now
		firstInstallHour = TimeUtils.getDayIndex(new Date());
        // get actual first install time
        try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        // Converts the install time from milliseconds to whole hours, so 3,600,000,000 ms
	        // gives hour 1000. If the lookup throws, the current day's index set above is kept.
	        firstInstallHour = (int)(info.firstInstallTime/1000/60/60);
        }
        catch (Throwable e) { }
		// first install hour is never earlier than 1 May 2013
		int earliestInstallHour = TimeUtils.getDayIndex(new GregorianCalendar(2013, Calendar.MAY, 1, 0, 0, 0).getTime());
        if (firstInstallHour < earliestInstallHour)
        	firstInstallHour = earliestInstallHour;
	}
    public NaviDailyChartView(Context context) {
         this(context, null);
    }
    
    Calendar calendar;
    SimpleDateFormat dateFormat;
    String legend;
    
    
	StepsModel stepRecords;
	CalorieCalculator metricsCalculator;
	
	int firstInstallHour;
	
	@Override
	public final boolean hasPrevious() {
		return (TimeUtils.getDayIndex(date) > firstInstallHour);
	}
	@Override
	public final boolean hasNext() {
		return (TimeUtils.getDayIndex(new Date()) > TimeUtils.getDayIndex(date));
	}
	@Override
	public final void previous() {
		if (hasPrevious())
			setDate(new Date((TimeUtils.getDayIndex(date) - 1) * 60L * 60L * 1000L));
	}
	@Override
	public final void next() {
		if (hasNext())
			setDate(new Date((TimeUtils.getDayIndex(date) + 25) * 60L * 60L * 1000L));
	}
	@Override
	public final void goToToday() {
		setDate(new Date());
	}
	@Override
	public final String formatLabel(int i)
    {
    	calendar.set(Calendar.HOUR_OF_DAY, i);
        Date date = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, i + 1);
        Date dateAfter = calendar.getTime();
        return String.format(legend, dateFormat.format(date), dateFormat.format(dateAfter), walkSteps[i], runSteps[i], curveValues[i]);
    }
	Date date;
	@Override
	public Date getDate() {
		return date;
	}
	@Override
	public void setDate(Date d) {
		date = d;
		total = 0;
		int firstHour = TimeUtils.getDayIndex(date);
		for (int i = 0; i < 24; i++) {
			int hour = firstHour + i;
			walkSteps[i] = stepRecords.getWalkStepsAtHour(hour);
            runSteps[i] = stepRecords.getRunStepsAtHour(hour);
			// Calories are divided by 1000 before plotting, and total adds both kinds of steps
			// over all 24 hours.
			curveValues[i] = (float)(metricsCalculator.getCaloriesForSteps(walkSteps[i], runSteps[i])) / 1000;
			total += walkSteps[i] + runSteps[i];
		}
        setToday(TimeUtils.getDayIndex(new Date()) == TimeUtils.getDayIndex(date));
		this.postInvalidate();
	}
}
