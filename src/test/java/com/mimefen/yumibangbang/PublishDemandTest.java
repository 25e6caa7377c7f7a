package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mimefen.yumibangbang.adapter.FolderAdapter;
import com.mimefen.yumibangbang.utils.Sign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * Publishing a demand (category, sub-category, form with photos) and editing one (issue 7).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandTest {

	private static final int OWNER = 2;// seeded user with open demands

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.loginAs(OWNER);
	}

	@Test
	public void publishesDemandWithTwoPhotosInSubCategory() throws Exception {
		// Publish tab "悬赏任务" starts DemandListActivity without extras
		DemandListActivity first = Robolectric.buildActivity(DemandListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DemandListActivity.class)).setup().get();
		Activity second = clickRow(first, R.id.demand_list, "家政服务");
		EditInfoActivity form = (EditInfoActivity) clickRow(second, R.id.housekeeping_list, "保洁清洗");

		pickPhoto(form, "a.png");
		pickPhoto(form, "b.png");
		type(form, R.id.et_title, "擦玻璃");
		type(form, R.id.et_content, "两扇落地窗，周日下午");
		type(form, R.id.et_budget, "120");
		type(form, R.id.et_tel, "13800000002");
		type(form, R.id.start_address, "东城区东长安街1号");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(broadcastSent(Sign.UPDATE_MY_PUBLISH));

		// the workers' search finds it under the first-level category; its detail has both photos, served
		JSONObject listed = findByTitle(post("code=required_list&page=1&class_id=1"), "擦玻璃");
		findByTitle(post("code=my_required&page=1&type=1&user_id=" + OWNER), "擦玻璃");
		JSONObject info = post("code=required_info&user_id=3&id=" + listed.getInt("id")).getJSONObject("result");
		assertEquals(11, info.getInt("parent_id"));
		assertEquals(120.0, info.getDouble("price"), 0.001);
		String[] photos = info.getString("images").split("\\|");
		assertEquals(2, photos.length);
		assertEquals(200, ((HttpURLConnection) new URL(System.getProperty("image_host") + photos[1]).openConnection())
				.getResponseCode());
	}

	@Test
	public void editChangesPrice() throws Exception {
		// my demand's edit button (DetailInfoDemandActivity with flag 1) hands on these values
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class).putExtra("flag", 1)
				.putExtra("id", 2).putExtra("parent_id", 12).putExtra("title", "小型搬家")
				.putExtra("content", "一居室物品搬到朝阳区，有电梯").putExtra("tel", "13800000002").putExtra("price", "500.0")
				.putExtra("images", "").putExtra("address", "东城区王府井大街8号").putExtra("end_address", "朝阳区建国路88号");
		EditInfoActivity form = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
		assertEquals("500.0", ((EditText) form.findViewById(R.id.et_budget)).getText().toString());

		type(form, R.id.et_budget, "650");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(form::isFinishing);

		assertEquals(650.0, Store.get("demands", 2).getDouble("price"), 0.001);
		assertEquals("朝阳区建国路88号", Store.get("demands", 2).getString("end_address"));
	}

	@Test
	public void newDemandBooksTheWorkerItWasOpenedFor() throws Exception {
		// a worker's card (user 1) → "book with a new demand": the category screens hand on apply_user_id
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class).putExtra("parent_id", 13)
				.putExtra("apply_user_id", 1);
		EditInfoActivity form = Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
		type(form, R.id.et_title, "洗衣机维修");
		type(form, R.id.et_content, "滚筒洗衣机不脱水");
		type(form, R.id.et_budget, "90");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(form::isFinishing);

		int id = findByTitle(post("code=my_required&page=1&type=1&user_id=" + OWNER), "洗衣机维修").getInt("id");
		JSONObject applicant = post("code=snap&required_id=" + id).getJSONArray("result").getJSONObject(0);
		assertEquals(1, applicant.getInt("user_id"));
		assertEquals("90.00", applicant.getString("moneys"));
	}

	@Test
	public void missingTitleIsRefusedWithoutRequest() throws Exception {
		EditInfoActivity form = openForm();
		type(form, R.id.et_content, "两扇落地窗");
		type(form, R.id.et_budget, "120");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.idle(300);
		// only the refusal: a request would have toasted the backend's answer too
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("需求标题还没有填写", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void budgetThatIsNoNumberIsRefused() throws Exception {
		EditInfoActivity form = openForm();
		type(form, R.id.et_title, "擦玻璃");
		type(form, R.id.et_content, "两扇落地窗");
		type(form, R.id.et_budget, ".");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.idle(300);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("预算请填写数字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoFolderScreenOpens() {
		ImageFileActivity folders = Robolectric.buildActivity(ImageFileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageFileActivity.class)).setup().get();
		assertEquals(folders.getString(R.string.photo),
				((TextView) folders.findViewById(R.id.headerTitle)).getText().toString());
		assertTrue(((GridView) folders.findViewById(R.id.fileGridView)).getAdapter() instanceof FolderAdapter);
	}

	/** the form as HouseKeepListActivity opens it for a sub-category */
	private EditInfoActivity openForm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("parent_id", 11);
		return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
	}

	/** waits for the list's rows, clicks the row with that title and opens the screen it starts */
	private Activity clickRow(Activity activity, int listId, String title) {
		ListView list = activity.findViewById(listId);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				shadowOf(list).performItemClick(i);
				Intent next = shadowOf(activity).getNextStartedActivity();
				Class<? extends Activity> cls;
				try {
					cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				return Robolectric.buildActivity(cls, next).setup().get();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** the add cell, the album button of the camera/album choice, and the picked image coming back */
	private void pickPhoto(EditInfoActivity form, String name) throws Exception {
		GridView grid = form.findViewById(R.id.noScrollgridview);
		int photos = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(photos, null, grid), photos, photos);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

		File file = new File(form.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == photos + 2);
	}

	/** a request to the backend as the app sends it */
	private static JSONObject post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static JSONObject findByTitle(JSONObject answer, String title) throws Exception {
		assertEquals(100, answer.getInt("status"));
		JSONArray rows = answer.getJSONArray("result");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("title").equals(title)) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("not listed: " + title);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean broadcastSent(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents();
		for (Intent i : sent) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
