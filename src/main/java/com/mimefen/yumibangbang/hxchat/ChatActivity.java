/*
 * Runs a one-to-one text chat with the account passed as userId. Messages load from the chat SDK's
 * EMConversation into a two-type ListView. After a send succeeds, and after a new-message event
 * from that same peer, refresh() reloads the list, marks it read and scrolls to the end. The event
 * listener is registered at the end of onCreate and removed in onDestroy. The peer's nickname is
 * saved in the "chat" preferences under userId, where ChatListActivity reads it back.
 */
package com.mimefen.yumibangbang.hxchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：与 userId（对方的聊天账号）的单聊，intent 的 nickname 作标题
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		EMEventListener {
	private ImageView back;
	private TextView tv_title;
	private ListView message_list;
	private EditText input_content;
	private Button send;
	private String userId;
	private EMConversation conversation;
	/**
	 * Replaced as a whole by refresh() with the conversation's message list. The adapter always
	 * reads this field, so the field must be reassigned before notifyDataSetChanged is called.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		String nickname = getIntent().getStringExtra("nickname");
		// 记下对方的昵称，会话列表用它显示
		getSharedPreferences("chat", MODE_PRIVATE).edit()
				.putString(userId, nickname).commit();

		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(nickname);
		message_list = (ListView) findViewById(R.id.message_list);
		input_content = (EditText) findViewById(R.id.input_content);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);

		// Must be fetched before refresh() runs, because refresh() reads the conversation and the
		// adapter reads the list that refresh() fills.
		conversation = EMChatManager.getInstance().getConversation(userId);
		adapter = new MessageAdapter();
		message_list.setAdapter(adapter);
		refresh();
		// Subscribes only to new-message events. onDestroy unregisters this, so the manager stops
		// calling into the finished activity.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/**
	 * Marks everything read, so a return to ChatListActivity shows no unread badge for this peer.
	 * It then swaps in the current messages, redraws, and selects the last row so the newest
	 * message is in view.
	 */
	private void refresh() {
		conversation.markAllMessagesAsRead();
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		message_list.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.send:
			sendText();
			break;
		default:
			break;
		}
	}

	private void sendText() {
		String text = input_content.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and nothing is
		// sent.
		if (text.length() == 0) {
			ToastUtil.toast(this, "请输入内容");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The SDK callback changes views only inside runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The input is cleared only on success, so after a failure the typed text
						// stays in the box for another try.
						input_content.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toast(ChatActivity.this, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// Only messages whose sender is the open peer cause a refresh; messages from anyone else
		// stay unread here.
		if (userId.equals(message.getFrom())) {
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView hands getView a recycled view only of the same type. A
			// reused convertView therefore already has the right sent or received layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is a message from the peer and uses the received layout. Type 0 is every
			// other message and uses the sent layout.
			return userId.equals(messages.get(position).getFrom()) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						getItemViewType(position) == 1 ? R.layout.item_recivier_message
								: R.layout.item_send_message, null);
			}
			TextView item_message = (TextView) convertView
					.findViewById(R.id.item_message);
			// This runs for both new and recycled views, so a reused row never keeps the previous
			// message's text.
			item_message.setText(messages.get(position).getBody().getMessage());
			return convertView;
		}
	}
}
