/*
 * Covers the skill card and evaluation screens against the test backend. A user without a card
 * sees the empty tip, creates a card with an album photo, sees the open card screen refresh, edits
 * the title and finds the card through apply_list. A card reloaded with fewer images clears the
 * extra image view, and a blank title or phone is refused without a request. The two evaluation
 * tabs list their rows and end failed pulls. rows waits until a tab's list reaches a count and
 * flattens each row into one string; pickPhoto drives one slot's album pick until its drawable
 * changes.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.post;
import static com.mimefen.yumibangbang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * My skill card (MyJobActivity, MyJobEditActivity, apply_edit) and my evaluations (MyEvaluateActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SkillCardTest {

	private static final int NO_CARD = 4;// seeded user without a skill card
	private static final int WORKER = 1;// seeded worker with evaluations as worker (type 2)

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void createsCardWithPhotoSeesItAndEditsTitle() throws Exception {
		TestSupport.loginAs(NO_CARD);
		MyJobActivity card = Robolectric.buildActivity(MyJobActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyJobActivity.class)).setup().get();
		TextView tip = card.findViewById(R.id.tv_tip);
		// With no card, the tip becomes visible once the load returns.
		TestSupport.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无信息", tip.getText().toString());

		// MainActivity's prompt starts the edit screen without extras
		MyJobEditActivity edit = Robolectric.buildActivity(MyJobEditActivity.class,
				new Intent(card, MyJobEditActivity.class)).setup().get();
		type(edit, R.id.et_title, "搬家拉货");
		type(edit, R.id.et_tel, "13800000004");
		type(edit, R.id.et_description, "小面包车，同城搬家");
		type(edit, R.id.tv_address, "东城区王府井大街1号");
		// Only the second image slot gets a photo.
		pickPhoto(edit, R.id.imageView2);
		edit.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The stored images field is a relative path. Fetching it from image_host must give HTTP
		// 200, which shows the upload reached the image server.
		JSONObject stored = Store.first("applies", r -> r.optInt("user_id") == NO_CARD);
		assertEquals(200, ((HttpURLConnection) new URL(System.getProperty("image_host") + stored.getString("images"))
				.openConnection()).getResponseCode());

		// the open card screen reloads on update_applyfor.broadcast.action
		TextView title = card.findViewById(R.id.tv_content);
		TestSupport.waitFor(() -> title.getText().toString().equals("搬家拉货"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_info).getVisibility());
		assertEquals("13800000004", ((TextView) card.findViewById(R.id.tv_contact)).getText().toString());

		card.findViewById(R.id.btn_edit).performClick();
		// The edit button starts MyJobEditActivity with an intent carrying the card, so the
		// rebuilt screen shows the stored address.
		Intent editIntent = shadowOf(card).getNextStartedActivity();
		assertEquals(MyJobEditActivity.class.getName(), editIntent.getComponent().getClassName());
		MyJobEditActivity again = Robolectric.buildActivity(MyJobEditActivity.class, editIntent).setup().get();
		assertEquals("东城区王府井大街1号", ((EditText) again.findViewById(R.id.tv_address)).getText().toString());
		type(again, R.id.et_title, "搬家拉货 钢琴搬运");
		again.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(again::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> title.getText().toString().equals("搬家拉货 钢琴搬运"));

		// the nearby workers list finds the card with its photo kept
		JSONArray rows = post("code", "apply_list", "page", "1", "orders", "des", "keywords", "钢琴")
				.getJSONArray("result");
		// The keyword 钢琴 occurs only in the edited title, so exactly one row comes back, and it is
		// this user's.
		assertEquals(1, rows.length());
		assertEquals(NO_CARD, rows.getJSONObject(0).getInt("user_id"));
		// Editing only the title leaves the stored images path as first uploaded.
		assertEquals(stored.getString("images"), Store.first("applies", r -> r.optInt("user_id") == NO_CARD)
				.getString("images"));
	}

	@Test
	public void reloadedCardWithFewerPhotosKeepsNoOldPhoto() throws Exception {
		TestSupport.loginAs(1); // two photos
		MyJobActivity card = Robolectric.buildActivity(MyJobActivity.class).setup().get();
		ImageView first = card.findViewById(R.id.imageView1), second = card.findViewById(R.id.imageView2);
		// Waiting until the second image has loaded makes the later null check show a real change.
		TestSupport.waitFor(() -> second.getDrawable() != null);
		// The stored images are cut to one path before the reload broadcast. The second view must
		// then be cleared, not keep its old picture, while the first still shows one.
		Store.first("applies", r -> r.optInt("user_id") == 1).put("images", "images/card1.png");
		card.sendBroadcast(new Intent("update_applyfor.broadcast.action"));
		TestSupport.waitFor(() -> second.getDrawable() == null && first.getDrawable() != null);
	}

	@Test
	public void emptyTitleOrPhoneSendsNothing() {
		TestSupport.loginAs(NO_CARD);
		MyJobEditActivity edit = Robolectric.buildActivity(MyJobEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyJobEditActivity.class)).setup().get();
		View save = edit.findViewById(R.id.btn_submit);
		type(edit, R.id.et_tel, "13800000004");
		// The title check fails before any request, so the toast appears at once without waiting.
		save.performClick();
		assertEquals("请填写技能标题", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isEnabled());// a request would disable it until the answer

		type(edit, R.id.et_title, "搬家拉货");
		// A phone of a single space is refused like an empty one.
		type(edit, R.id.et_tel, " ");
		save.performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isEnabled());
		TestSupport.idle(300);
		assertFalse(edit.isFinishing());
		// Store.first finds no applies row for the user, so nothing was stored.
		assertNull(Store.first("applies", r -> r.optInt("user_id") == NO_CARD));
	}

	@Test
	public void evaluationsShowOnTheirTab() throws Exception {
		TestSupport.loginAs(WORKER);
		// one about user 1 as publisher (type 1); the seed has two about user 1 as worker (type 2)
		Store.insert("evals", new JSONObject().put("user_id", 5).put("eval_user_id", WORKER).put("grade", 2)
				.put("eval_content", "付款很爽快").put("eval_time", "2026-12-10 09:30:00").put("order_num", "RB1")
				.put("type", 1));
		MyEvaluateActivity screen = Robolectric.buildActivity(MyEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyEvaluateActivity.class)).setup().get();
		// The first tab lists the type 1 evaluation just inserted.
		List<String> publish = rows(screen, R.id.publish_evaluate_list, 1);
		assertEquals("陈阿姨 中评 付款很爽快 2026-12-10 09:30", publish.get(0));

		// radio1 switches to the worker tab, whose list rows looks up only after the switch.
		screen.findViewById(R.id.radio1).performClick();
		List<String> applyfor = rows(screen, R.id.applyfor_evaluate_list, 2);
		// Of the two seeded worker evaluations, the later one is listed first.
		assertEquals("王先生 差评 来得太晚了 2026-12-09 10:00", applyfor.get(0));
		assertEquals("李女士 好评 师傅很专业，准时上门 2026-12-08 10:00", applyfor.get(1));
	}

	@Test
	public void evaluationPullsThatFailEnd() throws Exception {
		TestSupport.loginAs(WORKER);
		MyEvaluateActivity screen = Robolectric.buildActivity(MyEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyEvaluateActivity.class)).setup().get();
		PullToRefreshListView publish = screen.findViewById(R.id.publish_evaluate_list);
		TestSupport.waitFor(() -> !publish.isRefreshing());
		// Saved so the property can be restored after cutNetwork makes requests fail.
		String server = System.getProperty("server");
		TestSupport.cutNetwork();
		TestSupport.pullDown(publish);
		// A failed pull-down on the first tab must end its refresh rather than keep spinning.
		TestSupport.waitFor(() -> !publish.isRefreshing());
		System.setProperty("server", server);
		screen.findViewById(R.id.radio1).performClick();
		// Waiting for the worker tab's two rows ensures its first load is done before its pull is
		// made to fail.
		rows(screen, R.id.applyfor_evaluate_list, 2);
		PullToRefreshListView applyfor = screen.findViewById(R.id.applyfor_evaluate_list);
		TestSupport.cutNetwork();
		TestSupport.pullDown(applyfor);
		TestSupport.relayout(applyfor);
		TestSupport.waitFor(() -> !applyfor.isRefreshing());
	}

	/** the rows of a tab's list once it holds count rows: nickname, grade, text, time */
	private static List<String> rows(Activity screen, int listId, int count) {
		// The list is looked up inside the wait because the tab's view may not exist yet; a null
		// list keeps the wait going.
		TestSupport.waitFor(() -> {
			PullToRefreshListView list = screen.findViewById(listId);
			return list != null && adapter(list).getCount() == count;
		});
		PullToRefreshListView list = screen.findViewById(listId);
		ListView listView = list.getRefreshableView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each row view is built fresh from the unwrapped adapter, and tv_level holds the
			// grade word.
			View row = adapter(list).getView(i, null, listView);
			out.add(text(row, R.id.nickname) + " " + text(row, R.id.tv_level) + " " + text(row, R.id.content) + " "
					+ text(row, R.id.time));
		}
		return out;
	}

	private static ListAdapter adapter(PullToRefreshListView list) {
		// Unwrapping the header adapter keeps the pull-to-refresh header out of counts and
		// positions.
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** a slot, the album button of the camera/album choice, and the picked image coming back uploaded */
	private static void pickPhoto(MyJobEditActivity edit, int slot) throws Exception {
		ImageView image = edit.findViewById(slot);
		// The slot's drawable before the pick is kept, so the wait can tell when the uploaded
		// image replaces it.
		Drawable empty = image.getDrawable();
		image.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The file is always van.png in the cache directory, so a second pick overwrites the
		// first.
		File file = new File(edit.getCacheDir(), "van.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestSupport.waitFor(() -> image.getDrawable() != empty);
	}
}
