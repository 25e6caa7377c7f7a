/*
 * Drives the personal-centre screens under Robolectric against the test backend, acting through
 * clicks, typed text, popup buttons and results handed back to activities, then checks both the
 * views and the rows the backend stored (Store.user, Store.where). Every test but the version
 * screen first logs in a seeded user, then builds its screen through open. Tests poll with
 * TestSupport.waitFor because screens fill in only after their requests come back. Image picks may
 * reach the provider registered for the media authority, which lets a camera's file output resolve
 * to a content Uri.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The personal centre, profile, pay password, push switch, follows, notices, help and version. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		// The backend starts before the provider is registered and before any activity is built,
		// so screens built in the test find it running.
		TestSupport.startBackend();
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls the camera flow makes to the
		// media provider reach this class instead of finding no provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * Stand-in for the device's media provider, which Robolectric lacks: Android scans a camera's file://
	 * output before it starts the camera (targetSdk below 30) and hands the camera the content Uri the
	 * scan answers; the file stays where the code put it.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call with a Bundle whose EXTRA_STREAM is an image content Uri ending in
		 * the absolute hash of arg. The same path therefore always maps to the same id. The method
		 * name and extras are ignored.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(Math.abs(arg.hashCode()))));
			return out;
		}

		/**
		 * Returning true reports a successful start; the provider has no state to set up.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing: queries give null and writes report zero rows, so
		 * only call carries behaviour.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void centreShowsTheLoggedInUser() {
		TestSupport.loginAs(1);
		Activity my = open(MyActivity.class);
		TextView name = my.findViewById(R.id.tv_userName);
		// The name fills in only after the profile request returns, so the test waits for
		// non-empty text before comparing it.
		TestSupport.waitFor(() -> name.getText().length() > 0);
		assertEquals("张师傅", name.getText().toString());
		// The level view shows user 1's seeded level as plain text.
		assertEquals("3", text(my, R.id.tv_level));
	}

	@Test
	public void newNicknameGenderNameAndAvatarAreStoredAndShownAgain() throws Exception {
		TestSupport.loginAs(1);
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		TestSupport.waitFor(() -> text(info, R.id.tv_userName).equals("张师傅"));

		// avatar: album, crop, upload
		info.findViewById(R.id.rl_user_headImg).performClick();
		// The album button starts a GET_CONTENT pick. Feeding back an image content Uri as its
		// result must then start the crop activity.
		popupClick(R.id.item_popupwindows_Photo);
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(info).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers with an in-memory 160x160 bitmap under the data extra, not a file Uri;
		// the upload toast shows the bitmap reached the backend.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// nickname, for result
		info.findViewById(R.id.rl_userName).performClick();
		// The nickname row starts ModifyNicknameActivity for a result. Because the two activities
		// are built separately, the test builds the nickname screen from that same intent, saves,
		// and hands its result code and intent back to info itself.
		Intent toNick = shadowOf(info).getNextStartedActivity();
		ModifyNicknameActivity nick = Robolectric.buildActivity(ModifyNicknameActivity.class, toNick).setup().get();
		type(nick, R.id.et_userName, "老张");
		nick.findViewById(R.id.btn_save).performClick();
		// The nickname screen finishes only once its save is done, so isFinishing marks the point
		// where its result is set.
		TestSupport.waitFor(nick::isFinishing);
		shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("老张", text(info, R.id.tv_userName));

		// gender and real name, then save
		info.findViewById(R.id.rl_user_gender).performClick();
		// The lady button of the gender popup stores sex 1; the reopened screen shows that value
		// as 女士.
		popupClick(R.id.item_popupwindows_Lady);
		type(info, R.id.et_name, "张丽");
		info.findViewById(R.id.btn_save).performClick();
		// Saving finishes the screen only after the backend has the new profile, so Store is read
		// after this wait.
		TestSupport.waitFor(info::isFinishing);

		JSONObject u = Store.user(1);
		assertEquals("老张", u.getString("nickname"));
		assertEquals(1, u.getInt("sex"));
		assertEquals("张丽", u.getString("names"));
		String icon = u.getString("icon");
		// The stored icon is a relative path under uploads/; the assertion message prints the
		// actual value if it fails.
		assertTrue(icon, icon.startsWith("uploads/"));

		PersonalInfoActivity again = open(PersonalInfoActivity.class);
		TestSupport.waitFor(() -> text(again, R.id.tv_userName).equals("老张"));
		assertEquals("女士", text(again, R.id.tv_userGender));
		assertEquals("张丽", text(again, R.id.et_name));
		// The full image URL is the image_host property plus the stored relative path. The
		// reopened screen's image loader must put that URL in its memory cache, which is how the
		// test sees the new avatar was loaded.
		String url = System.getProperty("image_host") + icon;
		TestSupport.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	/** native graphics, as the app runs: BitmapFactory.decodeFile reads the crop's file for real */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsCroppedAndUploaded() throws Exception {
		TestSupport.loginAs(1);
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		// Waiting on the gender text makes sure the profile has loaded before the avatar flow
		// starts.
		TestSupport.waitFor(() -> text(info, R.id.tv_userGender).equals("先生"));
		info.findViewById(R.id.rl_user_headImg).performClick();
		popupClick(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The camera flow keeps the photo's file name in the temp preferences under tempName; it
		// is read here to check the crop's input path.
		String photo = info.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", null);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null); // the camera wrote the photo
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must read the file with that name under external storage, so its data Uri
		// carries that path.
		assertEquals(new File(Environment.getExternalStorageDirectory(), photo).getPath(), crop.getData().getPath());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the crop writes a 96x64 image there
		// Files.copy without options throws if the target already exists, so the crop's output
		// path must be fresh. The copied PNG is the file the app then decodes.
		Files.copy(Paths.get("stubs/backend/images/card1.png"), Paths.get(cropped.getPath()));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		info.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(info::isFinishing);
		String icon = Store.user(1).getString("icon");
		assertTrue(icon.startsWith("uploads/"));
		// Decoding the uploaded image from the server and getting a width of 96 shows the upload
		// carried the file written at the crop's output.
		assertEquals(96, BitmapFactory.decodeStream(new URL(System.getProperty("image_host") + icon).openStream()).getWidth());
	}

	@Test
	public void wrongOldPayPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
		TestSupport.loginAs(1);
		PasswordActivity pwd = open(PasswordActivity.class);
		// Field 0 holds the old password and fields 1 and 2 the new one twice. Here 654321 differs
		// from the seeded 123456, so the backend refuses the change.
		type(pwd, R.id.et_password0, "654321");
		type(pwd, R.id.et_password1, "112233");
		type(pwd, R.id.et_password2, "112233");
		pwd.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(() -> "修改失败，原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the screen stays open and the stored pay password is unchanged.
		assertFalse(pwd.isFinishing());
		assertEquals("123456", Store.user(1).getString("pay_password"));

		// Only the old-password field is retyped; the new pair is still in fields 1 and 2.
		type(pwd, R.id.et_password0, "123456");
		pwd.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(pwd::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("112233", Store.user(1).getString("pay_password"));
	}

	@Test
	public void pushSwitchReachesTheBackend() throws Exception {
		TestSupport.loginAs(1);
		// as MyActivity's 推送设置 row starts it
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class).putExtra("flag", 11)).setup().get();
		// Flag 11 puts SetupActivity into its push-settings mode, which the title confirms.
		assertEquals("推送设置", text(setup, R.id.tv_title));
		setup.findViewById(R.id.radio_no).performClick();
		// The no button stores is_push 2 and the yes button 1. optInt gives 0 while the field is
		// absent, so each wait passes only after the backend writes.
		TestSupport.waitFor(() -> Store.user(1).optInt("is_push") == 2);
		setup.findViewById(R.id.radio_yes).performClick();
		TestSupport.waitFor(() -> Store.user(1).optInt("is_push") == 1);
	}

	@Test
	public void followedUserShowsAndDisappearsWhenUnfollowed() {
		TestSupport.loginAs(2); // the seed has user 2 following user 1
		Activity follows = open(MyAttentionActivity.class);
		PullToRefreshBase<?> grid = follows.findViewById(R.id.gv_attention);
		// The grid sits inside a pull-to-refresh wrapper, so its cells come from
		// getRefreshableView.
		AdapterView<?> cells = (AdapterView<?>) grid.getRefreshableView();
		TestSupport.waitFor(() -> adapter(cells).getCount() == 1);
		// With a null convertView, getView inflates a fresh cell for row 0, so its cancel button
		// acts on that followed user.
		View cell = adapter(cells).getView(0, null, cells);
		assertEquals("张师傅", text(cell, R.id.tv_userName));

		cell.findViewById(R.id.btn_cancel).performClick();
		// When the list empties, the tip view becomes visible; only after that are the count and
		// the focus table checked.
		TestSupport.waitFor(() -> follows.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
		assertEquals(0, adapter(cells).getCount());
		// No focus row with user_id 2 may remain after the unfollow.
		assertTrue(Store.where("focus", r -> r.optInt("user_id") == 2).isEmpty());
	}

	@Test
	public void noticesList() {
		TestSupport.loginAs(1);
		NoticeMessageActivity notices = open(NoticeMessageActivity.class);
		PullToRefreshBase<?> list = notices.findViewById(R.id.lv_notice);
		AdapterView<?> rows = (AdapterView<?>) list.getRefreshableView();
		TestSupport.waitFor(() -> adapter(rows).getCount() == 3); // two for everybody, one for user 1
		View first = adapter(rows).getView(0, null, rows);
		assertEquals("订单已完成", text(first, R.id.title));
		assertEquals("2026-12-08 10:00", text(first, R.id.create_time));
	}

	@Test
	public void pullingUpPagesThroughTheNotices() throws Exception {
		for (int i = 0; i < 8; i++) {
			Store.notice(1, "通知" + i, "内容" + i); // 11 notices for user 1, 10 a page
		}
		TestSupport.loginAs(1);
		NoticeMessageActivity notices = open(NoticeMessageActivity.class);
		PullToRefreshBase<?> list = notices.findViewById(R.id.lv_notice);
		ListView rows = (ListView) list.getRefreshableView();
		// The first load fills one page of 10 rows. Pulling up fetches page 2, which holds the one
		// remaining notice, the one titled 欢迎使用, at index 10.
		TestSupport.waitFor(() -> adapter(rows).getCount() == 10);
		TestSupport.pullUp(list);
		TestSupport.waitFor(() -> adapter(rows).getCount() == 11);
		assertEquals("欢迎使用", text(adapter(rows).getView(10, null, rows), R.id.title));
		TestSupport.pullUp(list);
		// A further pull past the last page yields no rows, only the no-more toast.
		TestSupport.waitFor(() -> "没有更多信息了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noticePullsThatFailEndAndSkipNoPage() throws Exception {
		for (int i = 0; i < 8; i++) {
			Store.notice(1, "通知" + i, "内容" + i);
		}
		TestSupport.loginAs(1);
		NoticeMessageActivity notices = open(NoticeMessageActivity.class);
		PullToRefreshBase<?> list = notices.findViewById(R.id.lv_notice);
		ListView rows = (ListView) list.getRefreshableView();
		TestSupport.waitFor(() -> adapter(rows).getCount() == 10);
		// Saved because requests fail after cutNetwork; setting the property back to this value
		// lets them succeed again.
		String server = System.getProperty("server");
		TestSupport.cutNetwork();
		TestSupport.pullDown(list);
		TestSupport.relayout(list);
		// A failed pull-down leaves zero rows, and the refresh must end rather than keep spinning.
		TestSupport.waitFor(() -> adapter(rows).getCount() == 0 && !list.isRefreshing());
		System.setProperty("server", server);
		TestSupport.pullDown(list);
		// With the server back, pulling down reloads page 1 with 10 rows.
		TestSupport.waitFor(() -> adapter(rows).getCount() == 10 && !list.isRefreshing());
		TestSupport.cutNetwork();
		TestSupport.pullUp(list);
		// A failed pull-up must end without moving the page on: the next successful pull-up must
		// still load page 2, giving 11 rows, not skip past it.
		TestSupport.waitFor(() -> !list.isRefreshing());
		System.setProperty("server", server);
		TestSupport.pullUp(list);
		TestSupport.waitFor(() -> adapter(rows).getCount() == 11);
	}

	@Test
	public void helpTopicsList() {
		TestSupport.loginAs(1);
		MyHelpActivity help = open(MyHelpActivity.class);
		AdapterView<?> rows = help.findViewById(R.id.listView1);
		// Four help topics are expected, the first one read from row 0.
		TestSupport.waitFor(() -> adapter(rows).getCount() == 4);
		assertEquals("如何发布需求", text(adapter(rows).getView(0, null, rows), R.id.tv_title));
	}

	@Test
	public void versionScreenShowsTheVersion() {
		// No login here; the version screen is checked without a user.
		MyVersionActivity version = open(MyVersionActivity.class);
		assertEquals("当前版本：1.0", text(version, R.id.tv_version));
		assertEquals(version.getString(R.string.app_name), text(version, R.id.tv_appName));
		// The update row toasts the latest-version message at once, so the check runs without
		// waiting.
		version.findViewById(R.id.rl_version_update).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/** a screen started as the centre starts it (ActivityUtils.startAty: an intent for the class) */
	private static <T extends Activity> T open(Class<T> cls) {
		// setup drives the activity through create, start, resume and visible, so the returned
		// screen has its views and has started its first loads.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/**
	 * Clicks the view with this id in the popup the app showed last, and fails if that popup is
	 * not showing; an earlier popup is never reached.
	 */
	private static void popupClick(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	/**
	 * List views with headers or footers wrap their adapter in HeaderViewListAdapter. Unwrapping
	 * it keeps counts and positions to the data rows alone.
	 */
	private static Adapter adapter(AdapterView<?> view) {
		Adapter a = view.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Casts the found view to TextView, so the id must name one on the screen; a missing id throws
	 * NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup, but inside a row or cell view instead of a whole screen.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
