/*
 * Checks that the demand form refuses a missing title and a non-numeric budget on its own, seen as
 * exactly one toast and a form left open. It also checks that the photo folder screen opens with
 * the photo title and a FolderAdapter grid. Before each test the backend starts and the seeded
 * owner logs in.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.FolderAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The publish form's rules: refusals without a request; and the photo folder screen.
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
	public void missingTitleIsRefusedWithoutRequest() throws Exception {
		EditInfoActivity form = openForm();
		type(form, R.id.et_content, "两扇落地窗");
		// Title is left empty while content and budget are filled, so only the title rule can
		// fire.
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
		// A lone dot is text but not a number, so the budget rule fires even though every other
		// field is filled.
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
		// The header title must read the photo string resource.
		assertEquals(folders.getString(R.string.photo),
				((TextView) folders.findViewById(R.id.headerTitle)).getText().toString());
		assertTrue(((GridView) folders.findViewById(R.id.fileGridView)).getAdapter() instanceof FolderAdapter);
	}

	/** the form as HouseKeepListActivity opens it for a sub-category */
	private EditInfoActivity openForm() {
		// parent_id 11 is the sub-category the form files the demand under.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("parent_id", 11);
		return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
	}
}
