package com.ixlalor.stepscommon.friends;

import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.Comparator;

/**
 * This comparator allows to compare two records by name (ignoring case). If two records have the
 * same name, then the comparison is made between their emails (ignoring case).
 */
final class PhonebookFriendComparator implements Comparator<JsonRecord> {
  final InvitePhonebookFriendActivity activity;

  PhonebookFriendComparator(final InvitePhonebookFriendActivity a) {
    activity = a;
  }


  @Override
  public int compare(JsonRecord first, JsonRecord second) {
    // Sorts by name ignoring case, then by email ignoring case to break ties. A missing field
    // compares as "". For example, "anna" and "Anna" tie, so their emails decide the order.
    int c = first.getString("name", "").compareToIgnoreCase(
        second.getString("name", ""));
    if (c == 0) {
      c = first.getString("email", "").compareToIgnoreCase(
          second.getString("email", ""));
    }
    return c;
  }

}
