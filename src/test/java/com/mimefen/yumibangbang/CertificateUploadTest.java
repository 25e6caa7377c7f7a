package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;

import backend.Store;

/**
 * A certificate photo picked from the album (the picker and the crop step answer as activity
 * results) uploads, is stored as pending and shows the review badge. Seed: user 4 has no certificates.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateUploadTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** native graphics, as the app runs: BitmapFactory.decodeFile reads the crop's file for real */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void idCardPhotoUploadsAndShowsAsPending() throws Exception {
		AuthenticationUpLoadActivity screen = open();
		pickAndCrop(screen);

		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(96, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.identity_front)).getDrawable())
				.getBitmap().getWidth());
		ImageView status1 = (ImageView) screen.findViewById(R.id.status1);
		TestSupport.waitFor(() -> status1.getDrawable() != null
				&& shadowOf(status1.getDrawable()).getCreatedFromResId() == R.drawable.sh);
		assertFalse(screen.findViewById(R.id.identity_front).isClickable());
		assertEquals(screen.getString(R.string.info11), ((TextView) screen.findViewById(R.id.tips1)).getText().toString());

		JSONObject stored = Store.first("identities", r -> r.optInt("user_id") == 4);
		assertEquals(1, stored.getInt("ide_type"));
		assertEquals(0, stored.getInt("status"));
		assertFalse(stored.getString("images").isEmpty());
	}

	/** the dialog closes when the upload finds no network */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadOnADeadNetworkClosesItsProgressDialog() throws Exception {
		AuthenticationUpLoadActivity screen = open();
		TestSupport.cutNetwork();
		pickAndCrop(screen);
		TestSupport.waitFor(() -> MyJsonHttpResponseHandler.ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** the certificates screen of user 4 once it has loaded */
	private static AuthenticationUpLoadActivity open() {
		TestSupport.loginAs(4);
		AuthenticationUpLoadActivity screen = Robolectric.buildActivity(AuthenticationUpLoadActivity.class).setup().get();
		TextView tips1 = (TextView) screen.findViewById(R.id.tips1);
		TestSupport.waitFor(() -> screen.getString(R.string.info1).equals(tips1.getText().toString()));
		return screen;
	}

	/** the front of the id card, the album button, the picked image and the crop answering as results */
	private static void pickAndCrop(AuthenticationUpLoadActivity screen) throws Exception {
		screen.findViewById(R.id.identity_front).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadow.receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the crop writes a 96x60 image there
		Files.copy(Paths.get("stubs/backend/images/cert1.png"), Paths.get(cropped.getPath()));
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
	}
}
