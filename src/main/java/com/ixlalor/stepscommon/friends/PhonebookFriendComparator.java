package com.ixlalor.stepscommon.friends;

import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.Comparator;

/**
 * This comparator allows to compare two records by name (ignoring case). If two records have the
 * same name, then the comparison is made between their emails (ignoring case).
 */
final class PhonebookFriendComparator implements Comparator {
  final InvitePhonebookFriendActivity activity;

  private PhonebookFriendComparator(final InvitePhonebookFriendActivity a) {
    activity = a;
  }

  PhonebookFriendComparator(final InvitePhonebookFriendActivity a, byte dummy) {
    this(a);
  }


  @Override
  public int compare(Object object1, Object object2) {
    JsonRecord arg0 = (JsonRecord) object1;
    JsonRecord arg1 = (JsonRecord) object2;
    // Sorts by name ignoring case, then by email ignoring case to break ties. A missing field
    // compares as "". For example, "anna" and "Anna" tie, so their emails decide the order.
    int c = arg0.getString("name", "").compareToIgnoreCase(
        arg1.getString("name", ""));
    if (c == 0) {
      c = arg0.getString("email", "").compareToIgnoreCase(
          arg1.getString("email", ""));
    }
    return c;
  }

}
