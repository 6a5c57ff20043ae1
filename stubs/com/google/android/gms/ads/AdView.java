package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view. It serves no ads: once loadAd is called it shows a
 * plain grey placeholder with the word "Ad", and pause/resume/destroy only record the state.
 */
public class AdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;
	private boolean paused;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(24);
		paint.setColor(Color.WHITE);
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		invalidate();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		loaded = false;
	}

	/**
	 * Measures 320 pixels wide when the width is unconstrained and 50 dp high unless the layout
	 * fixes or caps it, unlike the library's AdView, which takes its size from its ad size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(320, widthMeasureSpec),
				resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (loaded) {
			canvas.drawColor(paused ? Color.DKGRAY : Color.GRAY);
			canvas.drawText("Ad", 10, getHeight() / 2 + 8, paint);
		}
	}
}
