/*
 * Tests the balance screen, withdrawing to a bank card and the income history, all as seeded user
 * 1. openCash reaches CashActivity from MyIncomeActivity with the balance as an extra. fillIn
 * submits the form and payWith answers the password dialog. Each outcome is checked by toast,
 * dialog state, started screens and the backend store's cashes and incomes rows. cutNetwork and a
 * restored "server" property simulate a dead network mid-test.
 */
package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Store;

/**
 * My balance (MyIncomeActivity), withdrawing it to a bank card against the pay password
 * (CashActivity) and the income and expense history (MyIncomeDetailActivity). Seed: user 1 has a
 * balance of 180.00 and the pay password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

	@Before
	public void setUp() {
		// Restores the seed before each test, so the balance starts at 180.00 and cashes is empty.
		TestSupport.startBackend();
		TestSupport.loginAs(1);
	}

	@Test
	public void withdrawalWithTheRightPayPasswordLowersTheBalanceAndShowsInTheHistory() {
		CashActivity cash = openCash();
		fillIn(cash, "50");
		payWith("123456");
		// The screen finishes only after the backend accepts, so waiting on it covers the request.
		TestSupport.waitFor(cash::isFinishing);
		assertEquals("提交申请成功，预计3到5个工作日内到账，请注意查收！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(MyActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());

		MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
		// A freshly built income screen must show 180.00 − 50 = 130.00.
		TestSupport.waitFor(() -> "130.00".equals(text(income, R.id.tv_cash)));
		income.findViewById(R.id.ll_cash).performClick();
		MyIncomeDetailActivity history = Robolectric
				.buildActivity(MyIncomeDetailActivity.class, shadowOf(income).getNextStartedActivity()).setup().get();
		ListView rows = ((PullToRefreshListView) history.findViewById(R.id.lv_income_detail)).getRefreshableView();
		// Three history rows between headers and footers; the row right after the headers is the
		// newest.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 3
				+ rows.getFooterViewsCount());
		View newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("提现", text(newest, R.id.tv_type));
		assertEquals("50.00元", text(newest, R.id.tv_money));
		assertEquals("余额：130.00元", text(newest, R.id.tv_balance));
		// The bank chosen in the popup reaches the backend's user row.
		assertEquals("中国银行储蓄卡", Store.user(1).optString("card_type"));
	}

	@Test
	public void wrongPayPasswordIsRefused() {
		CashActivity cash = openCash();
		fillIn(cash, "50");
		payWith("654321");
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cash.isFinishing());
		assertEquals(0, Store.rows("cashes").size());
		// The second of user 1's income rows in store order still carries the seeded balance.
		assertEquals("180.00", Store.where("incomes", r -> r.optInt("user_id") == 1).get(1).optString("balance"));
	}

	@Test
	public void withdrawalTheServerRefusesClosesItsProgressDialog() throws Exception {
		CashActivity cash = openCash();
		// CashActivity already holds "180.00" from its intent, so the local check lets 50 through.
		// The backend, with 180 − 150 = 30.00 left, refuses it.
		Store.addIncome(1, 2, -150); // withdrawn elsewhere meanwhile: 30.00 left
		fillIn(cash, "50");
		payWith("123456");
		TestSupport.waitFor(() -> "提现失败，服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(cash.isFinishing());
	}

	/** a failed pull keeps the list usable and its page: the next pull up asks for that page again */
	@Test
	public void historyPullsSurviveADeadNetwork() throws Exception {
		for (int i = 0; i < 10; i++) {
			Store.addIncome(1, 1, 1); // 12 rows: a second page of 2
		}
		MyIncomeDetailActivity history = Robolectric.buildActivity(MyIncomeDetailActivity.class).setup().get();
		PullToRefreshListView list = history.findViewById(R.id.lv_income_detail);
		ListView rows = list.getRefreshableView();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 10
				+ rows.getFooterViewsCount());
		// cutNetwork overwrites the property, so the working URL is kept to restore it.
		String server = System.getProperty("server");
		TestSupport.cutNetwork();
		TestSupport.pullUp(list);
		// The failed pull must end its refreshing state, or the next pull could not start.
		TestSupport.waitFor(() -> !list.isRefreshing());
		System.setProperty("server", server);
		TestSupport.pullUp(list);
		// Twelve rows only if the retry asked again for the page that failed, not the one after
		// it.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 12
				+ rows.getFooterViewsCount());

		TestSupport.cutNetwork();
		TestSupport.pullDown(list); // the rows are cleared while the request is out
		// Lays out the rows while they are cleared and the request is still out; the refresh must
		// still end.
		TestSupport.relayout(list);
		TestSupport.waitFor(() -> !list.isRefreshing());
	}

	@Test
	public void moreThanTheBalanceIsRefused() {
		CashActivity cash = openCash();
		// 181 exceeds 180.00, so the screen refuses it locally: a toast, no password dialog and no
		// cashes row.
		fillIn(cash, "181");
		assertEquals("您的余额不足!请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		assertEquals(0, Store.rows("cashes").size());
	}

	/** MyIncomeActivity shows the balance; its cash button opens CashActivity with it */
	private static CashActivity openCash() {
		MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
		TestSupport.waitFor(() -> "180.00".equals(text(income, R.id.tv_cash)));
		income.findViewById(R.id.btn_cash).performClick();
		Intent intent = shadowOf(income).getNextStartedActivity();
		// The balance travels to CashActivity as the string extra "money".
		assertEquals("180.00", intent.getStringExtra("money"));
		return Robolectric.buildActivity(CashActivity.class, intent).setup().get();
	}

	/** types the amount, the holder and the card number, picks the bank and taps 提现 */
	private static void fillIn(CashActivity cash, String amount) {
		((EditText) cash.findViewById(R.id.et_cash)).setText(amount);
		((EditText) cash.findViewById(R.id.et_name)).setText("张建国");
		// The bank is picked in a popup window, whose confirm button sets the card type text.
		cash.findViewById(R.id.tv_cardType).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_sure).performClick();
		assertEquals("中国银行储蓄卡", text(cash, R.id.tv_cardType));
		((EditText) cash.findViewById(R.id.et_cardNum)).setText("6217000010001234567");
		cash.findViewById(R.id.btn_cash).performClick();
	}

	/** enters the pay password in the dialog and confirms */
	private static void payWith(String password) {
		// The latest dialog is the pay-password dialog opened by the 提现 button in fillIn.
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_password)).setText(password);
		dialog.findViewById(R.id.clickbtn).performClick();
	}

	/**
	 * One overload reads from an activity, the other from a detached row view built by the
	 * adapter.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
