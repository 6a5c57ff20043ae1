package com.ixlalor.stepscommon.friends;

import android.view.View;
import android.widget.AdapterView;

import com.ixlalor.stepscommon.utils.AppLog;

/**
 * This class is used to monitor clicks on search results in
 * InviteFriendActivity. See also {@link InviteFriendTextWatcher}.
 */
final class InviteFriendItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  final InviteFriendActivity activity;

  InviteFriendItemClickListener(final InviteFriendActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Same effect as InviteFriendItemSelectedListener, so clicking a result chooses that user.
    activity.selectedIndex = position;
    activity.selectedUser = activity.users.get(position);
    // The text watcher checks the nick against the field again on the next edit.
    activity.inviteButton.setEnabled(true);

    AppLog.traceToFile("InviteFriendActivity",
          "onItemClick: Selected #"
              + activity.selectedIndex);
  }

}
