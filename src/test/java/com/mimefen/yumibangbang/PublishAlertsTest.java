/*
 * Checks the red marks on MainActivity's publish page. A chat message received through
 * EMChatManager turns the messages icon red, and clicking that row restores the plain icon and
 * starts the chat list. A push delivered through PushManager turns the publish icon red. Each test
 * logs in a seeded user against the started backend and builds MainActivity, after the chat
 * manager has been reset.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.igexin.sdk.PushManager;
import com.mimefen.yumibangbang.hxchat.ChatListActivity;

/**
 * The red marks on the Publish tab of MainActivity: "my messages" on an incoming chat
 * message, "my publish" on a pushed grab.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishAlertsTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		EMChatManager.getInstance().reset();
	}

	@Test
	public void incomingMessageMarksMyMessagesRed() {
		TestSupport.loginAs(1);
		MainActivity main = openMain();
		View publish = page(main, R.id.rl_publishMessage);
		ImageView icon = (ImageView) publish.findViewById(R.id.iv_publish_message);
		// The message is received synchronously here, so the icon is checked without waiting.
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("师傅在吗", "yumi_3"));
		// getCreatedFromResId gives the resource the icon's drawable came from, so icons are
		// compared by resource id.
		assertEquals(R.drawable.mynews_red, shadowOf(icon.getDrawable()).getCreatedFromResId());

		publish.findViewById(R.id.rl_publishMessage).performClick();
		// After the click the icon is back to the plain resource and ChatListActivity is the next
		// started activity.
		assertEquals(R.drawable.mynews, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pushedGrabMarksMyPublishRed() {
		TestSupport.loginAs(2);
		MainActivity main = openMain();
		View publish = page(main, R.id.rl_myPublish);
		ImageView icon = (ImageView) publish.findViewById(R.id.iv_my_publish);
		PushManager.deliver(RuntimeEnvironment.getApplication(), "rob");
		// The push with payload rob is handled after delivery, so the test waits for the red
		// publish icon.
		TestSupport.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.mypublish_red);
	}

	private static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}
}
