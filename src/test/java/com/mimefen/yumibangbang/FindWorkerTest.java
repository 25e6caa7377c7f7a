/*
 * Robolectric tests of the nearby-workers list, a worker's card and booking, run against a local
 * backend that is started before each test, with location enabled and user 2 logged in. Each test
 * opens a screen from the Intent that the previous screen started, so the extras are exactly the
 * ones the app sends. It then waits on a UI condition through TestSupport.waitFor. Results are
 * checked on screen, in toasts, and by posting straight to backend endpoints. The private helpers
 * read one text column per row through the adapter that sits under the pull-to-refresh header and
 * footer.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.feedGpsFix;
import static com.mimefen.yumibangbang.TestSupport.idle;
import static com.mimefen.yumibangbang.TestSupport.loginAs;
import static com.mimefen.yumibangbang.TestSupport.post;
import static com.mimefen.yumibangbang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Store;

/**
 * Find workers nearby (search, sort, certificate icons), open a worker's card, follow them,
 * see their certificates and evaluations, and book them with an existing or a new demand.
 * Seed: skill cards 1 张师傅 (user 1, certificates 1/3/5, evaluations good and bad), 2 王先生 (user 3,
 * certificate 1), 3 陈阿姨 (user 5, certificate 6 and here also the ID card's back, 2); user 2 李女士
 * publishes demands 1-3 (open) and 4 (finished) and already follows user 1.
 */
@RunWith(RobolectricTestRunner.class)
public class FindWorkerTest {

	/**
	 * Titles of skill cards 1, 2 and 3. titles() reads them from each row's nicheng view, so these
	 * are the strings the list shows there.
	 */
	private static final String ZHANG = "家电维修 水电安装", WANG = "跑腿代购", CHEN = "家政保洁 月嫂";

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// Gives user 5 (陈阿姨) a second identity row, so her certificate grids are expected to hold
		// two icons.
		Store.insert("identities", new JSONObject().put("user_id", 5).put("ide_type", 2)
				.put("images", "images/cert1.png").put("status", 1));
		// Location is enabled before any activity asks for a fix, and the viewer is 李女士, who owns
		// none of the three cards, so booking is allowed. ownCardCannotBeBooked switches to user
		// 1.
		TestSupport.enableLocation();
		loginAs(2);
	}

	@Test
	public void nearbyWorkersShowWithTheirCertificatesAndSearch() {
		NearbyApplyforAvtivity a = openNearby();
		// Without a search or sort, the rows come in card order 1, 2, 3.
		assertEquals(Arrays.asList(ZHANG, WANG, CHEN), titles(a));
		// Row 2 is 陈阿姨's row. rowOf indexes the wrapped adapter, so the header does not shift it.
		GridView certs = rowOf(a, 2).findViewById(R.id.gv_renzheng);
		assertEquals(Arrays.asList(R.drawable.id_card, R.drawable.passport_card), icons(certs));

		((EditText) a.findViewById(R.id.search_text)).setText("保洁");
		a.findViewById(R.id.search).performClick();
		// "保洁" appears only in CHEN's title "家政保洁 月嫂", so one row remains.
		waitFor(() -> titles(a).equals(Arrays.asList(CHEN)));
	}

	@Test
	public void searchWithoutMatchShowsTip() {
		NearbyApplyforAvtivity a = openNearby();
		((EditText) a.findViewById(R.id.search_text)).setText("钢琴");
		a.findViewById(R.id.search).performClick();
		TextView tip = a.findViewById(R.id.tv_tip);
		// With no match, the list is emptied and the tip view turns visible.
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无信息", tip.getText().toString());
		assertEquals(0, titles(a).size());
	}

	@Test
	public void sortByCertificatesReorders() {
		NearbyApplyforAvtivity a = openNearby();
		// radio1 opens the sort popup. r3 sorts by certificate count: ZHANG has 3 (1/3/5), CHEN
		// has 2 (6 and the one added in setUp) and WANG has 1, giving ZHANG, CHEN, WANG.
		a.findViewById(R.id.radio1).performClick();
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.r3).performClick();
		waitFor(() -> titles(a).equals(Arrays.asList(ZHANG, CHEN, WANG)));
		// Picking a sort option must also close the popup.
		assertFalse(sort.isShowing());
	}

	/** the ads after a search fail (the network drops once the search is out), then a next page and a search fail */
	@Test
	public void failedRequestsEndTheLoading() throws Exception {
		NearbyApplyforAvtivity a = openNearby();
		PullToRefreshListView list = a.findViewById(R.id.nearby_applyfor);
		ListView rows = list.getRefreshableView();
		// The search goes out while the network is still up. Only the later requests fail, so the
		// progress dialog closing marks the end of that round.
		a.findViewById(R.id.search).performClick();
		TestSupport.cutNetwork();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The search result keeps its 3 rows even though a later request failed.
		assertEquals(3 + 2, rows.getCount()); // header and footer
		TestSupport.pullUp(list);
		// A failed next page must still end the pull-to-refresh state.
		waitFor(() -> !list.isRefreshing());
		a.findViewById(R.id.search).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A failed search leaves only the header and footer, so the previous three rows are not
		// kept.
		assertEquals(2, rows.getCount());
	}

	@Test
	public void refreshLocationReloadsTheListAndAFailedFixLoadsNothing() {
		NearbyApplyforAvtivity a = openNearby();
		// The distances are captured so the refresh can be told apart from the first load by
		// changed meter values.
		List<String> before = meters(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the last fix is too old to hand on again
		a.findViewById(R.id.refresh).performClick();
		// A fix at another point changes every distance. The wait ends once the list again has
		// three rows whose meters differ from before.
		feedGpsFix(39.95, 116.45, () -> meters(a).size() == 3 && !meters(a).equals(before));
		List<String> after = meters(a);

		// what the location SDK hands on when it has no fix (here, no permission); Robolectric's never fails
		AMapLocation failed = new AMapLocation("");
		failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		// The failed location is passed straight to the activity's listener, because Robolectric's
		// location SDK never reports a failure.
		a.onLocationChanged(failed);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		idle(500);
		// After the failed fix and 500 ms of idling, the list still shows the distances from the
		// last good fix.
		assertEquals(after, meters(a));
	}

	@Test
	public void workerCardOpensWithTheirData() {
		NearbyApplyforAvtivity a = openNearby();
		// Clicking row 2 starts the card activity, which is then built from that very Intent.
		rowOf(a, 2).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailInfoApplyforActivity.class.getName(), started.getComponent().getClassName());
		DetailInfoApplyforActivity d = Robolectric.buildActivity(DetailInfoApplyforActivity.class, started)
				.setup().get();
		waitFor(() -> text(d, R.id.title).length() > 0);
		assertEquals(CHEN, text(d, R.id.title));
		assertEquals("陈阿姨", text(d, R.id.nickname));
		assertEquals("13800000005", text(d, R.id.phone));
		assertEquals("朝阳区朝阳门外大街10号", text(d, R.id.address_info));
		// For this card, ll_level holds two children.
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.ll_level)).getChildCount());
		// The sex icon is checked by the resource it was created from.
		assertEquals(R.drawable.girl,
				shadowOf(((ImageView) d.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void followingAddsThemToMyFollows() throws Exception {
		DetailInfoApplyforActivity d = openCard(3);
		View follow = d.findViewById(R.id.guanzhu);
		// The follow button is clickable before following. Becoming unclickable is the sign that
		// the follow request came back successfully.
		assertTrue(follow.isClickable());
		follow.performClick();
		waitFor(() -> !follow.isClickable());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// User 2 now follows two people, the follow seeded on user 1 plus 陈阿姨, with 陈阿姨 at index
		// 0.
		JSONArray follows = post("code", "myfocus", "user_id", "2", "page", "1").getJSONArray("result");
		assertEquals(2, follows.length());
		assertEquals("陈阿姨", follows.getJSONObject(0).getString("nickname"));
		// A freshly opened card reads the follow state from the backend and starts with the button
		// disabled.
		assertFalse(openCard(3).findViewById(R.id.guanzhu).isClickable());
	}

	@Test
	public void certificatesShow() {
		DetailInfoApplyforActivity d = openCard(3);
		d.findViewById(R.id.rl_level).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		// The certificates page receives the worker's user id (5), not the card id (3).
		assertEquals(5, started.getIntExtra("user_id", -1));
		AuthenticationLevelActivity l = Robolectric.buildActivity(AuthenticationLevelActivity.class, started)
				.setup().get();
		GridView grid = l.findViewById(R.id.gv_level);
		// The grid adapter fills asynchronously, so the test waits until both certificates are in.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			icons.add(shadowOf(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_icon))
					.getDrawable()).getCreatedFromResId());
		}
		assertEquals(Arrays.asList(R.drawable.id_card, R.drawable.passport_card), icons);
		assertEquals(2, ((LinearLayout) l.findViewById(R.id.ll_level)).getChildCount());
		// With certificates present, the tips view stays gone.
		assertEquals(View.GONE, l.findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void evaluationsOfTheOpenedWorkerShowByGrade() {
		DetailInfoApplyforActivity d = openCard(3);
		// rl_good opens the evaluations of the card's owner (user id 5), and the default tab lists
		// her single evaluation.
		d.findViewById(R.id.rl_good).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(5, started.getIntExtra("user_id", -1));
		ApplyforCommentActivity c = Robolectric.buildActivity(ApplyforCommentActivity.class, started).setup().get();
		waitFor(() -> comments(c).size() == 1);
		assertEquals(Arrays.asList("打扫得还可以"), comments(c));

		// radio1 (the 中评 tab, per the later test) has nothing for her, so only the tip shows.
		c.findViewById(R.id.radio1).performClick();
		TextView tip = c.findViewById(R.id.tv_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(0, comments(c).size());
		// radio2 brings the same single evaluation back.
		c.findViewById(R.id.radio2).performClick();
		waitFor(() -> comments(c).equals(Arrays.asList("打扫得还可以")));
	}

	@Test
	public void evaluationsAndMyDemandsSurviveFailedPullsAndTabSwitches() throws Exception {
		DetailInfoApplyforActivity d = openCard(3);
		d.findViewById(R.id.rl_good).performClick();
		ApplyforCommentActivity c = Robolectric.buildActivity(ApplyforCommentActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		// The evaluations screen and the demands screen stay alive together while the failure
		// steps run on them.
		HashbeenPublishActivity h = openMyDemandsFor(3);
		PullToRefreshListView demands = h.findViewById(R.id.lv_has_publish);
		TestSupport.failedTabSwitchLeavesNoRow(c, R.id.radio1); // the good evaluation must not stay under 中评
		PullToRefreshListView evals = c.findViewById(R.id.comment_list);
		// Both lists are pulled down, and each must leave the refreshing state by itself.
		TestSupport.pullDown(evals);
		TestSupport.pullDown(demands);
		TestSupport.relayout(demands);
		waitFor(() -> !evals.isRefreshing() && !demands.isRefreshing());
	}

	@Test
	public void bookingWithAnExistingDemandRecordsIt() throws Exception {
		HashbeenPublishActivity h = openMyDemandsFor(3);
		// Only user 2's open demands are offered, not the finished one. Row 2 is 三室两厅全屋保洁, which
		// the snap query below finds under required_id 1.
		assertEquals(Arrays.asList("寻找丢失的黑色钱包", "小型搬家", "三室两厅全屋保洁"), myDemands(h));
		book(h, 2);
		// A successful booking closes the demand picker.
		waitFor(h::isFinishing);
		assertEquals("预约成功!已通知求职者", ShadowToast.getTextOfLatestToast());

		// The booking adds 陈阿姨 as the only applicant of that demand.
		JSONArray applicants = post("code", "snap", "required_id", "1").getJSONArray("result");
		assertEquals(1, applicants.length());
		assertEquals("陈阿姨", applicants.getJSONObject(0).getString("nickname"));
		// The same booking appears first in worker 5's orders, with status 0.
		JSONObject order = post("code", "my_rob", "user_id", "5", "page", "1").getJSONArray("result").getJSONObject(0);
		assertEquals("三室两厅全屋保洁", order.getString("title"));
		assertEquals(0, order.getInt("status"));
	}

	@Test
	public void bookingTheSameWorkerTwiceIsRefused() {
		HashbeenPublishActivity first = openMyDemandsFor(3);
		book(first, 2);
		waitFor(first::isFinishing);
		HashbeenPublishActivity second = openMyDemandsFor(3);
		book(second, 2);
		// The second booking of the same worker on the same demand is refused with a toast, and
		// the picker stays open.
		waitFor(() -> "已经预约过该服务者了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void bookingWithANewDemandRecordsIt() throws Exception {
		DetailInfoApplyforActivity d = openCard(3);
		// The book button opens a popup. btn_new starts the category list and carries the worker's
		// user id as apply_user_id, so the new demand gets her as applicant.
		d.findViewById(R.id.hezuo).performClick();
		popupButton(R.id.btn_new).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(5, started.getIntExtra("apply_user_id", -1));
		Activity categories = Robolectric.buildActivity(DemandListActivity.class, started).setup().get();
		// clickRow steps from the category list to the sub-category list and then to the edit
		// form. Each call returns the activity that the click started.
		Activity subCategories = TestSupport.clickRow(categories, R.id.demand_list, "家政服务");
		EditInfoActivity form = (EditInfoActivity) TestSupport.clickRow(subCategories, R.id.housekeeping_list,
				"保洁清洗");
		((EditText) form.findViewById(R.id.et_title)).setText("擦玻璃");
		((EditText) form.findViewById(R.id.et_content)).setText("两扇落地窗，周日下午");
		((EditText) form.findViewById(R.id.et_budget)).setText("120");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(form::isFinishing);

		// User 2's newest demand sits at index 0 of my_required type 1.
		JSONObject demand = post("code", "my_required", "user_id", "2", "page", "1", "type", "1").getJSONArray("result")
				.getJSONObject(0);
		assertEquals("擦玻璃", demand.getString("title"));
		// The applicants are looked up under the id the backend gave the new demand.
		JSONArray applicants = post("code", "snap", "required_id", "" + demand.getInt("id")).getJSONArray("result");
		assertEquals(1, applicants.length());
		assertEquals("陈阿姨", applicants.getJSONObject(0).getString("nickname"));
	}

	@Test
	public void ownCardCannotBeBooked() {
		loginAs(1);
		// Logged in as user 1, the test opens card 1, which belongs to user 1.
		DetailInfoApplyforActivity d = openCard(1);
		d.findViewById(R.id.hezuo).performClick();
		assertEquals("自己不能预约自己哦", ShadowToast.getTextOfLatestToast());
		// No booking popup is shown for one's own card.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	// ---------------------------------------------------------------------------------------------

	/** opens the nearby workers as PublishFragment does, feeds the GPS fix and waits for the first page */
	private static NearbyApplyforAvtivity openNearby() {
		NearbyApplyforAvtivity a = Robolectric.buildActivity(NearbyApplyforAvtivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearbyApplyforAvtivity.class)).setup().get();
		// The fix is fed at StartApp's coordinates, and the wait ends once the first page of
		// titles has arrived. idle(300) then runs further pending work.
		feedGpsFix(StartApp.LATITUDE, StartApp.LONGITUDE, () -> !titles(a).isEmpty());
		idle(300);
		return a;
	}

	/** opens a worker's card as NearbyApplyForListAdapter does (String extra "id") and waits for its data */
	private static DetailInfoApplyforActivity openCard(int cardId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoApplyforActivity.class);
		intent.putExtra("id", String.valueOf(cardId));
		DetailInfoApplyforActivity d = Robolectric.buildActivity(DetailInfoApplyforActivity.class, intent).setup()
				.get();
		// A non-empty title marks that the card's data has arrived.
		waitFor(() -> text(d, R.id.title).length() > 0);
		return d;
	}

	/** the card's book button, then "book with one of my published demands" */
	private static HashbeenPublishActivity openMyDemandsFor(int cardId) {
		DetailInfoApplyforActivity d = openCard(cardId);
		d.findViewById(R.id.hezuo).performClick();
		// btn_old chooses to book with one of the user's already published demands.
		popupButton(R.id.btn_old).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(HashbeenPublishActivity.class.getName(), started.getComponent().getClassName());
		HashbeenPublishActivity h = Robolectric.buildActivity(HashbeenPublishActivity.class, started).setup().get();
		// The picker loads its demands asynchronously, so the test waits for at least one row.
		waitFor(() -> myDemands(h).size() > 0);
		return h;
	}

	private static View popupButton(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must exist and be showing before its button is fetched.
		assertNotNull(p);
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(id);
	}

	private static void book(HashbeenPublishActivity h, int row) {
		ListView list = ((PullToRefreshListView) h.findViewById(R.id.lv_has_publish)).getRefreshableView();
		// A fresh row view is built for data index row. Its btn_sure listener acts on that item
		// even though the view is not attached to the list.
		adapter(list).getView(row, null, list).findViewById(R.id.btn_sure).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> titles(NearbyApplyforAvtivity a) {
		// Reads each row's nicheng text through TestSupport.column.
		return TestSupport.column(a, R.id.nearby_applyfor, R.id.nicheng);
	}

	private static List<String> meters(NearbyApplyforAvtivity a) {
		// The meter column holds each worker's distance text, which changes when the fix moves.
		return TestSupport.column(a, R.id.nearby_applyfor, R.id.meter);
	}

	private static List<String> comments(ApplyforCommentActivity c) {
		return TestSupport.column(c, R.id.comment_list, R.id.content);
	}

	private static List<String> myDemands(HashbeenPublishActivity h) {
		return TestSupport.column(h, R.id.lv_has_publish, R.id.tv_title);
	}

	private static View rowOf(NearbyApplyforAvtivity a, int row) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.nearby_applyfor)).getRefreshableView();
		// The row view comes from the wrapped adapter, so row counts data items only, not the
		// header.
		return adapter(list).getView(row, null, list);
	}

	/** the drawables of a certificate grid's cells */
	private static List<Integer> icons(GridView grid) {
		List<Integer> ids = new ArrayList<>();
		// Each cell is built with getView, and its image is identified by the drawable resource it
		// was created from.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_grida_image);
			ids.add(shadowOf(cell.getDrawable()).getCreatedFromResId());
		}
		return ids;
	}

	private static ListAdapter adapter(ListView list) {
		// PullToRefreshListView puts a HeaderViewListAdapter around the app's adapter. Unwrapping
		// it makes indices data positions.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
