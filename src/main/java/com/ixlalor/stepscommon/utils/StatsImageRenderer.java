/*
 * Renders a step summary for a chosen ChartPeriod into a fixed-size bitmap and a matching caption,
 * all inside the constructor. The period decides three things: how steps are totalled from the
 * hourly walk and run counts, which format string builds the caption with calories and distance,
 * and which chart view is drawn. The caption becomes the chart's title, and a footer is set below
 * it. The view is then measured, laid out and drawn onto an ARGB_8888 canvas off-screen. Callers
 * read the public bitmap and text fields once construction returns.
 */
package com.ixlalor.stepscommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.steps.ChartView;
import com.ixlalor.stepscommon.steps.NaviDailyChartView;
import com.ixlalor.stepscommon.steps.NaviWeeklyChartView;

import java.text.NumberFormat;
import java.util.Date;

public final class StatsImageRenderer {

	/**
	 * Result image; it is set only at the end of the constructor.
	 */
	public Bitmap bitmap;

	/**
	 * Caption built from the period's format string; it is also drawn as the chart title.
	 */
	public String text;

    /**
     * Supplies the stride length and calories per step used in the caption.
     */
    CalorieCalculator metrics;

    public Context context;

    StepsModel model;

	public StatsImageRenderer(Context context, ChartPeriod period, Date date) {
        this.context = context;
        metrics = new CalorieCalculator(context);
        model = new StepsModel(context);

        ChartView view = null;
		switch (period) {
			case TODAYS: {
				// Today's count comes from StartActivity's shared static model, not from the model
				// built above.
				final long todaySteps = StartActivity.statsModel.getTodaySteps();
                final String format = context.getString(R.string.publishTodayTextFormat);
                final String caloriesText = formatCalories(todaySteps);
                final String distanceText = formatDistance(todaySteps);
                // Arguments follow the resource string's order: steps, calories, distance.
                text = String.format(format, todaySteps, caloriesText, distanceText);
				view = new NaviDailyChartView(context);
				view.setColor(this.context.getResources().getColor(R.color.quantis_blue));
                view.setDate(new Date());
			}
			break;
			case DAILY: {
				long daySteps = 0;
				final int dayIndex = TimeUtils.getDayIndex(date);
				// getDayIndex yields the hour index where the day starts, so hours H to H+23 cover
				// the day; each hour adds walking plus running steps.
				for (int hourIndex = 0; hourIndex < 24; ++hourIndex) {
					final int globalHourIndex = dayIndex + hourIndex;
					daySteps += model
							.getWalkStepsAtHour(globalHourIndex)
							+ model
									.getRunStepsAtHour(globalHourIndex);
				}
                final String distanceText = formatDistance(daySteps);
                final String caloriesText = formatCalories(daySteps);
                final String shortDate = TimeUtils.formatShortDate(date);
                final String format = context.getString(R.string.publishDailyTextFormat);
                // The order here is short date, steps, calories, distance.
                text = String.format(format, shortDate, daySteps, caloriesText,
                            distanceText);
				view = new NaviDailyChartView(context);
				view.setColor(this.context.getResources().getColor(R.color.quantis_blue));
                view.setDate(date);
			}
			break;
			case WEEKLY: {
				long weekSteps = 0;
				int weekIndex = TimeUtils.getWeekIndex(date);
				for (int dayIndex = 0; dayIndex < 7; ++dayIndex) {
					// weekIndex is the hour index of the week's start and advances by 24 each
					// pass. With a start W, the third pass sums the range W+48 to W+71.
					weekSteps += model.getHourlyWalkSteps(
							weekIndex, weekIndex + 23)
							+ model
									.getHourlyRunSteps(
									weekIndex,
											weekIndex + 23);
					weekIndex += 24;
				}
                final String distanceText = formatDistance(weekSteps);
                final String caloriesText = formatCalories(weekSteps);
				final Date startDate = TimeUtils.getFirstDayOfWeek(date);
				final Date endDate = TimeUtils.getLastDayOfWeek(date);
				final String startText = TimeUtils.formatShortDate(startDate);
				final String endText = TimeUtils.formatShortDate(endDate);
				final String format = context
						.getString(R.string.publishWeeklyTextFormat);
				// The order here is start date, end date, steps, calories, distance.
				text = String.format(format, startText, endText, weekSteps,
						caloriesText, distanceText);
				// Unlike the daily charts, the weekly chart gets no color set here.
				view = new NaviWeeklyChartView(context);
                view.setDate(date);
			}
			break;
			default:
				break;
		}

		// Fixed size of 900 by 450 pixels: measured to it when the view was never laid out, used
		// as the bitmap size when it is already measured.
		view.setLayoutParams(new ViewGroup.LayoutParams(900, 450));

        // The value 28 stays only for a period that the switch below does not list.
        int headerFontSize = 28;
        int footerFontSize = 28;
        switch (period) {
            case TODAYS:
                headerFontSize = 30;
                footerFontSize = 28;
                break;
            case DAILY:
                headerFontSize = 28;
                footerFontSize = 28;
                break;
            case WEEKLY:
                headerFontSize = 26;
                footerFontSize = 26;
                break;
            default:
                break;
        }

        // Sizes are raw pixels (COMPLEX_UNIT_PX), so text scales with the fixed bitmap rather than
        // with screen density.
        view.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
        view.titleView.setText(text);
        view.titleView.setVisibility(View.VISIBLE);
        view.titleView.setTextColor(Color.GRAY);
        view.titleView.setShadowLayer(0.6f, 1, 1, Color.WHITE);

        view.setDate(date);
        view.footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerFontSize);
        view.footerView.setText("By Steps Mania: http://pedometer.example/steps");
        view.footerView.setTextColor(Color.GRAY);
        view.footerView.setShadowLayer(0.6f, 1, 1, Color.WHITE);

        view.chartConfig.percent = 95;

        Bitmap bitmap;
        Canvas canvas;

        // A view that was never laid out is measured first so that it can be drawn off-screen
        if (view.getMeasuredHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // A view that is already measured keeps its current bounds.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }

        // The local bitmap shadows the field until this assignment.
        this.bitmap = bitmap;
    }
	
	/**
	 * Format the distance covered by the given number of steps.
	 * @param steps	number of steps taken over a distance
	 * @return		formatted distance as String
	 */
    private String formatDistance(long steps) {
        // Worked example: a stride of 0.726 m over 10,000 steps gives 0.726 × 10000 / 1000.0 =
        // 7.26 km.
        return NumberFormatter.formatDistance(metrics.getStrideLength() * steps / 1000.0, context);
    }
	
    @SuppressLint("DefaultLocale")
	private String formatCalories(long steps) {
    	// The per-step value is cut to a whole number before multiplying. For example, 50 per step
    	// over 10,000 steps gives 50 × 10000 / 1000 = 500 kcal.
    	long calories = ((long) metrics.getCaloriesPerStep()) * steps / 1000;
    	return NumberFormat.getInstance().format(calories) + " " + context.getString(R.string.kcal);
    }

}
