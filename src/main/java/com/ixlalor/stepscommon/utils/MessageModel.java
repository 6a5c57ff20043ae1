/*
 * Keeps other users' messages, conversation threads and participants in three StringDb stores
 * named after them, and picks out messages by their "category" field. getCheers and
 * getFriendRequests both go through getMessages, so every call reads the whole message store.
 * broadcast sends a bare intent with the given action.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages from other users (cheers and friend requests) by message id, with the conversation
 * threads and participants they belong to.
 */
public final class MessageModel {

	public Context context;

	public StringDb messages;

	public StringDb threads;

	public StringDb participants;

	public MessageModel(Context context) {
		this.context = context;
		messages = new StringDb(context, "messages");
		threads = new StringDb(context, "threads");
		participants = new StringDb(context, "participants");
	}

	public void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * The category is read with a "" default, so a message that has no category never shows up as
	 * a cheer or a friend request. A new list is built on every call, so callers may sort or
	 * change it.
	 */
	private List<JsonRecord> getMessages(String category) {
		List<JsonRecord> found = new ArrayList<JsonRecord>();
		for (JsonRecord message : messages.getAllObjects()) {
			if (message.getString("category", "").equals(category)) {
				found.add(message);
			}
		}
		return found;
	}

	/**
	 * @return the received cheers, in a list the caller may sort
	 */
	public List<JsonRecord> getCheers() {
		return getMessages("cheer");
	}

	/**
	 * @return the friend requests not answered yet ("id" is the message id, "senderId" the user)
	 */
	public List<JsonRecord> getFriendRequests() {
		return getMessages("friendRequest");
	}

	/**
	 * @return the cheer's picture, or null when it has none that decodes
	 */
	public Bitmap getCheerBitmap(JsonRecord cheer) {
		return cheer.getBitmap("image", null);
	}
}
