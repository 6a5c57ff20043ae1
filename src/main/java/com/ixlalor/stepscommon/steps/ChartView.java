/*
 * Adds the layout around the bars to ChartViewBase. onDraw measures the title and footer, reserves
 * their heights plus a legend band when a slot is selected and a row for labels, then draws the
 * chart in the space left. Subclasses supply navigation between periods and the slot labels, and
 * they set today, firstLabel and lastLabel before the next draw.
 */
package com.ixlalor.stepscommon.steps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A chart of one period (day, week or month) that can move to the previous and next period. It
 * draws its title above (hidden until made visible) and its footer below the bars, the first
 * and last slot's labels under the bars, and marks the current hour on today's chart.
 */
public abstract class ChartView extends ChartViewBase {

	/** Steps of the shown period. */
	int total;

	public final TextView titleView;
	public final TextView footerView;
	/**
	 * The same object as the base's options under another name, so changes made through it reach
	 * the drawing.
	 */
	public final Options chartConfig = options;

	boolean today;
	String firstLabel = "";
	String lastLabel = "";

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		footerView = new TextView(context);
		titleView.setVisibility(View.GONE);
	}

	public abstract boolean hasPrevious();

	public abstract boolean hasNext();

	public abstract void previous();

	public abstract void next();

	public abstract void goToToday();

	public abstract Date getDate();

	public abstract void setDate(Date date);

	@Override
	public abstract String formatLabel(int i);

	public void setColor(int color) {
		// Only the walking colour changes; invalidate redraws the chart with it.
		walkColor = color;
		invalidate();
	}

	void setToday(boolean today) {
		this.today = today;
	}

	void setFirstLabel(String label) {
		firstLabel = label;
	}

	void setLastLabel(String label) {
		lastLabel = label;
	}

	/**
	 * Lays text out across the width; returns its height, 0 when it is hidden or empty.
	 */
	private int layoutText(TextView text) {
		// Hidden or empty text reserves no height, so the bars grow into its space.
		if (text.getVisibility() != View.VISIBLE || text.length() == 0) {
			return 0;
		}
		text.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		text.layout(0, 0, getWidth(), text.getMeasuredHeight());
		return text.getMeasuredHeight();
	}

	private void drawText(Canvas canvas, TextView text, int top) {
		canvas.save();
		canvas.translate(0, top);
		text.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(dp(12));
		int top = layoutText(titleView);
		int footer = layoutText(footerView);
		if (top > 0) {
			drawText(canvas, titleView, 0);
		}
		if (footer > 0) {
			drawText(canvas, footerView, getHeight() - footer);
		}
		float labels = dp(16);
		float legend = selected >= 0 ? dp(16) : 0;
		// Example: a view 300 px high with a 40 px title, a 30 px footer, dp(16) of 32 px and no
		// selection draws its bars from 40 to 238.
		RectF area = new RectF(0, top + legend, getWidth(), getHeight() - footer - labels);
		// The highlight needs exactly 24 slots, so only an hourly day chart is marked; at hour 14
		// with 240 px of width, the mark spans 140 to 150 px.
		if (today && walkSteps.length == 24) {
			// The current hour's slot gets a light background.
			float slot = area.width() / 24;
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			paint.setColor(Color.argb(60, 255, 200, 0));
			canvas.drawRect(area.left + hour * slot, area.top, area.left + (hour + 1) * slot, area.bottom, paint);
		}
		drawChart(canvas, area);
		paint.setColor(Color.DKGRAY);
		float baseline = area.bottom + dp(13);
		canvas.drawText(firstLabel, area.left + dp(2), baseline, paint);
		canvas.drawText(lastLabel, area.right - paint.measureText(lastLabel) - dp(2), baseline, paint);
		if (selected >= 0) {
			// Drawn in the legend band reserved above the bars.
			canvas.drawText(formatLabel(selected), dp(2), top + dp(12), paint);
		}
	}
}
