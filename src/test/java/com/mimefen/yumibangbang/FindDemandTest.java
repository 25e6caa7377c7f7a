/*
 * Exercises the demand-finding screens against the started backend. Nearby lists are opened the
 * way the app opens them, given a GPS fix, and read row by row through TestSupport.column. Demand
 * detail screens are opened by id and used only after their title has filled in. From a detail
 * screen the tests go on to the evaluation list, the image preview, the map and the offer dialog.
 * Results are checked on screen and again through direct backend calls (TestSupport.post) or
 * freshly opened screens. Location is enabled before every test, and TestSupport.cutNetwork
 * produces the failures used to check that loading indicators end.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.feedGpsFix;
import static com.mimefen.yumibangbang.TestSupport.post;
import static com.mimefen.yumibangbang.TestSupport.idle;
import static com.mimefen.yumibangbang.TestSupport.loginAs;
import static com.mimefen.yumibangbang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.NearbySearchListAdapter;
import com.mimefen.yumibangbang.bean.NearbyDemand;

/**
 * Find demands (search, category, sort, lost and found), open one, follow its publisher, read
 * the publisher's evaluations, see its address on the map and grab it with an offer.
 * Seed: open demands 1-3 by user 2 (1: 保洁 200 with two photos; 2: 搬家 500 with an end address) and 5 by user 3;
 * user 1 and 3 hold passed certificates, user 4 none.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDemandTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// Location is enabled for every test. openNearby then feeds the fix that the nearby lists
		// wait for before their first page.
		TestSupport.enableLocation();
	}

	@Test
	public void keywordSearchListsMatchingDemands() {
		loginAs(1);
		SearchDemandAvtivity a = openNearby(SearchDemandAvtivity.class);
		// The activity's longitude must be the one fed by openNearby (StartApp.LONGITUDE), within
		// 0.01. The first page holds all four seeded open demands: 1-3 and 5.
		assertEquals(116.40, a.longitude, 0.01);
		assertEquals(4, titles(a).size());

		((EditText) a.findViewById(R.id.search_text)).setText("寻找");
		a.findViewById(R.id.search).performClick();
		// Only two of the four titles contain the keyword. waitFor covers the search reply
		// arriving asynchronously.
		waitFor(() -> titles(a).size() == 2);
		assertTrue(titles(a).containsAll(Arrays.asList("寻找丢失的黑色钱包", "寻找走失老人")));
	}

	@Test
	public void keywordWithoutMatchShowsTip() {
		loginAs(1);
		SearchDemandAvtivity a = openNearby(SearchDemandAvtivity.class);
		((EditText) a.findViewById(R.id.search_text)).setText("钢琴");
		a.findViewById(R.id.search).performClick();
		TextView tip = a.findViewById(R.id.tv_tip);
		// With no match, the tip turns visible with 暂无信息 and the list is emptied instead of
		// keeping the previous four rows.
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无信息", tip.getText().toString());
		assertEquals(0, titles(a).size());
	}

	@Test
	public void categoryFilterListsItsSubCategories() {
		loginAs(1);
		SearchDemandAvtivity a = openNearby(SearchDemandAvtivity.class);
		a.findViewById(R.id.radio1).performClick();
		// radio1 opens the category popup. Its first row is 家政服务, and picking that row leaves only
		// the two demands seeded under it.
		ListView types = popup().getContentView().findViewById(R.id.list_type);
		assertEquals("家政服务", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.tv_type))
				.getText().toString());
		types.performItemClick(null, 0, 0);
		waitFor(() -> titles(a).size() == 2);
		assertTrue(titles(a).containsAll(Arrays.asList("三室两厅全屋保洁", "小型搬家")));
	}

	@Test
	public void sortByPriceReorders() {
		loginAs(1);
		SearchDemandAvtivity a = openNearby(SearchDemandAvtivity.class);
		// The unsorted order is 200, 500, 50, 300. radio2 followed by r1 in the sort popup
		// reorders by price descending to 500, 300, 200, 50, which puts the 500 moving demand
		// first.
		assertEquals(Arrays.asList("200", "500", "50", "300"), column(a, R.id.price));
		a.findViewById(R.id.radio2).performClick();
		popup().getContentView().findViewById(R.id.r1).performClick();
		List<String> byPrice = Arrays.asList("500", "300", "200", "50");
		waitFor(() -> column(a, R.id.price).equals(byPrice));
		assertEquals("小型搬家", titles(a).get(0));
	}

	@Test
	public void lostAndFoundListsOnlyItsCategory() {
		loginAs(1);
		FindPersonAvtivity a = openNearby(FindPersonAvtivity.class);
		// Of the four open demands, only the two lost-and-found ones appear on this screen.
		assertEquals(2, titles(a).size());
		assertTrue(titles(a).containsAll(Arrays.asList("寻找丢失的黑色钱包", "寻找走失老人")));
	}

	@Test
	public void lostAndFoundSendsThePickedCategory() {
		loginAs(1);
		FindPersonAvtivity a = openNearby(FindPersonAvtivity.class);
		// Picking 家政服务 here shows that category's two demands. So the lost-and-found screen sends
		// the picked category rather than its own.
		a.findViewById(R.id.radio1).performClick();
		((ListView) popup().getContentView().findViewById(R.id.list_type)).performItemClick(null, 0, 0); // 家政服务
		waitFor(() -> titles(a).equals(Arrays.asList("三室两厅全屋保洁", "小型搬家")));
	}

	@Test
	public void failedRequestsEndTheSearchLoading() throws Exception {
		loginAs(1);
		// The row count passed is what the search shows before the network drops: all four demands
		// here, and the two lost-and-found ones in the next test.
		failedRequestsEndTheLoading(openNearby(SearchDemandAvtivity.class), 4);
	}

	@Test
	public void failedRequestsEndTheLostAndFoundLoading() throws Exception {
		loginAs(1);
		failedRequestsEndTheLoading(openNearby(FindPersonAvtivity.class), 2);
	}

	@Test
	public void failedFixSendsNoSearch() {
		loginAs(1);
		// A failed fix must toast 定位失败 and trigger no new search.
		SearchDemandAvtivity a = openNearby(SearchDemandAvtivity.class);
		List<String> meters = column(a, R.id.meter);
		// what the location SDK hands on when it has no fix (here, no permission); Robolectric's never fails
		AMapLocation failed = new AMapLocation("");
		failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		a.onLocationChanged(failed);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		idle(500);
		// Distances depend on the fix, so a meter column left unchanged after idle(500) shows that
		// no new result was applied.
		assertEquals(meters, column(a, R.id.meter));
	}

	/** a recycled row of a demand without advance (JSON null) shows it unpaid, with its own price */
	@Test
	public void recycledRowShowsADemandWithoutAdvanceUnpaid() {
		NearbyDemand paid = new NearbyDemand(), unpaid = new NearbyDemand();
		paid.setAdvance("100");
		paid.setPrice("500");
		unpaid.setAdvance("null");
		unpaid.setPrice("50");
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		NearbySearchListAdapter adapter = new NearbySearchListAdapter(parent.getContext(), Arrays.asList(paid, unpaid));
		// Row 0 is built first and passed back as the convert view for row 1. Row 1 must therefore
		// overwrite what row 0 set: advance "null" shows 未支付, its own price 50 shows, and the
		// advance and img views end up GONE.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("未支付", ((TextView) row.findViewById(R.id.msg)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.advance).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
	}

	/** the network is down, so the demand never answers */
	@Test
	public void callBeforeTheDemandAnswersSaysThereIsNoNumber() throws Exception {
		loginAs(1);
		// With the network cut, the detail never loads. The phone number is still empty when tel
		// is tapped, and the screen answers with the no-number toast.
		TestSupport.cutNetwork();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoDemandActivity.class);
		intent.putExtra("id", 1);
		DetailInfoDemandActivity d = Robolectric.buildActivity(DetailInfoDemandActivity.class, intent).setup().get();
		d.findViewById(R.id.tel).performClick();
		assertEquals("抱歉！该用户没有留下他（她）的联系电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void demandOpensWithItsDataAndPhotos() {
		loginAs(1);
		DetailInfoDemandActivity d = openDemand(1);
		// Demand 1's price is shown with one decimal and 元, its advance as 0元. The publisher's
		// phone, nickname and start address come from the seed.
		assertEquals("200.0元", text(d, R.id.money));
		assertEquals("0元", text(d, R.id.advance));
		assertEquals("13800000002", text(d, R.id.phone));
		assertEquals("李女士", text(d, R.id.nickname));
		assertEquals("东城区东长安街1号", text(d, R.id.start_address));
		GridView photos = d.findViewById(R.id.gv_demand);
		assertEquals(2, photos.getAdapter().getCount());

		// Tapping the second photo starts ImagePreviewActivity with that photo's relative path as
		// "imageUrl". The preview must load the image into iv_photo as a BitmapDrawable.
		photos.getAdapter().getView(1, null, photos).performClick();
		Intent preview = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("images/demand2.png", preview.getStringExtra("imageUrl"));
		ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		ImageView photo = p.findViewById(R.id.iv_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void followingThePublisherSticks() {
		loginAs(1);
		DetailInfoDemandActivity d = openDemand(1);
		View follow = d.findViewById(R.id.guanzhu);
		assertTrue(follow.isClickable());
		// The follow button becomes unclickable once the follow is done. A freshly opened copy of
		// the same demand also starts unclickable, so the state comes from the backend, not from
		// the first screen.
		follow.performClick();
		waitFor(() -> !follow.isClickable());
		assertFalse(openDemand(1).findViewById(R.id.guanzhu).isClickable());
	}

	@Test
	public void publisherEvaluationsShowByGrade() {
		loginAs(1);
		DetailInfoDemandActivity d = openDemand(1);
		// rl_good opens the publisher's evaluations, which list the one seeded good evaluation.
		// radio3 lists none and shows the tip; radio1 brings the one back.
		d.findViewById(R.id.rl_good).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(DemandCommentActivity.class.getName(), started.getComponent().getClassName());
		DemandCommentActivity c = Robolectric.buildActivity(DemandCommentActivity.class, started).setup().get();
		waitFor(() -> TestSupport.column(c, R.id.comment_list, R.id.content).size() == 1);
		assertEquals(Arrays.asList("雇主很好沟通"), TestSupport.column(c, R.id.comment_list, R.id.content));

		c.findViewById(R.id.radio3).performClick();
		TextView tip = c.findViewById(R.id.tv_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(0, TestSupport.column(c, R.id.comment_list, R.id.content).size());
		c.findViewById(R.id.radio1).performClick();
		waitFor(() -> TestSupport.column(c, R.id.comment_list, R.id.content).size() == 1);
	}

	@Test
	public void publisherEvaluationsSurviveAFailedTabSwitchAndPull() throws Exception {
		loginAs(1);
		DetailInfoDemandActivity d = openDemand(1);
		d.findViewById(R.id.rl_good).performClick();
		DemandCommentActivity c = Robolectric.buildActivity(DemandCommentActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		TestSupport.failedTabSwitchLeavesNoRow(c, R.id.radio3); // the good evaluation must not stay under 差评
		PullToRefreshListView list = c.findViewById(R.id.comment_list);
		// After the failed tab switch, a pull-down on the evaluation list must still end its
		// refreshing state.
		TestSupport.pullDown(list);
		waitFor(() -> !list.isRefreshing());
	}

	/** native graphics, as the app runs: the start address's marker is drawn from the map's own assets */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addressesOpenOnTheMap() {
		loginAs(1);
		// Demand 2 has an end address, so rl_endAddress is visible. Each address row opens
		// AddressActivity with a single marker at that address.
		DetailInfoDemandActivity d = openDemand(2);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_endAddress).getVisibility());
		List<Marker> markers = openMap(d, R.id.rl_endAddress).getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals(39.926, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(116.425, markers.get(0).getPosition().longitude, 1e-4);

		MapView map = openMap(d, R.id.rl_address);
		Marker start = map.getMap().getMapScreenMarkers().get(0);
		assertEquals(39.916, start.getPosition().latitude, 1e-4);
		assertEquals(116.405, start.getPosition().longitude, 1e-4);
		// Projecting the start marker's position gives the screen pixel that the two samples below
		// are taken relative to.
		Point at = map.getMap().getProjection().toScreenLocation(start.getPosition());
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		// the pin stands above its point; 60 px to the left is bare map (no tiles offline)
		assertNotEquals(drawn.getPixel(at.x - 60, at.y - 20), drawn.getPixel(at.x, at.y - 20));
	}

	@Test
	public void uncertifiedWorkerIsSentToCertification() {
		// User 4 holds no certificate, so cooperating brings up the tip dialog, found by its
		// tv_message view. Its sure button must start AuthenticationUpLoadActivity.
		loginAs(4);
		DetailInfoDemandActivity d = openDemand(1);
		d.findViewById(R.id.hezuo).performClick();
		waitFor(() -> shownDialogWith(R.id.tv_message) != null);
		AlertDialog tip = shownDialogWith(R.id.tv_message);
		tip.findViewById(R.id.btn_sure).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(AuthenticationUpLoadActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void certifiedWorkersOfferIsRecorded() throws Exception {
		// User 1 is certified, so the offer of 180 is sent and the button locks. my_rob then lists
		// demand 1 with moneys "180.00" (two decimals), snap lists user 1 as its only applicant,
		// and a reopened demand keeps the button locked.
		loginAs(1);
		DetailInfoDemandActivity d = openDemand(1);
		offer(d, "180");
		waitFor(() -> "订单已发送，请等候对方确认".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.findViewById(R.id.hezuo).isClickable());

		JSONArray mine = post("code", "my_rob", "user_id", "1", "page", "1").getJSONArray("result");
		JSONObject grab = mine.getJSONObject(0);
		assertEquals(1, grab.getInt("id"));
		assertEquals("180.00", grab.getString("moneys"));
		JSONArray applicants = post("code", "snap", "required_id", "1").getJSONArray("result");
		assertEquals(1, applicants.length());
		assertEquals("张师傅", applicants.getJSONObject(0).getString("nickname"));
		assertFalse(openDemand(1).findViewById(R.id.hezuo).isClickable());
	}

	@Test
	public void secondGrabOfTheSameDemandIsRefused() {
		loginAs(1);
		// Both screens of demand 1 are opened before either offer. The second screen's button is
		// therefore still clickable when the backend refuses its offer, and it stays clickable
		// after that refusal.
		DetailInfoDemandActivity first = openDemand(1);
		DetailInfoDemandActivity second = openDemand(1);
		offer(first, "180");
		waitFor(() -> "订单已发送，请等候对方确认".equals(ShadowToast.getTextOfLatestToast()));
		offer(second, "150");
		waitFor(() -> "您已经抢过这个单了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(second.findViewById(R.id.hezuo).isClickable());
	}

	@Test
	public void ownDemandCannotBeGrabbed() {
		// User 2 published demand 1. The refusal toast is checked right after the tap, with no
		// wait; after idle(300), no offer dialog may be showing.
		loginAs(2);
		DetailInfoDemandActivity d = openDemand(1);
		d.findViewById(R.id.hezuo).performClick();
		assertEquals("您不能抢自己的单哦", ShadowToast.getTextOfLatestToast());
		idle(300);
		assertEquals(null, shownDialogWith(R.id.et));
	}

	// ---------------------------------------------------------------------------------------------

	/** opens a nearby list as ApplyForFragment does, feeds the GPS fix and waits for the first page */
	private <T extends Activity> T openNearby(Class<T> screen) {
		// The screen is built from an explicit intent, then fed the seeded coordinates until at
		// least one title shows. idle(300) lets pending loads settle, so each test starts from the
		// whole first page.
		T a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		feedGpsFix(StartApp.LATITUDE, StartApp.LONGITUDE, () -> !titles(a).isEmpty());
		idle(300);
		return a;
	}

	/**
	 * the ads after a search fail (the network drops once the search is out), then a next page and a
	 * search fail: each ends the loading, and the list view shows what its adapter holds
	 */
	private static void failedRequestsEndTheLoading(Activity a, int rows) throws Exception {
		PullToRefreshListView list = a.findViewById(R.id.search_demand);
		// The network drops after the first search has gone out. Its dialog closing means the
		// follow-up requests have failed, and the search's rows must stay shown. A pull-up for the
		// next page must then end refreshing, and a search with no network must close its dialog
		// with zero rows shown.
		a.findViewById(R.id.search).performClick();
		TestSupport.cutNetwork();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rows, shown(list));
		TestSupport.pullUp(list);
		waitFor(() -> !list.isRefreshing());
		a.findViewById(R.id.search).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, shown(list));
	}

	/** the rows the list view counts, as its adapter last told it */
	private static int shown(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// getCount includes the list's header and footer views, so both are subtracted. For
		// example, a view with 1 header, 4 rows and 1 footer has getCount 6, and this returns 4.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** opens a demand as NearbySearchListAdapter does (extra "id") and waits for its data */
	private static DetailInfoDemandActivity openDemand(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoDemandActivity.class);
		intent.putExtra("id", id);
		// Waiting for a non-empty title means the detail request has answered before the test
		// touches the screen.
		DetailInfoDemandActivity d = Robolectric.buildActivity(DetailInfoDemandActivity.class, intent).setup().get();
		waitFor(() -> text(d, R.id.title).length() > 0);
		return d;
	}

	/** taps an address row of the demand and opens the map screen it starts */
	private static MapView openMap(DetailInfoDemandActivity d, int row) {
		d.findViewById(row).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		// The map view is taken from the started AddressActivity, so its markers and projection
		// can be read.
		return Robolectric.buildActivity(AddressActivity.class, started).setup().get().findViewById(R.id.map);
	}

	/** taps the cooperate button and sends an offer through the offer dialog */
	private static void offer(DetailInfoDemandActivity d, String moneys) {
		d.findViewById(R.id.hezuo).performClick();
		// The dialog is recognised by its et field, so the uncertified user's tip dialog is never
		// taken for it. et starts with demand 1's price, 200.0, before the offer replaces it.
		waitFor(() -> shownDialogWith(R.id.et) != null);
		AlertDialog dialog = shownDialogWith(R.id.et);
		EditText et = dialog.findViewById(R.id.et);
		assertEquals("200.0", et.getText().toString());
		et.setText(moneys);
		((Button) dialog.findViewById(R.id.btn_sure)).performClick();
	}

	private static AlertDialog shownDialogWith(int id) {
		// Returns the latest alert dialog only if it is showing and contains the given view, and
		// null otherwise, so callers can tell which dialog is up.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails the test if the tap opened no popup at all.
		assertNotNull(p);
		return p;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> titles(Activity a) {
		return column(a, R.id.title);
	}

	private static List<String> column(Activity a, int id) {
		// Both list screens tested here hold their rows in the search_demand list.
		return TestSupport.column(a, R.id.search_demand, id);
	}
}
