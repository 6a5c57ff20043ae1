/*
 * Runs invite-by-nick through listeners that all receive this activity: UserSearchAdapter supplies
 * the search suggestions, the item, selection and text listeners work with users, selectedIndex
 * and selectedUser, and the click listener triggers invite. invite posts the chosen user's id as
 * "recipient" in a JSON body and hands the request, together with that user, to
 * FriendshipRequester.
 */
package com.ixlalor.stepscommon.friends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a user by nick and sends that user a friend request. The search field completes the nick
 * from the cloud's user search; the invite button works only for a chosen result.
 */
public class InviteFriendActivity extends Activity {
  /** The avatar of users who have none; the search rows use it. */
  static Bitmap defaultAvatar;

  /** The users of the last successful search, in the order the search field lists them. */
  List<JsonRecord> users = new ArrayList<JsonRecord>();
  /**
   * Starts at -1, before any result is chosen.
   */
  int selectedIndex = -1;
  JsonRecord selectedUser;

  Button inviteButton;
  AutoCompleteTextView searchText;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    AppLog.traceToFile("InviteFriendActivity", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invite_friend);
    setTitle(R.string.inviteByNick);

    // Decoded again on every create, replacing the bitmap an earlier instance stored in this
    // static field.
    defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.person);

    searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
    // Searching starts with the first character typed.
    searchText.setThreshold(1);
    searchText.setAdapter(new UserSearchAdapter(this, this));
    searchText.setOnItemClickListener(new InviteFriendItemClickListener(this));
    searchText.setOnItemSelectedListener(new InviteFriendItemSelectedListener(this));
    searchText.addTextChangedListener(new InviteFriendTextWatcher(this));

    inviteButton = (Button) findViewById(R.id.inviteButton);
    // Enabled only once a search result is chosen.
    inviteButton.setEnabled(false);
    inviteButton.setOnClickListener(new InviteFriendClickListener(this));
  }

  /**
   * Sends a friend request to the chosen user.
   */
  void invite() {
    // Returns quietly when no result is chosen, even if the button was somehow tapped.
    if (selectedUser == null) {
      return;
    }
    AppLog.traceToFile("InviteFriendActivity", "invite: " + selectedUser.getString("id", ""));

    JsonRecord body = new JsonRecord();
    body.putString("recipient", selectedUser.getString("id", ""));

    ApiRequest request = new ApiRequest("https://cloud.example/friend/invite", body);
    new FriendshipRequester(this, selectedUser).execute(request);
  }
}
