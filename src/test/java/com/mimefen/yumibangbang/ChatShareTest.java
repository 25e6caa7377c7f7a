/*
 * Drives the chat, share and invite-code screens and the push receiver against the backend started
 * before each test. Each test first logs in a seeded user through TestSupport.loginAs; the chat
 * tests then also log that user into the chat manager under the "im" name stored in the "user"
 * preferences. Screens are built with Robolectric, and the activities they start are taken from
 * shadowOf(...).getNextStartedActivity() and built in turn. List rows are inflated through their
 * adapters so their text can be read. Server-side results are checked directly through Store once
 * the screens have answered.
 */
package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.igexin.sdk.PushManager;
import com.mimefen.yumibangbang.hxchat.ChatActivity;
import com.mimefen.yumibangbang.hxchat.ChatListActivity;

import backend.Store;

/**
 * Chat (ChatActivity, ChatListActivity), my share page and invite codes (MyShareActivity,
 * YqCodeActivity), and the push receiver. Seed: user 3 王先生 (chat name yumi_3) entered user 1
 * 张师傅's code YM0001.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatShareTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// The chat manager is reset after the backend starts, because the counts asserted below
		// (one conversation, one message, one unread) assume nothing is left over from an earlier
		// test.
		EMChatManager.getInstance().reset();
	}

	/** logs in to chat as MainActivity.loginHX does, with the stored chat name */
	private static void loginChat(int userId) {
		// The login has to come first: the "im" value read next comes from the "user" preferences,
		// and getString returns null when nothing is stored there.
		TestSupport.loginAs(userId);
		String im = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("im", null);
		// All three callbacks are empty, so the tests don't wait on the login. Its effect is
		// checked only through the screens built afterwards.
		EMChatManager.getInstance().login(im, "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// populateItems makes the shadow list take its rows from the adapter. The requested row is
		// then inflated fresh, with no convert view, so its text views can be read directly.
		shadowOf(list).populateItems();
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void messageFromAWorkersCardShowsInTheConversationAndBothLists() {
		// User 3 opens skill card 1 the way the nearby list opens it, with extra "id" "1". Its
		// title filling in means the card has loaded before goutong is tapped.
		loginChat(3);
		// skill card 1 of 张师傅 (chat name yumi_1), opened as the nearby list opens it: its goutong button
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoApplyforActivity.class);
		intent.putExtra("id", "1");
		DetailInfoApplyforActivity card = Robolectric.buildActivity(DetailInfoApplyforActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(card, R.id.title).length() > 0);
		card.findViewById(R.id.goutong).performClick();
		// The chat is built from the very intent the card started, so the partner's name in
		// tv_title comes from that intent's extras.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(card).getNextStartedActivity())
				.setup().get();
		assertEquals("张师傅", text(chat, R.id.tv_title));
		((EditText) chat.findViewById(R.id.input_content)).setText("明天上午有空吗");
		chat.findViewById(R.id.send).performClick();

		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		// Exactly one message after one send: the list holds only what this test sent, since the
		// chat manager was reset.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("明天上午有空吗", text(row(messages, 0), R.id.item_message));
		assertEquals("", text(chat, R.id.input_content));

		// A fresh conversation list for the sender shows one conversation, previewing the last
		// message. Tapping it must start ChatActivity again with "userId" yumi_1 and the partner's
		// nickname.
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ListView conversations = (ListView) list.findViewById(R.id.list);
		assertEquals(1, conversations.getAdapter().getCount());
		View first = row(conversations, 0);
		assertEquals("张师傅", text(first, R.id.name));
		assertEquals("明天上午有空吗", text(first, R.id.message));
		conversations.performItemClick(first, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("yumi_1", next.getStringExtra("userId"));
		assertEquals("张师傅", next.getStringExtra("nickname"));

		// the chat server hands it to 张师傅: once he logs in on the device, his 我的消息 holds it unread
		loginChat(1);
		View received = row((ListView) Robolectric.buildActivity(ChatListActivity.class).setup().get()
				.findViewById(R.id.list), 0);
		assertEquals("明天上午有空吗", text(received, R.id.message));
		assertEquals("1", text(received, R.id.unread_msg_number));
	}

	@Test
	public void incomingMessageIsUnreadInTheListUntilTheChatIsOpened() {
		loginChat(1);
		// The message is received while no chat screen is open, so the list built next must show
		// it as unread, with the badge visible.
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("师傅在吗", "yumi_3"));
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ListView conversations = (ListView) list.findViewById(R.id.list);
		View first = row(conversations, 0);
		assertEquals("yumi_3", text(first, R.id.name));
		assertEquals("1", text(first, R.id.unread_msg_number));
		assertEquals(View.VISIBLE, first.findViewById(R.id.unread_msg_number).getVisibility());

		conversations.performItemClick(first, 0, 0);
		// The chat is built from the intent the list row started, so it opens on the yumi_3
		// conversation holding the received message.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertEquals("师傅在吗", text(row(messages, 0), R.id.item_message));
		// This second message arrives while the chat is open and joins its list without the screen
		// being rebuilt, which brings the count to 2.
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("明天见", "yumi_3"));
		assertEquals(2, messages.getAdapter().getCount());

		// A fresh list is built after the chat has been opened; by then the conversation's unread
		// count must read 0.
		Robolectric.buildActivity(ChatListActivity.class).setup();
		assertEquals(0, EMChatManager.getInstance().getConversation("yumi_3").getUnreadMsgCount());
	}

	@Test
	public void shareScreenShowsMyCodeAndMyInvitees() {
		TestSupport.loginAs(1);
		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		TestSupport.waitFor(() -> text(share, R.id.qt_code).equals("YM0001"));
		GridView grid = (GridView) share.findViewById(R.id.gv_share);
		assertEquals(1, grid.getAdapter().getCount());
		View invitee = grid.getAdapter().getView(0, null, grid);
		assertEquals("王先生", text(invitee, R.id.tv_name));
		assertEquals(View.GONE, share.findViewById(R.id.tv_tip).getVisibility());
	}

	@Test
	public void friendsCodeIsAcceptedOnce() {
		TestSupport.loginAs(4);
		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		TestSupport.waitFor(() -> text(share, R.id.qt_code).equals("YM0004"));
		assertEquals(View.VISIBLE, share.findViewById(R.id.tv_tip).getVisibility());

		submitCode(share, "YM0002");
		TestSupport.waitFor(() -> "填写邀请码成功".equals(ShadowToast.getTextOfLatestToast()));
		submitCode(share, "YM0001");
		TestSupport.waitFor(() -> "您已经填写过邀请码了".equals(ShadowToast.getTextOfLatestToast()));

		TestSupport.loginAs(2);
		// User 2's grid then lists exactly one invitee, and the shares table holds one row with
		// fid 4, so the refused code left no record.
		MyShareActivity inviter = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		GridView grid = (GridView) inviter.findViewById(R.id.gv_share);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, Store.where("shares", r -> r.optInt("fid") == 4).size());
	}

	/**
	 * Goes from bt_code to YqCodeActivity, enters the code and submits. The screen must already be
	 * finishing right after the tap; callers wait separately for the result toast.
	 */
	private static void submitCode(Activity share, String code) {
		share.findViewById(R.id.bt_code).performClick();
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(YqCodeActivity.class.getName(), next.getComponent().getClassName());
		YqCodeActivity yq = Robolectric.buildActivity(YqCodeActivity.class, next).setup().get();
		((EditText) yq.findViewById(R.id.et_code)).setText(code);
		yq.findViewById(R.id.submit).performClick();
		assertTrue(yq.isFinishing());
	}

	@Test
	public void pushedGrabIsBroadcastUnlessPushIsOff() {
		TestSupport.loginAs(2);
		Application app = RuntimeEnvironment.getApplication();
		List<String> got = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter("rob.broadcast.action"));

		PushManager.deliver(app, "rob");
		// idle(50) lets the delivery reach the receiver before counting. The later check uses the
		// same wait, so a missing broadcast is shown only within that window.
		TestSupport.idle(50);
		assertEquals(1, got.size());

		// MyActivity → 推送设置 → 否
		Intent intent = new Intent(app, SetupActivity.class).putExtra("flag", 11);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		setup.findViewById(R.id.radio_no).performClick();
		// Waits until the backend stores is_push 2 for user 2, so the second delivery happens only
		// after the setting has been saved.
		TestSupport.waitFor(() -> Store.user(2).optInt("is_push") == 2);
		PushManager.deliver(app, "rob");
		TestSupport.idle(50);
		assertEquals(1, got.size());
	}
}
