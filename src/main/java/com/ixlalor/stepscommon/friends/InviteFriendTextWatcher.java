package com.ixlalor.stepscommon.friends;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * This class is used to monitor changes in the search text of
 * InviteFriendActivity. See also {@link InviteFriendItemClickListener}.
 */
final class InviteFriendTextWatcher implements TextWatcher {
  final InviteFriendActivity activity;

  /**
   * Constructs a new InviteFriendTextWatcher.
   * @param a The bound activity.
   */
  InviteFriendTextWatcher(final InviteFriendActivity a) {
    activity = a;
  }

  @Override
  public void afterTextChanged(final Editable s) {

    // With no search result chosen, inviting is impossible.
    if (activity.selectedUser == null) {
      activity.inviteButton.setEnabled(false);
      return;
    }

    String text = activity.searchText.getText().toString();
    String nick = UserSearchAdapter.getNick(activity.selectedUser);
    // Enabled only when the text is non-empty and exactly equals the chosen user's nick, case
    // included. Editing the text after picking a result disables the button.
    activity.inviteButton.setEnabled(text.length() > 0 && text.equals(nick));
  }

  @Override
  public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(final CharSequence s, int start, int before, int count) {

  }

}
