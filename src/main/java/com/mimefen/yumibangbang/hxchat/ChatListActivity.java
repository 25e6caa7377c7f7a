/*
 * Lists every chat conversation with a name, the last message and an unread badge, and opens
 * ChatActivity for the tapped row. The name comes from the "chat" preferences that ChatActivity
 * writes. The list is rebuilt in onResume, so coming back from a chat shows the counts that
 * ChatActivity marked read.
 */
package com.mimefen.yumibangbang.hxchat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mimefen.yumibangbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：会话列表，点击进入聊天
 */
public class ChatListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ImageView back;
	private ListView list;
	private TextView tv_tip;
	private SharedPreferences chat;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		// The same preferences file ChatActivity writes nicknames into, keyed by the peer's user
		// name.
		chat = getSharedPreferences("chat", MODE_PRIVATE);
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		adapter = new ConversationAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天返回时刷新未读数和最后一条消息
		conversations = new ArrayList<EMConversation>(EMChatManager
				.getInstance().getAllConversations().values());
		// The list was just replaced, so the adapter must be told before the empty tip is toggled.
		adapter.notifyDataSetChanged();
		if (conversations.isEmpty()) {
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("暂无消息");
		} else {
			tv_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the raw user name when no nickname was ever saved, for example for a peer who wrote
	 * first before any chat screen was opened.
	 */
	private String nickname(EMConversation conversation) {
		return chat.getString(conversation.getUserName(),
				conversation.getUserName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions follow the iteration order of the map that getAllConversations returns;
		// nothing sorts it.
		EMConversation conversation = conversations.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", conversation.getUserName());
		intent.putExtra("nickname", nickname(conversation));
		startActivity(intent);
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so name, last message and badge are all set for every row, and no
			// value from an earlier row stays.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.ease_conversation_item, null);
			}
			EMConversation conversation = conversations.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView unread = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			name.setText(nickname(conversation));
			message.setText(conversation.getLastMessage().getBody().getMessage());
			int count = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(count));
			// INVISIBLE keeps the badge's space in the layout, so rows with and without unread
			// messages line up the same.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
