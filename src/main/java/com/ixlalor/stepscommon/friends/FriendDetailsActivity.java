/*
 * Shows one user's profile as a preference screen with invite, unfriend and cheer actions.
 * onCreate parses the user record from the "friend" intent extra and decodes the rank icons once.
 * On every return to the screen, onResume rebuilds the details, rankings and awards categories
 * from that record, removing any earlier copy by key first. The details button calls
 * inviteOrUnfriend, which either asks for confirmation and hands off to DeleteFriendTask or sends
 * an invite through FriendshipRequester. The cheer menu item opens CheersGridView with the record
 * passed as the "user" extra.
 */
package com.ixlalor.stepscommon.friends;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.achievements.AwardModel;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.AdPreferenceActivity;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.AwardPreference;
import com.ixlalor.stepscommon.utils.ButtonPreference;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.IconPreference;
import com.ixlalor.stepscommon.utils.JsonList;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.RankPreference;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.List;

public class FriendDetailsActivity extends AdPreferenceActivity {
    /**
     * The shared model, taken from StartActivity in onCreate; DeleteFriendTask also reads it to
     * update the cache.
     */
    FriendsModel friendsModel;
    /**
     * The displayed user record. It need not be a current friend, since isFriend decides between
     * invite and unfriend.
     */
    JsonRecord friend;

    Bitmap personBitmap;
    /**
     * Rank icons are decoded once in onCreate and reused by createRankingPreference on every
     * onResume.
     */
    Bitmap rankUpBitmap;
    Bitmap rankDownBitmap;
    Bitmap rankNoChangeBitmap;

    /**
     * Kept so onOptionsItemSelected can recognize the cheer item by reference, because the item is
     * added without an id.
     */
    MenuItem cheerMenuItem;

    /**
     * Creates a ranking preference
     * 
     * @param ranks
     *            the data for the ranking
     * @param titleId
     *            title id to distinguish the rankings
     * @return ranking preference
     */
    private RankPreference createRankingPreference(JsonList ranks, int titleId) {
        // Index 0 holds this user's rank, index 1 a second rank to compare against, and index 2
        // the participant count; ranks are zero-based.
        int myRank = ranks.getInt(0, 0);
        int otherRank = ranks.getInt(1, 0);
        int numParticipants = ranks.getInt(2, 0);

        RankPreference pRanking = new RankPreference(this);
        pRanking.setTitle(titleId);
        pRanking.setSummary(String.format(getString(R.string.rankedWithFormat),
                NumberFormat.getInstance().format(numParticipants)));
        // A negative rank or zero participants shows the not-ranked text. Otherwise the rank is
        // shown one-based: a stored 4 with 120 participants displays 5.
        if (myRank >= 0 && numParticipants > 0) {
            pRanking.setRank("" + (myRank + 1));
        } else {
            pRanking.setRank(getString(R.string.notRanked));
        }

        // Lower numbers are better. myRank 4 with otherRank 6 uses the up icon, 6 with 4 uses the
        // down icon, and equal ranks use the no-change icon. No icon is set when either rank is
        // negative or there are no participants.
        if (myRank >= 0 && otherRank >= 0 && numParticipants > 0) {
            if (myRank > otherRank) {
                pRanking.setIcon(rankDownBitmap);
            } else if (myRank < otherRank) {
                pRanking.setIcon(rankUpBitmap);
            } else {
                pRanking.setIcon(rankNoChangeBitmap);
            }
        }

        pRanking.setSelectable(false);

        return pRanking;
    }

    /**
     * Creates preferences for the user's awards.
     */
    private void addAwardPreferences() {
        AwardPreference awardPref;
        PreferenceCategory friendsAwardCategory;

        PreferenceScreen rootScreen = getPreferenceScreen();

        // Removing the previous category first stops repeated calls from onResume from stacking
        // duplicate award lists.
        friendsAwardCategory = (PreferenceCategory) findPreference("prefFriendAwards");
        if (friendsAwardCategory != null) {
            friendsAwardCategory.removeAll();
            rootScreen.removePreference(friendsAwardCategory);
        }
        List<JsonRecord> awards = friend.getObjectList("userAwards");
        // With no awards the category stays removed, so no empty heading is shown.
        if (awards.size() == 0) {
            return; // no awards to display
        }

        friendsAwardCategory = new PreferenceCategory(this);
        friendsAwardCategory.setTitle(R.string.awards);
        friendsAwardCategory.setKey("prefFriendAwards");
        rootScreen.addPreference(friendsAwardCategory);

        AwardModel model = StartActivity.achievementsModel;

        // Awards are passed through prepareAwards before display. Each entry's awardId looks up
        // its name, description and icon in the shared AwardModel.
        for (JsonRecord award : StartActivity.achievementsStore.prepareAwards(awards)) {
            awardPref = new AwardPreference(this);
            JsonRecord info = model.getAward(award.getString("awardId", ""));

            String title = info.getLocalizedString("name");
            int count = award.getInt("count", 1);
            // Repeated awards get a multiplication sign and the count, so a count of 3 appends "
            // ×3"; a missing count is treated as 1.
            if (count > 1)
                title += " \u00d7" + count;
            awardPref.setTitle(title);

            String desc = info.getLocalizedString("description");
            StringBuilder end = new StringBuilder();
            end.append(getString(R.string.lastReceived)).append(": ");
            end.append(TimeUtils.formatLocalDate(award.getString("awarded", ""), this));

            awardPref.setSummary(desc + "\n" + end.toString());
            awardPref.setIcon(model.getAwardIcon(info));
            awardPref.setSelectable(false);

            friendsAwardCategory.addPreference(awardPref);
        }
    }

    /**
     * Asks for confirmation and unfriends a friend, or invites a user who is not a friend.
     */
    final void inviteOrUnfriend() {
        // This is the same check that set the button label in onResume, made again at click time.
        if (friendsModel.isFriend(friend)) {
            String message = String.format(getString(R.string.sureToUnfriend),
                    friend.getString("nick", ""));
            message += "?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Because the dialog is not cancelable, the back key does not close it; the user must
            // choose confirm, which starts the deletion, or cancel.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new ConfirmUnfriendListener(this))
                    .setNegativeButton(R.string.cancel, new CancelUnfriendListener(this));
            builder.create().show();
        } else {
            AppLog.traceToFile("FriendDetailsActivity", "invite: " + friend.getString("id", ""));

            JsonRecord body = new JsonRecord();
            body.putString("recipient", friend.getString("id", ""));

            ApiRequest request = new ApiRequest("https://cloud.example/friend/invite", body);
            new FriendshipRequester(this, friend).execute(request);
        }
    }

    /**
     * Closes the activity when request 1 returns OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.traceToFile("FriendDetailsActivity", "onActivityResult: Request " + requestCode
                + ", result " + resultCode);
        // Results for any other request code are ignored; request 1 returning RESULT_OK closes
        // this screen.
        if (requestCode != 1)
            return;
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.traceToFile("FriendDetailsActivity", "onCreate");
        // The theme is applied before super.onCreate so it is in effect when the activity's views
        // are created.
        DeviceUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.friend);
        setContentView(R.layout.banner);

        personBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.person);
        friendsModel = StartActivity.friendsModel;

        Bundle extras = getIntent().getExtras();
        // The user arrives as a JSON string in the "friend" extra and is parsed once for the
        // activity's lifetime.
        friend = new JsonRecord(extras.getString("friend"));

        setTitle(friend.getString("nick", ""));

        rankUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rankup);
        rankDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rankdown);
        rankNoChangeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ranknochange);

        createAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        cheerMenuItem = menu.add(getText(R.string.cheer));
        // The icon differs on Honeycomb and newer; the item appears in the action bar with its
        // text when there is room.
        cheerMenuItem.setIcon(
                DeviceUtils.isHoneycombOrNewer() ? R.drawable.cheer : R.drawable.cheer_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // The cheer item has no id, so it reaches the default branch and is matched by
                // reference. The record is forwarded as a JSON string under "user".
                if (item == cheerMenuItem) {
                    AppLog.traceToFile("FriendDetailsActivity",
                            "cheerClicked: " + friend.getString("id", ""));
                    Intent intent = new Intent(this, CheersGridView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("user", friend.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        AppLog.traceToFile("FriendDetailsActivity", "onPreferenceTreeClick: " + preference.getKey());
        // Returning false leaves clicks to the default handling; only the key is logged.
        return false;
    }

    @Override
    public void onResume() {
        AppLog.traceToFile("FriendDetailsActivity", "onResume");
        super.onResume();

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        PreferenceCategory prefCategory;
        Preference pref;

        IconPreference iconPref;
        // Each category is removed and rebuilt on every resume, so the screen reflects the current
        // record and friendship state without duplicates.
        prefCategory = (PreferenceCategory) findPreference("prefFriendDetails");
        if (prefCategory != null) {
            prefCategory.removeAll();
            preferenceScreen.removePreference(prefCategory);
        }

        prefCategory = new PreferenceCategory(this);
        prefCategory.setTitle(getText(R.string.friendDetailsOverview));
        prefCategory.setKey("prefFriendDetails");

        preferenceScreen.addPreference(prefCategory);

        iconPref = new IconPreference(this);
        // Total steps come from the "totals" object and are formatted with the default locale's
        // grouping, for example 12345 as 12,345 in English.
        int totalsteps = friend.getObject("totals").getInt("totalsteps", 0);
        iconPref.setTitle(String.format(getString(R.string.stepsFormat),
                NumberFormat.getInstance().format(totalsteps)));
        String iconPrefStr = "";
        if (friend.hasKey("message")) {
            // message ends with a non-breaking space
            iconPref.setMessage(friend.getString("message", "") + "\u00a0");
        }
        if (friend.hasKey("sex")) {
            String sex = friend.getString("sex", "");
            // Any sex value starting with "f" shows as female; every other value that is present,
            // including an empty one, shows as male.
            if (sex.startsWith("f")) {
                iconPrefStr += getString(R.string.female) + "\n";
            } else {
                iconPrefStr += getString(R.string.male) + "\n";
            }
        }
        // The summary lists, one per line, the optional sex, the member-since date and the
        // optional last-seen date.
        iconPrefStr += getString(R.string.memberSince) + ": "
                + TimeUtils.formatLocalDate(friend.getString("firstSeen", ""), this);
        if (friend.hasKey("lastSeen")) {
            iconPrefStr += "\n" + getString(R.string.lastSeen) + ": "
                    + TimeUtils.formatLocalDate(friend.getString("lastSeen", ""), this);
        }
        iconPref.setSummary(iconPrefStr);

        iconPref.setIconBitmap(friendsModel.loadAvatar(friend));

        prefCategory.addPreference(iconPref);

        ButtonPreference buttonPref = new ButtonPreference(this);
        // The label follows the friendship state, but both labels use the same listener, since
        // inviteOrUnfriend rechecks the state on click.
        if (friendsModel.isFriend(friend)) {
            buttonPref.setText(getString(R.string.unfriend));
        } else {
            buttonPref.setText(getString(R.string.invite));
        }
        buttonPref.setClickListener(new InviteButtonListener(this));
        prefCategory.addPreference(buttonPref);

        PreferenceScreen rootScreen = getPreferenceScreen();
        PreferenceCategory rankingsCategory = (PreferenceCategory) findPreference("prefFriendRankings");
        if (rankingsCategory != null) {
            rankingsCategory.removeAll();
            rootScreen.removePreference(rankingsCategory);
        }

        rankingsCategory = new PreferenceCategory(this);
        rankingsCategory.setTitle(R.string.rankings);
        rankingsCategory.setKey("prefFriendRankings");
        rootScreen.addPreference(rankingsCategory);

        // Two rankings are built from "ranks": all-time from "totalsteps" and seven-day from
        // "sevendaysteps".
        JsonRecord ranks = friend.getObject("ranks");
        pref = createRankingPreference(ranks.getArray("totalsteps"),
                R.string.rankAllTime);
        rankingsCategory.addPreference(pref);
        pref = createRankingPreference(ranks.getArray("sevendaysteps"),
                R.string.rankSevenDays);
        rankingsCategory.addPreference(pref);

        addAwardPreferences();
    }
}
