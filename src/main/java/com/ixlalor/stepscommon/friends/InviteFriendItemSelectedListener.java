package com.ixlalor.stepscommon.friends;

import android.view.View;
import android.widget.AdapterView;

import com.ixlalor.stepscommon.utils.AppLog;

/**
 * This class is used to monitor the selection of a search result in
 * InviteFriendActivity. See also {@link InviteFriendTextWatcher}.
 */
final class InviteFriendItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
  final InviteFriendActivity activity;

  /**
   * Constructs a new InviteFriendItemSelectedListener.
   * @param a The bound activity.
   */
  InviteFriendItemSelectedListener(final InviteFriendActivity a) {
    activity = a;
  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, int position,
          long id) {

    // The position indexes activity.users, which every successful search replaces.
    activity.selectedIndex = position;
    activity.selectedUser = activity.users.get(position);
    // Enabled at once. The text watcher checks again on the next edit.
    activity.inviteButton.setEnabled(true);

    AppLog.traceToFile("InviteFriendActivity",
          "onItemSelected: Selected #"
              + activity.selectedIndex);

  }

  /**
   * Losing the selection keeps the previously chosen user.
   */
  @Override
  public void onNothingSelected(final AdapterView<?> parent) {
  }

}
