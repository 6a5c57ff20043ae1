/*
 * Fills the invite screen's search suggestions with users fetched from the server. The Filter from
 * getFilter calls searchUsers with the typed text. searchUsers makes a blocking API request and
 * stores the results in activity.users, the list the item listeners index by position. getView
 * then draws each result as a one-line nick, a member-since date and an avatar, reusing recycled
 * rows.
 */
package com.ixlalor.stepscommon.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.SyncJsonRequester;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Custom adapter used for search results in InviteFriendActivity.
 */
final class UserSearchAdapter extends ArrayAdapter<JsonRecord> implements Filterable {
  final InviteFriendActivity activity;
  StringBuilder builder = new StringBuilder();
  /**
   * The requester is synchronous, so searchUsers blocks until the response arrives. It is called
   * from the filter's background performFiltering.
   */
  SyncJsonRequester requester;
  LayoutInflater inflater;

  /**
   * Construct a new UserSearchAdapter.
   * @param a The bound activity.
   * @param context A context.
   */
  public UserSearchAdapter(final InviteFriendActivity a, final Context context) {
    // The -1 resource id is never used for rows, because getView inflates its own layout.
    super(context, -1);
    activity = a;
    inflater = LayoutInflater.from(context);
    requester = new SyncJsonRequester(context);
  }

  /**
   * Get the nick of a single user.
   * @param user A user as a Json record.
   * @return The nick.
   */
  public static String getNick(final JsonRecord user) {
    // A null user yields an empty nick instead of an exception.
    return user == null ? "" : user.getString("nick", "");
  }

  final List<JsonRecord> searchUsers(final String partialNick) {
    AppLog.traceToFile("InviteFriendActivity", "listUsers: " + partialNick);
    List<JsonRecord> users = new ArrayList<JsonRecord>();

    List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
    queryParams.add(new BasicNameValuePair("q", partialNick));
    queryParams.add(new BasicNameValuePair("count", String.valueOf(25)));


    // The query asks for at most 25 matches. format URL-encodes the partial nick as UTF-8, so
    // spaces and symbols in it are escaped.
    String params = URLEncodedUtils.format(queryParams, "utf-8");

    String url = "https://api.example/user/list?" + params;
    AppLog.traceToFile("InviteFriendActivity", "buildUrl: " + url);

    ApiRequest request = new ApiRequest(url, null);

    ApiResponse response = requester.execute(request);

    if (response.statusCode == 200) {
      // On success, activity.users is replaced and that same list is returned. The adapter rows
      // and the position-based click listeners therefore read the same records.
      activity.users = response.body.getObjectList("users");
      for (JsonRecord user : activity.users) {
        AppLog.traceToFile("InviteFriendActivity",
            "listUsers: Got " + user.getString("nick", ""));
      }
      return activity.users;

    } else {
      AppLog.logError("InviteFriendActivity", "listUsers: " + response.message);
      // On failure, an empty list is returned and activity.users keeps its previous contents.
      return users;
    }
  }

  @Override
  public Filter getFilter() {
    return new UserSearchFilter(this);
  }

  /**
   * Set the view of a row in order to display a user properly.
   */
  @SuppressWarnings("deprecation")
  @Override
  public View getView(int position, View v, final ViewGroup parent) {

    boolean recycled = false;
    if (v == null) {
      v = inflater.inflate(R.layout.preference_icon, null);
    }
    else {
      recycled = true;
    }



    TextView titleView = (TextView) v.findViewById(android.R.id.title);
    TextView summaryView = (TextView) v.findViewById(android.R.id.summary);
    ImageView iconView = (ImageView) v.findViewById(R.id.icon);

    /* Style only freshly inflated rows */
    if (!recycled) {
      // Freshly inflated rows get a single-line title in the search box's current text color.
      // Recycled rows already carry this styling.
      titleView.setMaxLines(1);
      int color = this.activity.searchText.getCurrentTextColor();
      titleView.setTextColor(color);
    }

    JsonRecord user = this.getItem(position);
    titleView.setText(getNick(user));
    String since = user.getString("firstSeen", "");

    since = activity.getString(R.string.memberSince) + ": "
            + TimeUtils.formatLocalDate(since, this.getContext());

    summaryView.setText(since);

    // Users without a usable avatar show InviteFriendActivity.defaultAvatar.
    iconView.setImageBitmap(user.getBitmap("avatar",
        InviteFriendActivity.defaultAvatar));

    return v;
  }

}
