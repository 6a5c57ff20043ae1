/*
 * Draws stacked step bars with a kcal curve over them and, when options.pro is set, lets a touch
 * select a bar whose label is drawn above the chart. Callers hand in the walking, running and
 * curve arrays through the setters. onDraw reserves a label strip while a bar is selected and
 * passes the rest of the view to drawChart. onTouchEvent maps the touch x to a slot, stores it in
 * selected and invalidates, so the next onDraw both colours that bar and asks formatLabel for its
 * text. The one shared paint is put back to FILL after the curve's stroke.
 */
package com.ixlalor.stepscommon.steps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bar chart of walking steps with running steps stacked on top, one bar a slot, and a curve of
 * the slots' kcal. In the Pro build touching a bar shows its label ({@link #formatLabel(int)}).
 */
public class ChartViewBase extends View {

	/**
	 * Drawing options: pro enables the touch labels, percent is the share of the height the
	 * highest bar takes.
	 */
	public static final class Options {
		public boolean pro = true;
		/**
		 * By default this leaves 10 % headroom above the tallest bar and above the curve's peak.
		 */
		public int percent = 90;
	}

	Context context;
	public final Options options = new Options();

	/**
	 * The arrays are empty until set, so drawChart draws nothing and touches fall through to View.
	 */
	int[] walkSteps = new int[0];
	int[] runSteps = new int[0];
	float[] curveValues = new float[0];

	int walkColor = Color.rgb(51, 153, 204);
	/** Bar touched last, -1 for none. */
	int selected = -1;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChartViewBase(Context context) {
		this(context, null);
	}

	/**
	 * Each setter keeps the caller's array itself, without copying it or redrawing; the view uses
	 * it on its next draw.
	 */
	public void setWalkingSteps(int[] steps) {
		walkSteps = steps;
	}

	public void setRunningSteps(int[] steps) {
		runSteps = steps;
	}

	public void setCurveValues(float[] values) {
		curveValues = values;
	}

	/**
	 * @return the text shown for slot i
	 */
	public String formatLabel(int i) {
		// Returns empty text unless overridden; onDraw calls it with the selected slot.
		return "";
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed layout params win, so a view drawn off-screen gets the size it was given.
		ViewGroup.LayoutParams params = getLayoutParams();
		// Falls back to 320 x 160 dp, fitted to the parent's spec by resolveSize.
		int width = params != null && params.width > 0 ? params.width : resolveSize((int) dp(320), widthMeasureSpec);
		int height = params != null && params.height > 0 ? params.height : resolveSize((int) dp(160), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without pro or without bars the touch is left to View, so nothing gets selected.
		if (!options.pro || walkSteps.length == 0) {
			return super.onTouchEvent(event);
		}
		// Scales x to a slot and clamps it; for example, x 100 on a 480 px view with 24 slots
		// gives 100 * 24 / 480 = 5, and touches past either edge pick the first or last bar.
		selected = Math.max(0, Math.min(walkSteps.length - 1, (int) (event.getX() * walkSteps.length / getWidth())));
		invalidate();
		// Consuming every event, the down included, keeps move events coming, so dragging moves
		// the selection.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(dp(12));
		// A 16 dp strip at the top holds the label only while a bar is selected; otherwise the
		// bars use the full height.
		float labelHeight = selected >= 0 ? dp(16) : 0;
		drawChart(canvas, new RectF(0, labelHeight, getWidth(), getHeight()));
		if (selected >= 0) {
			paint.setColor(Color.DKGRAY);
			// Drawn after the chart, at baseline 12 dp, inside that strip.
			canvas.drawText(formatLabel(selected), dp(2), dp(12), paint);
		}
	}

	/**
	 * Draws the bars and the kcal curve into area.
	 */
	void drawChart(Canvas canvas, RectF area) {
		// Only slots present in both step arrays are drawn; curveValues may be shorter.
		int slots = Math.min(walkSteps.length, runSteps.length);
		if (slots == 0) {
			return;
		}
		// Starting at 1 keeps the scale finite when every slot has zero steps.
		int maxSteps = 1;
		float maxCurve = 0;
		for (int i = 0; i < slots; i++) {
			maxSteps = Math.max(maxSteps, walkSteps[i] + runSteps[i]);
			if (i < curveValues.length) {
				maxCurve = Math.max(maxCurve, curveValues[i]);
			}
		}
		// Pixels per step chosen so the tallest stack takes percent of the height; for example,
		// 160 px, 90 % and 1,000 steps give 0.144 px a step.
		float scale = area.height() * options.percent / 100 / maxSteps;
		float slot = area.width() / slots;
		// Running is drawn in the walk colour at half strength per channel, so (51, 153, 204)
		// becomes (25, 76, 102).
		int runColor = Color.rgb(Color.red(walkColor) / 2, Color.green(walkColor) / 2, Color.blue(walkColor) / 2);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < slots; i++) {
			// Each bar fills the middle 80 % of its slot, leaving 10 % on each side.
			float left = area.left + i * slot + slot * 0.1f;
			float right = left + slot * 0.8f;
			float walkTop = area.bottom - walkSteps[i] * scale;
			paint.setColor(i == selected ? Color.rgb(255, 136, 0) : walkColor);
			canvas.drawRect(left, walkTop, right, area.bottom, paint);
			paint.setColor(runColor);
			// The running bar sits directly on top of the walking bar.
			canvas.drawRect(left, walkTop - runSteps[i] * scale, right, walkTop, paint);
		}
		// The curve is skipped when all its values are zero or missing, which also keeps
		// curveScale from dividing by zero.
		if (maxCurve > 0) {
			Path curve = new Path();
			// The curve is scaled on its own, so its peak reaches the same height as the tallest
			// bar.
			float curveScale = area.height() * options.percent / 100 / maxCurve;
			for (int i = 0; i < Math.min(slots, curveValues.length); i++) {
				// Points sit at slot centres.
				float x = area.left + (i + 0.5f) * slot;
				float y = area.bottom - curveValues[i] * curveScale;
				if (i == 0) {
					curve.moveTo(x, y);
				} else {
					curve.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(2));
			paint.setColor(Color.rgb(230, 80, 40));
			canvas.drawPath(curve, paint);
			// Restores FILL so the label text that onDraw draws next is filled.
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
