package com.ixlalor.stepscommon.friends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.App;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.BitmapLoader;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.JsonList;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.MessageModel;
import com.ixlalor.stepscommon.utils.StringDb;
import com.ixlalor.stepscommon.utils.SyncJsonRequester;
import com.ixlalor.stepscommon.utils.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of methods and data related to friendship.
 */
public final class FriendsModel {

  public Context context;
  public StringDb friendsCache;
  StringDb recommendationsCache;
  UserModel userCache;

  /**
   * Construct a new FriendsModel.
   * @param c A context.
   */
  public FriendsModel(final Context c) {
    // The context is kept for broadcasts, preferences and reaching the App-wide bitmap cache.
    context = c;
    friendsCache = new StringDb(c, "friends");
    recommendationsCache = new StringDb(c, "recommendations");
    userCache = new UserModel(c);
    // Right after an app upgrade, every cached friend is written back through putObject once.
    if (DeviceUtils.isJustUpgraded(c)) {
      reloadCache();
    }
  }

  /**
   * Replaces the whole friend cache with the given list. An empty list leaves the cache empty.
   * CHANGED is broadcast once, after all records are stored.
   */
  private void saveAllFriends(final List<JsonRecord> users) {
    friendsCache.clear();

    for (JsonRecord user : users) {

      // Records whose id is empty or only whitespace are logged and dropped rather than stored.
      if (user.getString("id", "").trim().equals("")) {
        AppLog.logError("FriendsModel", "saveAllFriends: Invalid friend from the cloud");
        continue;
      }

      friendsCache.putObject(user);
    }

    /* Notify our user */
    context.sendBroadcast(new Intent(context.getPackageName() + ".FriendsModel.CHANGED"));

    /* Icons might have to be updated */
    App app = (App) context.getApplicationContext();
    // Avatars are keyed by user id, so they are cleared to be loaded again for the new friend set.
    app.bitmapCache.evictAll();
  }

  /* Stores every cached friend again after an upgrade */
  private void reloadCache() {
    AppLog.traceToFile("FriendsModel", "onUpgrade");
    // Each record read from the cache is stored again unchanged.
    List<JsonRecord> users = friendsCache.getAllObjects();
    for (JsonRecord user : users) {
      friendsCache.putObject(user);
    }
  }



  /**
   * Load the avatar of the given friend.
   * @param user Json of a single user.
   * @return avatar image from cache or default icon.
   */
  public Bitmap loadAvatar(final JsonRecord user) {
    String id = user.getString("id", "");
    App app = (App) context.getApplicationContext();

    // A cached avatar is returned without decoding anything.
    Bitmap icon = app.bitmapCache.get(id);
    if (icon != null) {
      return icon;
    }

    String nick = user.getString("nick", "");
    String reference = user.getString("avatar", null);

    // A user with no avatar reference gets the default person icon.
    if (reference == null) {
      AppLog.logError("FriendsModel", "load: No icon for " + nick);
      icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.person);
    }
    else {
      // Only a successfully decoded avatar is cached. The fallback icon is never cached, so a
      // later call can still pick up the real avatar.
      icon = BitmapLoader.load(reference, 100, 100);

      if (icon == null) {
        AppLog.logError("FriendsModel", "load: Can't decode avatar of " + nick);
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.person);
      }
      else {
        app.bitmapCache.put(id, icon);
      }
    }

    return icon;
  }


  /**
   * Get all friends of the user from the local cache.
   *
   * See refreshFriends() if you want to update the data from the cloud.
   *
   * @return The friend list from the local cache.
   */
  public List<JsonRecord> getFriends() {
    // This reads only the local cache. Nothing is fetched from the network.
    return friendsCache.getAllObjects();
  }

  /**
   * Replace all recommendations in the local cache by those provided in the argument.
   * Also invalidate the bitmap cache and broadcast FriendsModel.FRIENDS_RECOMMENDATION_CHANGED.
   * @param recommendations The recommended users.
   */
  public void saveAllRecommendations(final List<JsonRecord> recommendations) {

    // The old recommendations are dropped even when the new list is empty.
    recommendationsCache.clear();

    for (JsonRecord user : recommendations) {

      if (user.getString("id", "").trim().equals("")) {
        AppLog.logError("FriendsModel", "saveAllRecommendedFriends: Invalid user from the cloud");
        continue;
      }

      recommendationsCache.putObject(user);
    }

    /* Notify our user */

    App app = (App) context.getApplicationContext();
    app.bitmapCache.trimToSize(-1);

    context.sendBroadcast(new Intent(context.getPackageName()
            + ".FriendsModel.FRIENDS_RECOMMENDATION_CHANGED"));
  }

  /**
   * Is this id part of my friends list (cache access only)?
   * @param id The id of the friend in question.
   * @return true if this user is in my friends list, false otherwise.
   */
  public boolean isFriendId(final String id) {
    // An id counts as a friend only if the cache holds a non-empty value for it.
    String value = friendsCache.getValue(id, null);
    return value != null && value.length() > 0;
  }

  /**
   * Flags the friend list in the "steps" preferences as needing a refresh. refreshFriends clears
   * the flag. commit writes synchronously, so the flag is stored when this returns.
   */
  public void markDirty() {
    context
        .getSharedPreferences("steps", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("friends.dirty", true)
        .commit();
  }

  /**
   * Return true if a given user is among the friends in the cache.
   *
   * @param user The user to check.
   * @return true if a user is among the locally cached friends.
   */
  public boolean isFriend(final JsonRecord user) {
    // A user without an id is looked up as "".
    return isFriendId(user.getString("id", ""));
  }

  /**
   * Update the local cache's list of friends according to data from the cloud.
   * Broadcasts FriendsModel.CHANGED for every friend stored.
   *
   * @return true on success, false otherwise.
   */
  public boolean refreshFriends() {
    // Every request here waits for its response on the calling thread: one for the id list, then
    // up to one per friend.
    ApiRequest request = new ApiRequest("https://api.example/friend/listids", null);
    SyncJsonRequester requester = new SyncJsonRequester(context);
    ApiResponse response = requester.execute(request);

    // On any status other than 200, the cache and the dirty flag are left untouched.
    if (response.statusCode != 200) {
      return false;
    }

    JsonList friendIdList;
    List<JsonRecord> friendList = new ArrayList<JsonRecord>();

    // Empties the friend cache before the ids are read, so friends removed in the cloud disappear.
    // Friends are then added back one at a time as their profiles resolve.
    saveAllFriends(friendList);
    friendIdList = response.body.getArray("friendIds");

    for (int i = 0; i < friendIdList.array.length(); i++) {
      String id = friendIdList.getString(i);

      long now = System.currentTimeMillis();
      JsonRecord profile = userCache.userStore.getObject(id);
      // A cached profile is reused for 82800000 ms (82800000 / 3600000 = 23 hours). A missing or
      // older profile is fetched again.
      if (profile == null
          || now - profile.getLong("cachedOn")
              >= 82800000L) {
        request = new ApiRequest(
            "https://api.example/user/" + id, null);
        response =
            new SyncJsonRequester(userCache.context)
                .execute(request);
        // If the fetch fails, any stale cached profile is still used. With no cached profile,
        // the empty record that getObject gives is stored.
        if (response.statusCode == 200) {
          profile = response.body;
          try {
            // Stamps the fetch time so the 23-hour check can age this profile. The record is
            // stored even if stamping fails.
            profile.json.put("cachedOn", now);
          } catch (Throwable e) {
          }

          userCache.userStore.putObject(profile);
        }
      }

      // CHANGED is broadcast once for every friend stored, not once per refresh.
      if (profile != null) {
        friendsCache.putObject(profile);
        context.sendBroadcast(new Intent(context.getPackageName() + ".FriendsModel.CHANGED"));
      }
    }

    // The dirty flag is cleared once all ids are processed, even if some profiles could not be
    // loaded.
    SharedPreferences prefs = context.getSharedPreferences("steps", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("friends.dirty", false).commit();
    return true;
  }

  /**
   * Drops an answered friend request, by its message id, from the requests listed with the
   * friends, and broadcasts FriendsModel.CHANGED.
   * @param id The message id of the friend request.
   */
  public void removeFriendRequest(final String id) {
    new MessageModel(context).messages.removeValue(id);
    context.sendBroadcast(new Intent(context.getPackageName() + ".FriendsModel.CHANGED"));
  }

  /**
   * Reset all local data associated to friendship.
   *
   * Note that calling this method is not enough to ensure that the user's friendships are
   * also deleted in the cloud.
   */
  public void reset() {
    // Clears only local data and notifies listeners of both friend and recommendation changes.
    AppLog.traceToFile("FriendsModel", "reset");
    friendsCache.clear();
    recommendationsCache.clear();
    App app = (App) context.getApplicationContext();
    app.bitmapCache.trimToSize(-1);

    /* Notify our user */
    context.sendBroadcast(new Intent(context.getPackageName() + ".FriendsModel.CHANGED"));
    context.sendBroadcast(new Intent(context.getPackageName()
        + ".FriendsModel.FRIENDS_RECOMMENDATION_CHANGED"));
  }

}
