/*
 * On status 200, replaces the stored messages and threads with the server's list. The ids already
 * stored are collected first, because after the clear every friend request would otherwise look
 * new. Each message is stored, its sender is saved as a participant, and its id is appended to
 * that sender's thread, which is keyed by the sender id.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.JsonList;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.MessageModel;
import com.ixlalor.stepscommon.utils.NotificationHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the user's messages (cheers and friend requests) into MessageModel, with a thread of
 * message ids and a participant record for each sender, and broadcasts MessageModel.CHANGED. A
 * friend request not seen before posts notification 1965, which opens the friends.
 */
final class MessagesTask extends BaseTask {

	public MessagesTask(Context context) {
		super(context);
		interval = 300;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		ApiResponse response = request("https://api.example/messages", null);
		if (response.statusCode != 200) {
			return false;
		}
		MessageModel model = new MessageModel(context);
		Set<String> known = new HashSet<String>();
		for (JsonRecord message : model.messages.getAllObjects()) {
			known.add(message.getString("id", ""));
		}
		// Threads are rebuilt from scratch below, so a message gone from the server also leaves
		// its thread; participants are not cleared and keep older senders.
		model.messages.clear();
		model.threads.clear();
		JsonRecord newRequest = null;
		for (JsonRecord message : response.body.getObjectList("messages")) {
			model.messages.putObject(message);
			String sender = message.getString("senderId", "");
			JsonRecord participant = new JsonRecord();
			participant.putString("id", sender);
			participant.putString("nick", message.getString("senderNick", ""));
			model.participants.putObject(participant);
			JsonRecord thread = model.threads.getObject(sender);
			JsonList ids = thread.getArray("messages");
			ids.add(message.getString("id", ""));
			thread.putString("id", sender);
			thread.putArray("messages", ids);
			model.threads.putObject(thread);
			// Example: with stored ids {a, b} and a server list holding friend requests b and c,
			// only c notifies; if c and d were both new, d, the later one, is the one named.
			if (message.getString("category", "").equals("friendRequest") && !known.contains(message.getString("id", ""))) {
				newRequest = message;
			}
		}
		if (newRequest != null) {
			NotificationHelper.showNotification(context, 1965, context.getText(R.string.newFriendRequest),
					context.getText(R.string.newFriendRequest), newRequest.getString("senderNick", ""),
					R.drawable.ic_tab_friends, null, true);
		}
		model.broadcast(context.getPackageName() + ".MessageModel.CHANGED");
		return true;
	}
}
