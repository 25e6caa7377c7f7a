/*
 * Walks the publish flow from the category list through a sub-category to the demand form, adds
 * two album photos and submits. Direct backend posts then show the demand in the workers' search
 * and in my demands, and the detail screen shows both photos and the budget. A second test opens
 * the owner's seeded demand 2 in edit mode, changes the budget and reloads the detail to see the
 * new price. pickPhoto drives the add cell and album popup for one image; findByTitle and
 * broadcastSent search a backend answer and the app's sent broadcasts.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.clickRow;
import static com.mimefen.yumibangbang.TestSupport.post;
import static com.mimefen.yumibangbang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.Sign;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a demand (category, sub-category, form with photos) and editing one.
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
		// clickRow returns the screen the clicked row starts; the cast shows the second click must
		// land on the demand form.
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
		// The submit must also have broadcast Sign.UPDATE_MY_PUBLISH.
		assertTrue(broadcastSent(Sign.UPDATE_MY_PUBLISH));

		// the workers' search finds it under the first-level category, my demands list it, its detail shows
		// both photos
		JSONObject listed = findByTitle(post("code", "required_list", "page", "1", "class_id", "1"), "擦玻璃");
		// type 1 with the owner's user_id lists my demands; findByTitle fails if the title is
		// absent.
		findByTitle(post("code", "my_required", "page", "1", "type", "1", "user_id", "" + OWNER), "擦玻璃");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailInfoDemandActivity.class)
				.putExtra("id", listed.getInt("id"));
		DetailInfoDemandActivity detail = Robolectric.buildActivity(DetailInfoDemandActivity.class, open).setup().get();
		TextView title = detail.findViewById(R.id.title);
		TestSupport.waitFor(() -> title.getText().toString().equals("擦玻璃"));
		GridView photos = detail.findViewById(R.id.gv_demand);
		// Two photos were picked, so the detail grid holds two.
		assertEquals(2, photos.getAdapter().getCount());
		// The budget typed as 120 comes back shown as 120.0元.
		assertEquals("120.0元", ((TextView) detail.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void editChangesPrice() throws Exception {
		// my demand opened with flag 1 shows the edit button
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailInfoDemandActivity.class)
				.putExtra("flag", 1).putExtra("id", 2);
		DetailInfoDemandActivity detail = Robolectric.buildActivity(DetailInfoDemandActivity.class, open).setup().get();
		Button mod = detail.findViewById(R.id.btn_mod);
		// The edit button becomes visible only after the detail has loaded, so the test waits for
		// it before clicking.
		TestSupport.waitFor(() -> mod.getVisibility() == android.view.View.VISIBLE);
		mod.performClick();
		EditInfoActivity form = Robolectric.buildActivity(EditInfoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("小型搬家", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
		// The stored budget of 500 shows in the form as 500.0.
		assertEquals("500.0", ((EditText) form.findViewById(R.id.et_budget)).getText().toString());

		type(form, R.id.et_budget, "650");
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(form::isFinishing);

		// Rebuilding from the same intent reloads the demand; an unchanged end address shows the
		// edit kept the fields it did not touch.
		DetailInfoDemandActivity again = Robolectric.buildActivity(DetailInfoDemandActivity.class, open).setup().get();
		TextView price = again.findViewById(R.id.money);
		TestSupport.waitFor(() -> price.getText().toString().equals("650.0元"));
		assertEquals("朝阳区建国路88号", ((TextView) again.findViewById(R.id.end_address)).getText().toString());
	}

	/** the add cell, the album button of the camera/album choice, and the picked image coming back */
	private void pickPhoto(EditInfoActivity form, String name) throws Exception {
		GridView grid = form.findViewById(R.id.noScrollgridview);
		// The grid's last cell is the add cell, so photos is count minus 1; after one pick, a
		// count of 2 gives index 1.
		int photos = grid.getAdapter().getCount() - 1;
		// performItemClick takes the cell view, its position and its id; the position serves as
		// the id here.
		grid.performItemClick(grid.getAdapter().getView(photos, null, grid), photos, photos);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

		// A real 40x30 PNG is written to the cache directory so the form can decode it from a file
		// Uri.
		File file = new File(form.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// One more photo plus the add cell makes the count photos + 2.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == photos + 2);
	}

	private static JSONObject findByTitle(JSONObject answer, String title) throws Exception {
		// The answer must carry status 100 before its result rows are searched; the first row
		// whose title matches is returned.
		assertEquals(100, answer.getInt("status"));
		JSONArray rows = answer.getJSONArray("result");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("title").equals(title)) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("not listed: " + title);
	}

	private static boolean broadcastSent(String action) {
		// Robolectric records the broadcasts the app sends; any one with the action counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
