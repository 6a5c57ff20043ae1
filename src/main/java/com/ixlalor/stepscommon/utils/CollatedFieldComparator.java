package com.ixlalor.stepscommon.utils;

import java.text.Collator;
import java.util.Comparator;

/**
 * Class to compare two elements to determine the sort order of the elements. In
 * this case the elements will be compared based on a field.
 */
public final class CollatedFieldComparator implements Comparator<JsonRecord> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Field name over which to sort.
	 */
	public CollatedFieldComparator(final String name) {
		fieldName = name;
		// With descending set to 0, strings sort in the default locale's collation order.
		descending = 0;
	}

	/**
	 * Compares the property over which to sort for both elements to determine
	 * the required sort order.
	 */
	@Override
	public int compare(final JsonRecord item1Value,
			final JsonRecord item2Value) {
		// Uses the localized variants of the field, so the device locale decides both which key is
		// read and how the strings collate.
		final String item1String = item1Value.getLocalizedString(fieldName);
		final String item2String = item2Value.getLocalizedString(fieldName);
		final Collator c = Collator.getInstance();
		if (descending == 0) {
			return c.compare(item1String, item2String);
		} else {
			return c.compare(item2String, item1String);
		}
	}

	/**
	 * Sorting order.
	 */
	int descending;

	/**
	 * Field name over which to sort.
	 */
	String fieldName;
}
