/*
 * A Preference on the preference_icon layout. setIcon stores a bitmap and calls notifyChanged, so
 * the list rebinds the row and onBindView shows or hides the icon.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.ixlalor.stepscommon.R;

/**
 * A preference that shows an award's icon next to its title and summary.
 */
public class AwardPreference extends Preference {

	/** The award icon, or null for none. */
	private Bitmap icon;

	public AwardPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_icon);
	}

	/**
	 * Sets the award icon; null hides it.
	 */
	public void setIcon(Bitmap bitmap) {
		icon = bitmap;
		notifyChanged();
	}

	/**
	 * The title and summary are bound by Preference; the icon is bound here.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		// A layout without the icon view is skipped.
		if (iconView != null) {
			iconView.setImageBitmap(icon);
			// GONE, not INVISIBLE, so no space is kept for a missing icon.
			iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
		}
	}
}
