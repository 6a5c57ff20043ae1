/*
 * A Preference on the preference_button layout. setText and setClickListener store their value and
 * call notifyChanged, and onBindView copies both onto the button each time the row is bound.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.ixlalor.stepscommon.R;

/**
 * A preference that shows a single button. A click on the button calls the click listener.
 */
public class ButtonPreference extends Preference {

	/** The button label. */
	private String text;

	/** Called when the button is clicked, or null. */
	private View.OnClickListener clickListener;

	public ButtonPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_button);
	}

	/**
	 * Sets the button label.
	 */
	public void setText(String text) {
		this.text = text;
		notifyChanged();
	}

	/**
	 * Sets the listener that a click on the button calls.
	 */
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Button button = (Button) view.findViewById(R.id.button);
		// A layout without the button is skipped.
		if (button != null) {
			button.setText(text);
			// A null listener leaves the button with no click handler.
			button.setOnClickListener(clickListener);
		}
	}
}
