/*
 * A Preference with its own layout that adds a rank text and a trend image to the standard title
 * and summary. Each setter stores its value and calls notifyChanged, which asks for the row to be
 * bound again. onBindView then copies the stored values into the views.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;

/**
 * A preference that shows a ranking: title and summary, the rank in large text and a trend icon.
 */
public class RankPreference extends Preference {

	/** The rank text. */
	private String rank;

	/** The trend icon, or null for none. */
	private Bitmap trendIcon;

	public RankPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_rank);
	}

	/**
	 * Sets the rank text.
	 */
	public void setRank(String rank) {
		this.rank = rank;
		notifyChanged();
	}

	/**
	 * Sets the trend icon; null hides it.
	 */
	public void setIcon(Bitmap bitmap) {
		trendIcon = bitmap;
		notifyChanged();
	}

	/**
	 * The title and summary are bound by Preference; the rank and trend icon are bound here.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView rankView = (TextView) view.findViewById(R.id.rank);
		// Each extra view is set only when the layout has it, so a layout without a rank or trend
		// view still binds.
		if (rankView != null) {
			rankView.setText(rank);
		}
		ImageView trendView = (ImageView) view.findViewById(R.id.trend);
		if (trendView != null) {
			trendView.setImageBitmap(trendIcon);
			// INVISIBLE, rather than GONE, keeps the icon's space, so the row does not shift when
			// a trend icon appears or goes.
			trendView.setVisibility(trendIcon != null ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
