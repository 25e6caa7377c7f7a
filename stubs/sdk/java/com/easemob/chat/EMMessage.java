// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage (not the real SDK): a text message
// from one user name to another, kept in memory by EMChatManager.
package com.easemob.chat;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private final String from;
	private final String to;
	private final ChatType chatType;
	private final TextMessageBody body;

	private EMMessage(String from, String to, ChatType chatType, String content) {
		this.from = from;
		this.to = to;
		this.chatType = chatType;
		this.body = new TextMessageBody(content);
	}

	/** A text message from the logged-in user to username, to pass to EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), username,
				ChatType.Chat, content);
	}

	/**
	 * (stand-in only) A text message from username to the logged-in user, to pass to
	 * EMChatManager.receiveMessage as if the chat server had delivered it.
	 */
	public static EMMessage createTxtReceiveMessage(String content, String username) {
		return new EMMessage(username, EMChatManager.getInstance().getCurrentUser(),
				ChatType.Chat, content);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public TextMessageBody getBody() {
		return body;
	}
}
