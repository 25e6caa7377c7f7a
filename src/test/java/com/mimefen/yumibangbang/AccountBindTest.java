/*
 * Drives BindActivity and BindPhoneActivity under Robolectric against a backend that setUp starts
 * before every test. Each test checks both the row text on screen and the rows in Store. Requests
 * finish asynchronously, so waitForRow and TestSupport.waitFor poll until the expected state shows
 * up.
 */
package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.SmsGateway;
import backend.Store;

/**
 * Binding and unbinding QQ (through the social stand-in) and a phone number (with the SMS
 * code) in BindActivity / BindPhoneActivity. Seed: user 5 has only the phone 13800000005 bound; user 1
 * has QQ and the phone 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	/**
	 * Row positions of the QQ and phone entries in the bind list.
	 */
	static final int QQ = 0, PHONE = 2;

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void qqBindsAndUnbinds() throws Exception {
		TestSupport.loginAs(5);
		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		ListView list = (ListView) bind.findViewById(R.id.listView);
		// Waits for the list to load from the server before tapping.
		waitForRow(list, QQ, "未绑定");

		click(list, QQ);
		waitForRow(list, QQ, "解绑");
		// After the QQ bind, user 5 must have a binds row of type 1.
		assertNotNull(binding(5, 1));

		// Tapping a bound row opens a confirm dialog; its positive button does the unbind.
		click(list, QQ);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRow(list, QQ, "未绑定");
		assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
		assertNull(binding(5, 1));
	}

	@Test
	public void phoneBindsWithTheSmsCodeAndTheListShowsItAtOnce() throws Exception {
		// User 1's type-3 binds row is removed first, so the phone row starts as unbound.
		Store.delete("binds", binding(1, 3).getInt("id"));
		TestSupport.loginAs(1);
		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		ListView list = (ListView) bind.findViewById(R.id.listView);
		waitForRow(list, PHONE, "未绑定");

		click(list, PHONE);
		// Robolectric only records the started intent; the test builds BindPhoneActivity from it
		// so the screen gets the same extras.
		Intent started = shadowOf(bind).getNextStartedActivity();
		BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, started).setup().get();
		((EditText) phone.findViewById(R.id.et_phone)).setText("13912345678");
		phone.findViewById(R.id.bt_code).performClick();
		// The code is read only after the success toast, so SmsGateway has already recorded it for
		// this number.
		TestSupport.waitFor(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) phone.findViewById(R.id.et_code)).setText(SmsGateway.lastCode("13912345678"));
		phone.findViewById(R.id.btn_bind).performClick();
		// The bind list is checked again without being recreated, which shows it updates as soon
		// as the phone screen closes.
		TestSupport.waitFor(phone::isFinishing);

		waitForRow(list, PHONE, "解绑");
		// The type-3 row's openid and the user record both hold the new number.
		assertEquals("13912345678", binding(1, 3).getString("openid"));
		assertEquals("13912345678", Store.user(1).getString("phone"));
	}

	@Test
	public void phoneWithAWrongSmsCodeIsRefused() throws Exception {
		TestSupport.loginAs(5);
		// Built without an intent, unlike the bind flow above.
		BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.et_phone)).setText("13912345678");
		phone.findViewById(R.id.bt_code).performClick();
		TestSupport.waitFor(() -> SmsGateway.lastCode("13912345678") != null);
		// Picks a code that is sure to differ from the one sent.
		String wrong = SmsGateway.lastCode("13912345678").equals("000000") ? "111111" : "000000";
		((EditText) phone.findViewById(R.id.et_code)).setText(wrong);
		phone.findViewById(R.id.btn_bind).performClick();
		TestSupport.waitFor(() -> "绑定失败，服务器错误！".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the screen stays open, and user 5's existing phone binding is unchanged.
		assertFalse(phone.isFinishing());
		assertEquals("13800000005", binding(5, 3).getString("openid"));
	}

	private static org.json.JSONObject binding(int userId, int type) {
		return Store.first("binds", r -> r.optInt("user_id") == userId && r.optInt("type") == type);
	}

	private static void click(ListView list, int position) {
		// A fresh row view is built for the click, with the position used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** waits until the row at position shows the bind state text */
	private static void waitForRow(ListView list, int position, String state) {
		// A count of 3 means the list has loaded. getView with null builds a new row on each poll,
		// so the text reflects the adapter's current data.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && state.equals(
				((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_isBind)).getText()
						.toString()));
	}
}
