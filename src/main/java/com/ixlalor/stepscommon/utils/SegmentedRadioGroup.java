/*
 * A RadioGroup built from layout attributes that always lays out its buttons horizontally,
 * whatever orientation the attributes give.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as one segmented control.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
