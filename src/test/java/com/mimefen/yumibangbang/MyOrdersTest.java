/*
 * Robolectric tests of the order lifecycle between worker 1 and publisher 2 on demand 2: grab,
 * cancel, confirm, finish and evaluate. Most steps that only set up state are done by posting
 * straight to the backend. Many tests first call grab(), which posts a rob and returns its id,
 * then log in as the side whose screen is under test, build that activity and wait for its rows.
 * Outcomes are checked in toasts, row texts and Store rows of robs, demands, incomes and evals.
 * The last two tests call JSONPaser and ListViewUtil directly, without any screen.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.ListViewUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;

import backend.Store;

/**
 * My grabs (MyApplyForActivity), my demands (MyPublishActivity), their applicants
 * (TransactionProgressActivity: confirm, finish) and the evaluation after an order
 * (PublishCommentActivity). Seed: user 2 李女士 publishes demand 2 "小型搬家" (deposit 100), which
 * user 3 王先生 has grabbed (rob 4, waiting); users 1 张师傅 and 5 陈阿姨 are certified workers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * DEMAND is the seeded demand 2, and WORKER and PUBLISHER are the seeded user ids.
	 */
	static final int WORKER = 1, PUBLISHER = 2, DEMAND = 2;

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void workerSeesGrabAndCancelsItWhilePending() throws Exception {
		// A bid of 450 is shown with two decimals, as "出价:450.00元". The 100 in "已付" is the
		// demand's deposit.
		int robId = grab(WORKER, DEMAND, 450);
		TestSupport.loginAs(WORKER);
		MyApplyForActivity list = Robolectric.buildActivity(MyApplyForActivity.class).setup().get();
		View row = waitForRow(list, R.id.lv_my_apply, 0);
		assertEquals("小型搬家", text(row, R.id.tv_content));
		assertEquals("等待确认", text(row, R.id.tv_status));
		assertEquals("已付:100元", text(row, R.id.tv_advance));
		assertEquals("出价:450.00元", text(row, R.id.tv_money));

		// Cancelling first asks for confirmation, and sure() presses that dialog's btn_sure.
		row.findViewById(R.id.btn_cancel).performClick();
		sure();
		TestSupport.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_my_apply)).getRefreshableView();
		// The cancelled grab leaves the list, while the worker's other grab 空调不制冷维修 stays.
		TestSupport.waitFor(() -> rowWithText(lv.getAdapter(), lv, R.id.tv_content, "小型搬家") == null);
		assertEquals("空调不制冷维修", text(waitForRow(list, R.id.lv_my_apply, 1), R.id.tv_content));
		// A successful cancel deletes the rob row itself.
		assertNull(Store.get("robs", robId));
	}

	@Test
	public void cancelIsRefusedOnceThePublisherConfirmed() throws Exception {
		int robId = grab(WORKER, DEMAND, 450);
		TestSupport.loginAs(WORKER);
		MyApplyForActivity list = Robolectric.buildActivity(MyApplyForActivity.class).setup().get();
		View row = waitForRow(list, R.id.lv_my_apply, 0);
		// The publisher confirms through the backend after the row is already on screen, so the
		// row still offers cancel. The backend refuses the cancel, and the rob keeps status 2.
		assertEquals(100, post("code", "confirm_rob", "id", "" + robId, "user_id", "" + PUBLISHER).getInt("status"));

		row.findViewById(R.id.btn_cancel).performClick();
		sure();
		TestSupport.waitFor(() -> "取消订单失败，对方正在确认合作...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Store.get("robs", robId).getInt("status"));
	}

	@Test
	public void publisherSeesDemandAndApplicantsAndConfirmsOne() throws Exception {
		int robId = grab(WORKER, DEMAND, 450);
		TestSupport.loginAs(PUBLISHER);
		MyPublishActivity myPublish = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
		// Demand 2 shows as 等待接单 while its applicants wait, and 寻找丢失的黑色钱包 is listed first.
		View row = waitForRowWithText(myPublish, R.id.lv_my_publish, R.id.tv_demand, "小型搬家");
		assertEquals("等待接单", text(row, R.id.tv_status));
		assertEquals("寻找丢失的黑色钱包", text(waitForRow(myPublish, R.id.lv_my_publish, 0), R.id.tv_demand));
		// The detail button starts the demand detail with the demand id as an int extra and flag
		// 1.
		row.findViewById(R.id.xiangxi).performClick();
		Intent detail = shadowOf(myPublish).getNextStartedActivity();
		assertEquals(DetailInfoDemandActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(DEMAND, detail.getIntExtra("id", -1));
		assertEquals(1, detail.getIntExtra("flag", -1));

		// Clicking the row itself opens the applicants screen, carrying the demand id and its
		// deposit of 100 as a double.
		row.performClick();
		Intent progressIntent = shadowOf(myPublish).getNextStartedActivity();
		assertEquals(DEMAND, progressIntent.getIntExtra("required_id", -1));
		assertEquals(100.0, progressIntent.getDoubleExtra("despoit", -1), 0);
		TransactionProgressActivity progress = Robolectric
				.buildActivity(TransactionProgressActivity.class, progressIntent).setup().get();
		ListView applicants = (ListView) progress.findViewById(R.id.lv_transaction);
		// Two applicants are listed: the seeded rob 4 of 王先生 and the new grab.
		TestSupport.waitFor(() -> applicants.getAdapter().getCount() == 2);
		assertTrue(text(progress.getWindow().getDecorView(), R.id.tv_content).startsWith("已有2位求职者"));
		View mine = rowWithText(applicants.getAdapter(), applicants, R.id.tv_name, "张师傅");
		assertEquals("出价:450.00元", text(mine, R.id.tv_money));
		assertEquals("等待确认", text(mine, R.id.tv_status));

		mine.findViewById(R.id.btn_confirm).performClick();
		sure();
		// Confirming closes the screen. The chosen rob becomes 2, the other applicant's rob 4
		// becomes 5 and the demand becomes 1.
		TestSupport.waitFor(progress::isFinishing);
		assertEquals(2, Store.get("robs", robId).getInt("status"));
		assertEquals(5, Store.get("robs", 4).getInt("status"));
		assertEquals(1, Store.get("demands", DEMAND).getInt("status"));
		ListView demands = ((PullToRefreshListView) myPublish.findViewById(R.id.lv_my_publish)).getRefreshableView();
		// The publisher's list, still alive, must come to show 已确认合作 for demand 2.
		TestSupport.waitFor(() -> {
			View r = rowWithText(demands.getAdapter(), demands, R.id.tv_demand, "小型搬家");
			return r != null && "已确认合作".equals(text(r, R.id.tv_status));
		});
	}

	@Test
	public void finishedOrderIsEvaluatedByWorkerAndShownInPublishersEvaluations() throws Exception {
		int robId = grab(WORKER, DEMAND, 450);
		post("code", "confirm_rob", "id", "" + robId, "user_id", "" + PUBLISHER);
		TestSupport.loginAs(PUBLISHER);
		TransactionProgressActivity progress = openProgress();
		ListView applicants = (ListView) progress.findViewById(R.id.lv_transaction);
		// Once confirmed, only the confirmed rob is listed, and its button reads 完成订单.
		TestSupport.waitFor(() -> applicants.getAdapter().getCount() == 1);
		View mine = applicants.getAdapter().getView(0, null, applicants);
		assertEquals("已确认合作", text(mine, R.id.tv_status));
		assertEquals("完成订单", text(mine, R.id.btn_confirm));
		mine.findViewById(R.id.btn_confirm).performClick();
		sure();
		TestSupport.waitFor(progress::isFinishing);
		// Finishing sets the rob to 3 and records an income of 450.00 for the worker. The last
		// income row is checked.
		assertEquals(3, Store.get("robs", robId).getInt("status"));
		List<JSONObject> incomes = Store.where("incomes", r -> r.optInt("user_id") == WORKER);
		assertEquals("450.00", incomes.get(incomes.size() - 1).getString("moneys"));

		TestSupport.loginAs(WORKER);
		MyApplyForActivity list = Robolectric.buildActivity(MyApplyForActivity.class).setup().get();
		View row = waitForRow(list, R.id.lv_my_apply, 0);
		assertEquals("合作完成", text(row, R.id.tv_status));
		row.findViewById(R.id.btn_comment).performClick();
		Intent commentIntent = shadowOf(list).getNextStartedActivity();
		PublishCommentActivity comment = Robolectric.buildActivity(PublishCommentActivity.class, commentIntent)
				.setup().get();
		// The form loads the other party's name before it is used.
		TestSupport.waitFor(() -> "李女士".equals(text(comment.getWindow().getDecorView(), R.id.tv_userName)));
		// rbt_center gives grade 2, as the eval check below shows.
		comment.findViewById(R.id.rbt_center).performClick();
		((EditText) comment.findViewById(R.id.et_comment)).setText("付款及时，沟通顺畅");
		comment.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// my_eval type 1 lists the evaluations received by the publisher. eval_info with grade 2
		// finds the same text.
		JSONObject eval = post("code", "my_eval", "type", "1", "user_id", "" + PUBLISHER, "page", "1")
				.getJSONArray("result").getJSONObject(0);
		assertEquals("付款及时，沟通顺畅", eval.getString("eval_content"));
		assertEquals(2, eval.getInt("grade"));
		assertEquals("张师傅", eval.getString("nickname"));
		JSONArray medium = post("code", "eval_info", "user_id", "" + PUBLISHER, "grade", "2", "page", "1")
				.getJSONArray("result");
		assertEquals("付款及时，沟通顺畅", medium.getJSONObject(0).getString("eval_content"));
	}

	@Test
	public void confirmIsRefusedWhenAnotherApplicantWasConfirmed() throws Exception {
		int robId = grab(WORKER, DEMAND, 450);
		TestSupport.loginAs(PUBLISHER);
		TransactionProgressActivity progress = openProgress();
		ListView applicants = (ListView) progress.findViewById(R.id.lv_transaction);
		TestSupport.waitFor(() -> applicants.getAdapter().getCount() == 2);
		View mine = rowWithText(applicants.getAdapter(), applicants, R.id.tv_name, "张师傅");
		// Another applicant (rob 4) is confirmed through the backend after the screen loaded, so
		// the on-screen confirm hits a demand that already has a partner.
		assertEquals(100, post("code", "confirm_rob", "id", "4", "user_id", "" + PUBLISHER).getInt("status"));

		mine.findViewById(R.id.btn_confirm).performClick();
		sure();
		TestSupport.waitFor(() -> "该需求已确认过合作者".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isFinishing());
		assertEquals(5, Store.get("robs", robId).getInt("status"));
		// The refused confirm changes nothing: this rob stays at 5 and the demand's apply_user
		// stays "3".
		assertEquals("3", Store.get("demands", DEMAND).getString("apply_user"));
	}

	@Test
	public void secondEvaluationOfAnOrderIsRefused() throws Exception {
		TestSupport.loginAs(WORKER);
		MyApplyForActivity list = Robolectric.buildActivity(MyApplyForActivity.class).setup().get();
		// 空调不制冷维修 is a seeded finished grab whose evaluation already exists, so another one is
		// refused and no evals row is added.
		View row = waitForRowWithText(list, R.id.lv_my_apply, R.id.tv_content, "空调不制冷维修");
		row.findViewById(R.id.btn_comment).performClick();
		PublishCommentActivity comment = Robolectric
				.buildActivity(PublishCommentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) comment.findViewById(R.id.et_comment)).setText("再评一次");
		int before = Store.rows("evals").size();
		comment.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		assertEquals(before, Store.rows("evals").size());
	}

	@Test
	public void publisherEvaluatesTheWorkerOfAFinishedDemand() throws Exception {
		int robId = grab(WORKER, DEMAND, 450);
		// Confirm and finish are posted in order, since finishing follows a confirmed rob. The
		// publisher's row then shows 合作完成.
		post("code", "confirm_rob", "id", "" + robId, "user_id", "" + PUBLISHER);
		post("code", "finish_rob", "id", "" + robId, "user_id", "" + PUBLISHER);
		TestSupport.loginAs(PUBLISHER);
		MyPublishActivity myPublish = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
		View row = waitForRowWithText(myPublish, R.id.lv_my_publish, R.id.tv_demand, "小型搬家");
		assertEquals("合作完成", text(row, R.id.tv_status));
		// haoping opens the evaluation form for the worker, and my_eval type 2 lists what the
		// worker received.
		row.findViewById(R.id.haoping).performClick();
		PublishCommentActivity comment = Robolectric
				.buildActivity(PublishCommentActivity.class, shadowOf(myPublish).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> "张师傅".equals(text(comment.getWindow().getDecorView(), R.id.tv_userName)));
		((EditText) comment.findViewById(R.id.et_comment)).setText("搬得又快又稳");
		comment.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(comment::isFinishing);
		JSONObject eval = post("code", "my_eval", "type", "2", "user_id", "" + WORKER, "page", "1")
				.getJSONArray("result").getJSONObject(0);
		assertEquals("搬得又快又稳", eval.getString("eval_content"));
		assertEquals("李女士", eval.getString("nickname"));
	}

	@Test
	public void applicantsReloadThatFailsLeavesNoStaleRow() throws Exception {
		TestSupport.loginAs(PUBLISHER);
		TransactionProgressActivity progress = openProgress();
		ListView applicants = (ListView) progress.findViewById(R.id.lv_transaction);
		// The wait is for one attached child view, not just the adapter count.
		TestSupport.waitFor(() -> applicants.getChildCount() == 1);
		TestSupport.idle(500); // the row's photo is in
		TestSupport.cutNetwork();
		// The broadcast makes the screen reload its applicants while the network is cut. The
		// reload fails with the shared error toast.
		progress.sendBroadcast(new Intent("update_roblist.broadcast.action"));
		TestSupport.waitFor(() -> MyJsonHttpResponseHandler.ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.idle(100);
		// After the failed reload, the earlier applicant row is gone from the list.
		assertEquals(0, applicants.getChildCount());
	}

	@Test
	public void myDemandWithAnEmptyAdvanceHasNoDeposit() throws Exception {
		JSONObject demand = post("code", "my_required", "user_id", "" + PUBLISHER, "page", "1", "type", "1")
				.getJSONArray("result").getJSONObject(0).put("advance", "");
		assertEquals(0, JSONPaser.parseMyPublish(new JSONArray().put(demand)).get(0).getDespoit(), 0);
	}

	@Test
	public void emptyListWithDividersMeasuresZero() {
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		lv.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1));
		// A divider height of 2 with no items must add nothing, so both the set height and
		// measureHeight come out as 0.
		lv.setDividerHeight(2);
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		ListViewUtil.setListViewHeightBasedOnChildren(lv);
		assertEquals(0, lv.getLayoutParams().height);
		assertEquals(0, ListViewUtil.measureHeight(lv));
	}

	// helpers

	/** TransactionProgressActivity as MyPublishListAdapter starts it for demand 2 */
	static TransactionProgressActivity openProgress() {
		// These are the extras that MyPublishListAdapter puts on the Intent for demand 2 and its
		// 100 deposit.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionProgressActivity.class)
				.putExtra("required_id", DEMAND).putExtra("despoit", 100.0);
		return Robolectric.buildActivity(TransactionProgressActivity.class, intent).setup().get();
	}


	/** a grab as DetailInfoDemandActivity sends it; answers the rob id */
	static int grab(int worker, int demand, int moneys) throws Exception {
		// Posts a rob the way the demand detail sends it. A status other than 100 fails the test,
		// with the response as message, and the new rob_id is returned.
		JSONObject r = post("code", "rob", "required_id", "" + demand, "moneys", "" + moneys, "user_id", "" + worker);
		assertEquals(r.toString(), 100, r.getInt("status"));
		return r.getJSONObject("result").getInt("rob_id");
	}

	static void sure() {
		// Presses btn_sure of the latest alert dialog, so a confirming dialog must already be
		// showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_sure).performClick();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** the row view of item n (after the pull-to-refresh header) once the list has it */
	static View waitForRow(Activity a, int listId, int n) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// The count must exceed the headers, footers and n, so item n exists. getView then offsets
		// n by the header count.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount()
				+ lv.getFooterViewsCount() + n);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + n, null, lv);
	}

	static View waitForRowWithText(Activity a, int listId, int textId, String value) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// The one-element array lets the lambda hand the found view back out of waitFor.
		View[] found = new View[1];
		TestSupport.waitFor(() -> (found[0] = rowWithText(lv.getAdapter(), lv, textId, value)) != null);
		return found[0];
	}

	static View rowWithText(ListAdapter adapter, ListView lv, int textId, String value) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer positions are skipped, so getView is called only for data rows.
			if (adapter.getItemViewType(i) == android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				continue;
			}
			View v = adapter.getView(i, null, lv);
			TextView t = v.findViewById(textId);
			// Rows lacking the text view are passed over. null is returned when no row matches or
			// the adapter is null.
			if (t != null && value.equals(t.getText().toString())) {
				return v;
			}
		}
		return null;
	}
}
