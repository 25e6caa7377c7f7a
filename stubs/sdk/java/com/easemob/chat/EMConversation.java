// Stand-in for the Easemob chat SDK's com.easemob.chat.EMConversation (not the real SDK): the messages
// exchanged with one user name, in memory, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other side's user name. */
	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** Received messages not yet marked as read. */
	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}
}
