/*
 * A Preference on the preference_icon layout with an extra message line and an icon. Each setter
 * stores its value and calls notifyChanged so the row is rebound, and onBindView then shows or
 * hides the message and the icon to match.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;

/**
 * A preference that shows an icon, a title, an optional message and a summary.
 */
public class IconPreference extends Preference {

	/** The message shown below the title, or null for none. */
	private String message;

	/** The icon, or null for none. */
	private Bitmap iconBitmap;

	public IconPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_icon);
	}

	/**
	 * Sets the message shown between title and summary; null or empty hides it.
	 */
	public void setMessage(String message) {
		this.message = message;
		notifyChanged();
	}

	/**
	 * Sets the icon; null hides it.
	 */
	public void setIconBitmap(Bitmap bitmap) {
		iconBitmap = bitmap;
		notifyChanged();
	}

	/**
	 * The title and summary are bound by Preference; the message and icon are bound here.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		// Views missing from the layout are skipped.
		if (messageView != null) {
			if (TextUtils.isEmpty(message)) {
				// Clears the text as well, so a recycled row keeps no old message.
				messageView.setText(null);
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		if (iconView != null) {
			iconView.setImageBitmap(iconBitmap);
			// GONE frees the icon's space when there is no bitmap.
			iconView.setVisibility(iconBitmap != null ? View.VISIBLE : View.GONE);
		}
	}
}
