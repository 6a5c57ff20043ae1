/*
 * Reads contacts' e-mail addresses, uploads them, then lets the user check contacts and invite
 * them. PhonebookLoadTask, started at the end of onCreate, uses loadContacts, sendBatch and
 * saveContacts from its worker thread; saveContacts hands the sorted list to the UI thread, which
 * swaps it into contacts and clears the check marks. Checks live in the ListView's multiple-choice
 * state, so onListItemClick recounts them to drive the invite button, and invite turns checked
 * positions into addresses sent in one request by PhonebookInviteTask. onDestroy cancels the load
 * and dismisses both progress dialogs.
 */
package com.ixlalor.stepscommon.friends;

import android.Manifest;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonList;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.SyncJsonRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Invites friends from the phone book. On start the contacts with an e-mail address are read and
 * their addresses sent to the cloud (PhonebookLoadTask); then they are listed by name with a check
 * box each, and the invite button sends a friend request to every checked address.
 */
public class InvitePhonebookFriendActivity extends ListActivity {
  PhonebookLoadTask task;
  ProgressDialog scanDialog;
  ProgressDialog sendDialog;
  /** Set once the contacts are read and sent, just before they are listed. */
  volatile boolean contactsLoaded;
  /**
   * Recorded before the load starts; loadContacts does not rely on it and handles a refused query
   * itself.
   */
  boolean permissionGranted;
  Button inviteButton;
  /**
   * Recounted from the list's check state on each tap and reset to 0 by resetSelection.
   */
  int selectedCount;

  /** The listed contacts, by name then e-mail; a row's position indexes this list. */
  final List<JsonRecord> contacts = new ArrayList<JsonRecord>();
  ArrayAdapter<JsonRecord> adapter;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    AppLog.traceToFile("InvitePhonebookFriendActivity", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invite_phonebook);
    setTitle(R.string.inviteFromPhonebook);

    // Wraps contacts directly, so the UI-thread swap in saveContacts shows once resetSelection
    // notifies the adapter.
    adapter = new ArrayAdapter<JsonRecord>(this, R.layout.invite_phonebook_item, contacts) {
      @Override
      public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
          view = getLayoutInflater().inflate(R.layout.invite_phonebook_item, parent, false);
        }
        // The name on the first line and the address below it; a contact without a name shows
        // only its address.
        JsonRecord contact = getItem(position);
        String name = contact.getString("name", "");
        String email = contact.getString("email", "");
        ((TextView) view).setText(name.length() == 0 ? email : name + "\n" + email);
        return view;
      }
    };
    setListAdapter(adapter);
    // Multiple-choice mode makes the ListView keep the check state that onListItemClick and invite
    // read.
    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    inviteButton = (Button) findViewById(R.id.inviteButton);
    // Enabled only while at least one contact is checked.
    inviteButton.setEnabled(false);
    inviteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        invite();
      }
    });

    scanDialog = new ProgressDialog(this);
    sendDialog = new ProgressDialog(this);

    permissionGranted = checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
        == PackageManager.PERMISSION_GRANTED;
    AppLog.traceToFile("InvitePhonebookFriendActivity", "onCreate: READ_CONTACTS "
        + permissionGranted);

    task = new PhonebookLoadTask(this);
    // Started last, once the adapter, button and dialogs exist, since the task's callbacks use
    // them.
    task.execute();
  }

  @Override
  protected void onDestroy() {
    // The scan stops at its next contact once the task is cancelled; cancelled, it shows no
    // result dialog on the closed screen.
    task.cancel(false);
    // Both dialogs are dismissed so no dialog window outlives the activity.
    scanDialog.dismiss();
    sendDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Checking or unchecking a contact updates the count and the invite button.
   */
  @Override
  protected void onListItemClick(final ListView l, final View v, final int position,
      final long id) {
    // The list has already toggled the row's check when this is called.
    selectedCount = 0;
    // The array also holds false entries for rows that were unchecked, so only true values count:
    // check rows 0 and 2, then uncheck 0, and it holds {0: false, 2: true}, giving a count of 1.
    SparseBooleanArray checked = l.getCheckedItemPositions();
    for (int i = 0; checked != null && i < checked.size(); i++) {
      if (checked.valueAt(i)) {
        ++selectedCount;
      }
    }
    inviteButton.setEnabled(selectedCount > 0);
  }

  /**
   * Sends one friend request for all checked contacts.
   */
  void invite() {
    SparseBooleanArray checked = getListView().getCheckedItemPositions();
    JsonList emails = new JsonList();
    // Walks every list position instead of the sparse array; get returns false for positions never
    // touched.
    for (int i = 0; checked != null && i < contacts.size(); i++) {
      if (checked.get(i)) {
        emails.add(contacts.get(i).getString("email", ""));
      }
    }
    AppLog.traceToFile("InvitePhonebookFriendActivity", "invite: " + emails.array.toString());
    if (emails.array.length() == 0) {
      return;
    }

    JsonRecord body = new JsonRecord();
    body.putArray("emails", emails);
    ApiRequest request = new ApiRequest("https://cloud.example/friend/inviteemails", body);
    new PhonebookInviteTask(this, this).execute(request);
  }

  /**
   * Reads the e-mail addresses of the phone book, each address once, with its contact's name.
   * Runs on the load task's worker thread.
   *
   * @return records with "name" and "email"; empty when the phone book can't be read.
   */
  Set<JsonRecord> loadContacts() {
    // Keeps the query's order; saveContacts sorts the contacts afterwards.
    Set<JsonRecord> users = new LinkedHashSet<JsonRecord>();
    // JsonRecord compares by identity, so the addresses seen so far (in lower case) keep each
    // address once.
    Set<String> seen = new HashSet<String>();
    Cursor cursor = null;
    try {
      // The contact's name is DISPLAY_NAME_PRIMARY; Email.DISPLAY_NAME is the address's own label,
      // used when the contact has no name.
      cursor = getContentResolver().query(Email.CONTENT_URI,
          new String[] {Email.DISPLAY_NAME_PRIMARY, Email.DISPLAY_NAME, Email.ADDRESS},
          null, null, null);
      // A null cursor means the contacts provider gave no answer; the empty set is returned.
      if (cursor == null) {
        AppLog.logError("InvitePhonebookFriendActivity", "loadContacts: no phone book");
        return users;
      }
      int nameColumn = cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY);
      int labelColumn = cursor.getColumnIndex(Email.DISPLAY_NAME);
      int addressColumn = cursor.getColumnIndex(Email.ADDRESS);
      // A missing address column ends the loop at once and yields an empty set.
      while (addressColumn >= 0 && cursor.moveToNext()) {
        String email = cursor.getString(addressColumn);
        // Blank addresses are skipped, and an address differing from an earlier one only in case
        // or surrounding spaces is dropped, so the first spelling wins; add runs only for
        // non-blank addresses.
        if (email == null || email.trim().length() == 0
            || !seen.add(email.trim().toLowerCase(Locale.US))) {
          continue;
        }
        // The name falls back to the address's label; a contact with neither gets an empty name,
        // and its row shows only the address.
        String name = nameColumn < 0 ? null : cursor.getString(nameColumn);
        if ((name == null || name.length() == 0) && labelColumn >= 0) {
          name = cursor.getString(labelColumn);
        }
        JsonRecord user = new JsonRecord();
        user.putString("name", name == null ? "" : name);
        // Stored trimmed, the same form used for the duplicate check apart from case.
        user.putString("email", email.trim());
        users.add(user);
      }
    } catch (RuntimeException e) {
      // Without READ_CONTACTS the query throws a SecurityException.
      AppLog.logError("InvitePhonebookFriendActivity", "loadContacts: " + e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    AppLog.traceToFile("InvitePhonebookFriendActivity", "loadContacts: " + users.size());
    return users;
  }

  /**
   * Sends one batch of phone-book addresses to the cloud, which recommends their users. Runs on the
   * load task's worker thread.
   *
   * @return true when the cloud took the batch.
   */
  static boolean sendBatch(final InvitePhonebookFriendActivity activity, final JsonList emails) {
    JsonRecord body = new JsonRecord();
    body.putArray("emails", emails);
    ApiRequest request = new ApiRequest("https://cloud.example/friend/phonebook", body);
    // Blocks the load task's worker thread until the cloud answers.
    ApiResponse response = new SyncJsonRequester(activity).execute(request);
    AppLog.traceToFile("InvitePhonebookFriendActivity", "sendBatch: " + emails.array.length()
        + " emails, " + response.statusCode);
    // Any status other than 200 counts as a failed batch.
    return response.statusCode == 200;
  }

  /**
   * Lists the contacts by name, none checked. Called on the load task's worker thread; the list
   * is changed on the UI thread.
   */
  static void saveContacts(final InvitePhonebookFriendActivity activity,
      final Set<JsonRecord> users) {
    // Copied and sorted on the worker thread so the UI thread only has to swap the finished list
    // in.
    final List<JsonRecord> sorted = new ArrayList<JsonRecord>(users);
    Collections.sort(sorted, new PhonebookFriendComparator(activity));
    // Set before the posted swap runs, so for a moment it can be true while contacts still holds
    // the old list.
    activity.contactsLoaded = true;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only this UI-thread runnable changes contacts, the list the adapter reads.
        activity.contacts.clear();
        activity.contacts.addAll(sorted);
        // Clears checks left from an earlier list, whose positions would now point at different
        // contacts.
        resetSelection(activity);
        activity.inviteButton.setEnabled(false);
      }
    });
  }

  /**
   * After the invitations are sent nothing is checked, so inviting is disabled.
   */
  static void onInvitesSent(final InvitePhonebookFriendActivity activity) {
    AppLog.traceToFile("InvitePhonebookFriendActivity", "onInvitesSent");
    activity.inviteButton.setEnabled(false);
  }

  /**
   * Unchecks every contact.
   */
  static void resetSelection(final InvitePhonebookFriendActivity activity) {
    // selectedCount is zeroed to match the emptied check state.
    activity.getListView().clearChoices();
    activity.selectedCount = 0;
    // Redraws the rows, whose check marks clearChoices leaves as they were.
    activity.adapter.notifyDataSetChanged();
  }
}
