// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (not the real SDK, no chat
// server): login takes any non-empty user name; conversations and messages live in memory for the
// process, per user; a sent message is handed to its addressee as the chat server would, unread; one
// for the logged-in user (sent, or handed in through receiveMessage) reaches the registered listeners
// as EventNewMessage on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	/** EMCallBack.onError code for a missing user name or a call before login. */
	public static final int ERROR_INVALID_USER = 1;

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	/** logged-in user name -> (other side -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.trim().length() == 0) {
			callback.onError(ERROR_INVALID_USER, "user name is empty");
			return;
		}
		synchronized (this) {
			currentUser = userName;
		}
		Log.d(TAG, "logged in as " + userName);
		callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversation with userName, created empty if there is none. */
	public synchronized EMConversation getConversation(String userName) {
		return conversation(currentUser, userName);
	}

	/** owner's conversation with userName, created empty if there is none. */
	private synchronized EMConversation conversation(String owner, String userName) {
		Map<String, EMConversation> mine = conversations.get(owner);
		if (mine == null) {
			mine = new LinkedHashMap<String, EMConversation>();
			conversations.put(owner, mine);
		}
		EMConversation conversation = mine.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			mine.put(userName, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversations that hold at least one message, by the other side's name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (mine != null) {
			for (Map.Entry<String, EMConversation> e : mine.entrySet()) {
				if (e.getValue().getMsgCount() > 0) {
					result.put(e.getKey(), e.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Adds a message made by EMMessage.createTxtSendMessage to its conversation (getTo()) and hands it
	 * to the addressee.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (getCurrentUser() == null) {
			if (callback != null) {
				callback.onError(ERROR_INVALID_USER, "not logged in");
			}
			return;
		}
		getConversation(message.getTo()).addMessage(message, false);
		deliver(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * (stand-in only) Delivers a message made by EMMessage.createTxtReceiveMessage as the chat server
	 * would (see deliver).
	 */
	public void receiveMessage(EMMessage message) {
		if (getCurrentUser() == null) {
			Log.d(TAG, "not logged in, message from " + message.getFrom() + " dropped");
			return;
		}
		deliver(message);
	}

	/**
	 * Adds a message to its addressee's conversation with its sender as unread; when the addressee is
	 * logged in, tells the listeners registered for EventNewMessage, on the main thread.
	 */
	private void deliver(EMMessage message) {
		conversation(message.getTo(), message.getFrom()).addMessage(message, true);
		if (message.getTo().equals(getCurrentUser())) {
			notifyListeners(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		Set<EMNotifierEvent.Event> set = EnumSet.noneOf(EMNotifierEvent.Event.class);
		set.addAll(Arrays.asList(events));
		listeners.put(listener, set);
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** (stand-in only) Forgets the user, conversations and listeners, as a new process would. */
	public synchronized void reset() {
		currentUser = null;
		conversations.clear();
		listeners.clear();
	}

	private void notifyListeners(final EMNotifierEvent event) {
		final List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : listeners.entrySet()) {
				if (e.getValue().contains(event.getEvent())) {
					targets.add(e.getKey());
				}
			}
		}
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				for (EMEventListener listener : targets) {
					listener.onEvent(event);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}
}
