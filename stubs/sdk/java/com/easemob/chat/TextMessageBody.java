// Stand-in for the Easemob chat SDK's com.easemob.chat.TextMessageBody (not the real SDK): the text of
// an EMMessage.
package com.easemob.chat;

public class TextMessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
