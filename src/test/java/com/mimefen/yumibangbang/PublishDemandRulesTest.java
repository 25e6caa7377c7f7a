package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.FolderAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
 * The publish form's rules: refusals without a request, booking a worker with a new demand; and the
 * photo folder screen (issue 7).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandRulesTest {

	private static final int OWNER = 2;// seeded user with open demands

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.loginAs(OWNER);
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
}
