/*
 * Shows one granted award. The user award id from the launching intent is looked up in the store
 * held by StartActivity. That award's catalog entry then fills the title, description, image and
 * last-received date. If either lookup fails, the screen closes. An ad banner loads unless the
 * package is the pro one, and an action-bar share item sends the award through a chooser.
 */
package com.ixlalor.stepscommon.achievements;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.TimeUtils;

public class AwardDetailsActivity extends SherlockActivity {

  JsonRecord userAward;
  JsonRecord award;
  UserAwardModel userAwardStore;
  AdView adView;
  MenuItem shareItem;

  @Override
  public void onCreate(Bundle icicle) {
    AppLog.traceToFile("AwardDetailsActivity", "onCreate");
    DeviceUtils.applyTheme(this);
    super.onCreate(icicle);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.awarddetails);
    // Requires the launching intent to carry a userAwardId extra.
    String userAwardId = getIntent().getExtras().getString("userAwardId");
    AppLog.traceToFile("AwardDetailsActivity", "onCreate: User award ID: " + userAwardId);
    userAwardStore = StartActivity.achievementsStore;
    userAward = userAwardStore.getUserAward(userAwardId);
    if (userAward != null) {
      AppLog.traceToFile("AwardDetailsActivity", "onCreate: User award: " + userAward);
      AwardModel awardsModel = StartActivity.achievementsModel;
      award = awardsModel.getAward(userAward.getString("awardId", ""));
      if (award != null && award.getString("name", "") != null) {
        setTitle(award.getLocalizedString("name"));
        TextView textBrief = (TextView) findViewById(R.id.textBrief);
        TextView textDetails = (TextView) findViewById(R.id.textDetails);
        TextView[] textViews = {
            (TextView) findViewById(R.id.text1),
            (TextView) findViewById(R.id.text2),
            (TextView) findViewById(R.id.text3),
            (TextView) findViewById(R.id.text4),
            (TextView) findViewById(R.id.text5) };
        // Blanks the five spare text fields, which this screen leaves empty.
        for (int i = 0; i < textViews.length; i++) {
          textViews[i].setText("");
        }
        ImageView imageIcon = (ImageView) findViewById(R.id.imageIcon);
        textBrief.setText(award.getLocalizedString("description"));
        textDetails.setText(getText(R.string.lastReceived) + ": "
            + TimeUtils.formatLocalDate(userAward.getString("awarded", ""), this));
        imageIcon.setImageBitmap(awardsModel.loadAwardImage(award));

        // adView is assigned only on this path. onPause and onResume use it because finish()
        // called inside onCreate leads straight to onDestroy.
        adView = (AdView) findViewById(R.id.adView);
        if (DeviceUtils.isProPackage(this)) {
          adView.setVisibility(View.GONE);
        } else {
          AdRequest adRequest = new AdRequest.Builder().build();
          adView.loadAd(adRequest);
        }
      } else {
        AppLog.logError("AwardDetailsActivity", "onCreate: Bad user award");
        finish();
      }
    } else {
      // An id the store does not hold closes the screen as well, before share can be chosen.
      finish();
    }
  }

  @Override
  public void onPause() {
    adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    adView.resume();
  }

  @Override
  public void onDestroy() {
    // adView is null when onCreate closed the screen.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    shareItem = menu.add(getText(R.string.share));
    // Uses the plain share icon on Honeycomb or newer and share_light before that.
    shareItem.setIcon(
        DeviceUtils.isHoneycombOrNewer() ? R.drawable.share : R.drawable.share_light)
            .setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        // The share item was added without an id, so it is matched by the reference kept from
        // onCreateOptionsMenu.
        if (item == shareItem) {
          AppLog.traceToFile("AwardDetailsActivity", "share");
          FlurryAgent.logEvent("Facebook_Share");
          share();
        } else {
          result = super.onOptionsItemSelected(item);
        }
    }
    return result;
  }

  /**
   * Builds a text/plain send intent. Its text is the localized award name followed by the award's
   * sharing URL. Its stream is an image address made from the award id, then the version with no
   * separator, then .png; e.g. id walk and version 3 give walk3.png.
   */
  private void share() {
    String awardId = award.getString("id", "");
    String awardVersion = award.getString("version", "");
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    String imageUrl = "http://cloud.example/awards/" + awardId + awardVersion + ".png";
    String url = award.getLocalizedString("sharingUrl");
    String shareText = getString(R.string.getAwardFromStepsMania) + ": "
            + award.getLocalizedString("name") + "! " + url;
    Uri uri = Uri.parse(imageUrl);
    i.putExtra(Intent.EXTRA_TEXT, shareText);
    i.putExtra(Intent.EXTRA_STREAM, uri);
    startActivity(Intent.createChooser(i, getText(R.string.shareAwardVia)));
  }
}
