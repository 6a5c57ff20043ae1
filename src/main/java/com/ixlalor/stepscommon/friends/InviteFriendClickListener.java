package com.ixlalor.stepscommon.friends;

import android.view.View;

/**
 * This class is used to handle clicks on the button that sends
 * friendship requests.
 */
final class InviteFriendClickListener implements View.OnClickListener {
  final InviteFriendActivity activity;

  /**
   * Constructs a new InviteFriendClickListener.
   * @param a The bound activity.
   */
  InviteFriendClickListener(final InviteFriendActivity a) {
    activity = a;
  }

  @Override
  public void onClick(final View v) {
    // This listener only forwards the click. Sending is done by the activity.
    activity.invite();
  }

}
