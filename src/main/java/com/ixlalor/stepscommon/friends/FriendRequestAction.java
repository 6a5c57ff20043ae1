/*
 * The two answers FriendRequestTask can send for a friend request.
 */
package com.ixlalor.stepscommon.friends;

enum FriendRequestAction { ACCEPT, REJECT }
