/*
 * Receives cloud messaging broadcasts, logs them, and forwards normal push messages to
 * StepsService as a PUSH action carrying the original extras. Intents without extras are dropped.
 * The message type then decides between logging a send error, logging messages deleted on the
 * server, forwarding, or warning about an unknown type.
 */
package com.ixlalor.stepscommon.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlalor.stepscommon.service.StepsService;
import com.ixlalor.stepscommon.utils.AppLog;

public class GcmReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.traceToFile("GcmReceiver", "onReceive");
    
    Bundle extras = intent.getExtras();
    // Both null and empty extras end processing before the type is looked at.
    if (extras == null) {
      AppLog.logError("GcmReceiver", "onReceive: Intent has no extras");
      return;
    }
    if (extras.isEmpty()) {
      AppLog.logWarning("GcmReceiver", "onReceive: Intent extras are empty");
      return;
    }

    GoogleCloudMessaging.getInstance(context);
    
    // determine the message type; plain messages carry no type extra
    String messageType;
    // Any other action leaves the type null, which falls through to the unknown-message warning; a
    // RECEIVE intent without a message_type extra counts as a normal message.
    if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
      messageType = null;
    } else {
      messageType = intent.getStringExtra("message_type");
      if (messageType == null) {
        messageType = "gcm";
      }
    }

    if ("send_error".equals(messageType)) {
      AppLog.logWarning("GcmReceiver", "onReceive: Send error: " + extras.toString());
      
    } else if ("deleted_messages".equals(messageType)) {
      AppLog.logInfo("GcmReceiver", "onReceive: Deleted messages on server: " + extras.toString());
      
    } else if ("gcm".equals(messageType)) {
      AppLog.traceToFile("GcmReceiver", "onReceive: Received push notification: " + extras.toString());
      
      Intent serviceIntent = new Intent(context, StepsService.class);
      // The action is built from the package name, so it matches whichever package this code runs
      // in.
      serviceIntent.setAction(context.getPackageName() + ".StepsService.PUSH");
      // putExtras(Intent) copies every extra of the received intent into the service intent.
      serviceIntent.putExtras(intent);
      context.startService(serviceIntent);
      
    } else {
      AppLog.logWarning("GcmReceiver", "onReceive: Unknown message '" + messageType + "': " + extras.toString());
    }
  }
  
}
