package com.ixlalor.stepscommon.utils;

import java.util.Comparator;
import java.util.Date;

/**
 * Class to compare two elements to determine the sort order of the elements. In
 * this case the elements will be compared based on a date stored in a field.
 */
public final class DateFieldComparator implements Comparator<JsonRecord> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Field name over which to sort.
	 */
	public DateFieldComparator(final String name) {
		fieldName = name;
		// With descending set to 1, compare orders later dates before earlier ones.
		descending = 1;
	}

	/**
	 * Compares the property over which to sort for both elements to determine
	 * the required sort order.
	 */
	@Override
	public int compare(final JsonRecord item1Value,
			final JsonRecord item2Value) {
		// Both records are expected to hold a parseable date under fieldName, because compareTo is
		// called on the results directly.
		final Date item1Date = TimeUtils.parseIsoDate(item1Value.getString(fieldName, ""));
		final Date item2Date = TimeUtils.parseIsoDate(item2Value.getString(fieldName, ""));
		if (descending == 1) {
			return item2Date.compareTo(item1Date);
		} else {
			return item1Date.compareTo(item2Date);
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
