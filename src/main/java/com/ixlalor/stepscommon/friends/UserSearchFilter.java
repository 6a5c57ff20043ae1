/*
 * Runs user searches for UserSearchAdapter. performFiltering calls searchUsers off the UI thread,
 * and publishResults copies the returned list into the adapter on the UI thread.
 */
package com.ixlalor.stepscommon.friends;

import android.widget.Filter;

import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.ArrayList;
import java.util.List;

final class UserSearchFilter extends Filter {
  final UserSearchAdapter adapter;

  UserSearchFilter(final UserSearchAdapter a) {
    super();
    adapter = a;
  }

  /**
   * Converts a selected user into its nick.
   */
  @Override
  public CharSequence convertResultToString(final Object resultValue) {
    // This nick becomes the search text after a pick. InviteFriendTextWatcher compares that text
    // with the selected user's nick to enable inviting.
    return UserSearchAdapter.getNick((JsonRecord) resultValue);
  }

  @Override
  protected FilterResults performFiltering(final CharSequence constraint) {
    AppLog.traceToFile("InviteFriendActivity", "Filter.performFiltering: " + constraint);

    List<JsonRecord> users;

    // A null constraint gives an empty result without any network call.
    if (constraint != null) {
      users = adapter.searchUsers(constraint.toString());

    } else {
      users = new ArrayList<JsonRecord>();
    }

    FilterResults results = new FilterResults();
    results.values = users;
    results.count = users.size();

    return results;
  }

  @Override
  protected void publishResults(final CharSequence constraint, final FilterResults results) {

    List<JsonRecord> users = (List<JsonRecord>) results.values;
    adapter.clear();

    for (JsonRecord user : users) {
      adapter.add(user);
    }

    // An empty result invalidates the data set instead of reporting a change.
    if (results.count > 0) {
      adapter.notifyDataSetChanged();
    } else {
      adapter.notifyDataSetInvalidated();
    }
  }

}
