/*
 * Posts one notification per award. It looks up the award by the user award's awardId to get its
 * localized name and icon, and falls back to the raw id when the award is unknown. The content
 * intent opens StartActivity with the user award's id as an extra. The notification is tagged with
 * the awardId, so a second notice for the same award replaces the first.
 */
package com.ixlalor.stepscommon.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.achievements.AwardModel;
import com.ixlalor.stepscommon.main.StartActivity;

/**
 * Tells the user of a new award with a notification that opens the awards.
 */
public final class AwardsNotifier {

	/** The awards' notification id; each award has its own, tagged with the award id. */
	static final int NOTIFICATION_ID = 1966;

	final Context context;

	public AwardsNotifier(Context context) {
		this.context = context;
	}

	public void notifyAward(JsonRecord userAward) {
		AwardModel awards = new AwardModel(context);
		JsonRecord award = awards.getAward(userAward.getString("awardId", ""));
		String name = award == null ? userAward.getString("awardId", "") : award.getLocalizedString("name");
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("com.ixlalor.stepscommon.utils.EXTRA_FROM_AWARD_NOTIFICATION", userAward.getString("id", ""));
		// SINGLE_TOP with CLEAR_TOP brings a running StartActivity to the front with the extra
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent,
		// FLAG_IMMUTABLE stops others from filling in the intent, and auto cancel removes the
		// notification once it is tapped.
		Notification notification = new NotificationCompat.Builder(context)
				.setTicker(context.getText(R.string.newAward) + ": " + name)
				.setContentTitle(context.getText(R.string.newAward))
				.setContentText(name)
				.setSmallIcon(R.drawable.ic_tab_achievements)
				.setLargeIcon(award == null ? null : awards.getAwardIcon(award))
				.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(userAward.getString("awardId", ""), NOTIFICATION_ID, notification);
	}
}
