package com.ixlalor.stepscommon.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.ixlalor.stepscommon.main.StartActivity;

/**
 * Static helper class to make creating notifications easier.
 */
public final class NotificationHelper {

	/**
	 * Shows new notification that will display a message to the user.
	 * 
	 * @param context Android platform context
	 * @param notificationId unique ID of the notification
	 * @param tickerText text to show as a ticker at first
	 * @param contentTitle title of the notification
	 * @param contentText body of the notification
	 * @param smallIcon small icon to display in notification bar
	 * @param picture picture to display in notifications list
	 * @param onlyOnce if true notification will be removed when the user clicks it
	 */
	public static void showNotification(final Context context,
                                        final int notificationId, final CharSequence tickerText,
                                        final CharSequence contentTitle, final CharSequence contentText,
                                        final int smallIcon, final Bitmap picture, boolean onlyOnce) {
		final long timestamp = System.currentTimeMillis();
		final Intent notificationIntent = new Intent(context, StartActivity.class);
		// Carries the notification id to StartActivity.
		notificationIntent.putExtra("com.ixlalor.stepscommon.utils.EXTRA_FROM_NOTIFICATION", notificationId);
		// SINGLE_TOP with CLEAR_TOP reuses a StartActivity already in the task. Activities above
		// it are removed, and the intent goes to onNewIntent instead of creating a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id is the request code, so each id has its own PendingIntent: an older
		// notification keeps its id, and ONE_SHOT spends only the one that was tapped.
		// IMMUTABLE: Android 12 and newer refuse a PendingIntent that names no mutability.
		final PendingIntent contentIntent = PendingIntent.getActivity(
				context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setTicker(tickerText)
			.setContentTitle(contentTitle)
			.setContentText(contentText)
			.setSmallIcon(smallIcon)
			.setLargeIcon(picture)
			.setContentIntent(contentIntent)
			.setWhen(timestamp);
		final Notification notification = builder.build();
		if (onlyOnce) {	//remove notification once the user clicks it
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		final NotificationManager notificationManager =
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification.
		notificationManager.notify(notificationId, notification);
	}
}
