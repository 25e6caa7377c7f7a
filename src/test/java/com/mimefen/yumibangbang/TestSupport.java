package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;

import backend.Backend;
import backend.Store;

/**
 * Test harness of the job tests: the backend stand-in in this JVM, a logged-in seeded user, and
 * waiting for the app's asynchronous answers on the main looper. Seeded users: 1 张师傅 (worker: skill
 * card, passed certificates, income), 2 李女士 (publisher: demands), 3 王先生 (card, certificates passed,
 * pending and rejected, a demand), 4 (no nickname, card, certificate or demand), 5 陈阿姨 (card).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** starts the backend once per JVM on an ephemeral port, points the app's settings at it, resets its state */
	public static int startBackend() {
		int port = Backend.start(0);
		Backend.reset();
		String host = "http://127.0.0.1:" + port + "/";
		System.setProperty("server", host + "api");
		System.setProperty("image_host", host);
		System.setProperty("image_host2", host);
		return port;
	}

	/** stores the seeded user in prefs "user" as LoginActivity does */
	public static void loginAs(int userId) {
		JSONObject u = Store.user(userId);
		if (u == null) {
			throw new IllegalArgumentException("no seeded user " + userId);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putInt("userid", userId).putString("im", u.optString("im")).putString("user_phone", u.optString("phone"))
				.commit();
	}

	/** grants the location permissions and switches the GPS and network providers on */
	public static void enableLocation() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * the device's GPS fixes, as AMap's location clients take them: waits in real time until a client has
	 * registered its GPS listener, then feeds a fix every 3 s of the fake clock (AMap hands a fix on only as
	 * the clock moves, and drops fixes that come faster) until the app has it. The fix has satellites and an
	 * altitude: AMap takes one without for a mock, which the nearby screens refuse.
	 */
	public static void feedGpsFix(double latitude, double longitude, BooleanSupplier reported) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		waitFor(() -> !lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		long end = now() + 20_000;
		while (true) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(5);
			fix.setAltitude(50);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			Bundle extras = new Bundle();
			extras.putInt("satellites", 8);
			fix.setExtras(extras);
			lm.simulateLocation(fix);
			idle(300);
			if (reported.getAsBoolean()) {
				return;
			}
			if (now() > end) {
				fail("GPS fix not reported within 20 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			if (reported.getAsBoolean()) {
				return;
			}
		}
	}

	/** a form POST to the backend as HttpUtil sends it, from key, value, key, value...; answers its JSON */
	public static JSONObject post(String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** types the text into the EditText of that id */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** the page of MainActivity's ViewPager (a fragment's view) that holds the given id, once it is there */
	public static View page(MainActivity main, int id) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		View[] found = new View[1];
		waitFor(() -> (found[0] = pageOf(pager, id)) != null);
		return found[0];
	}

	private static View pageOf(ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** the text of view id in every row of a pull-to-refresh list, as its adapter binds them */
	public static List<String> column(Activity a, int listId, int id) {
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> values = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			values.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return values;
	}

	/** waits for a category list's rows, taps the row with that title and opens the screen it starts */
	public static Activity clickRow(Activity activity, int listId, String title) {
		ListView list = activity.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				shadowOf(list).performItemClick(i);
				Intent next = shadowOf(activity).getNextStartedActivity();
				Class<? extends Activity> screen;
				try {
					screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				return Robolectric.buildActivity(screen, next).setup().get();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** a finger scrolls the list to its last row and drags it up in small steps */
	public static void pullUp(PullToRefreshBase<?> list) {
		ListView rows = (ListView) list.getRefreshableView();
		rows.setSelection(rows.getCount() - 2); // the last item: the loading footer follows
		idle(100);
		drag(list, list.getHeight() - 20, -400);
	}

	/** a finger scrolls the list to its top and drags it down in small steps */
	public static void pullDown(PullToRefreshBase<?> list) {
		((ListView) list.getRefreshableView()).setSelection(0);
		idle(100);
		drag(list, 20, 400);
	}

	private static void drag(PullToRefreshBase<?> list, float y, int by) {
		float x = list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 20; d <= Math.abs(by); d += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + Integer.signum(by) * d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + by, 0));
	}

	/** a layout pass of the list's rows without a new measure, as when the screen around it resizes */
	public static void relayout(PullToRefreshBase<?> list) {
		View rows = list.getRefreshableView();
		rows.layout(0, 0, rows.getWidth(), rows.getHeight() - 1);
	}

	/**
	 * on an evaluation list (comment_list) that shows one row, the network drops and another grade's tab
	 * is tapped: the row goes at once
	 */
	public static void failedTabSwitchLeavesNoRow(Activity screen, int radio) throws IOException {
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.comment_list)).getRefreshableView();
		waitFor(() -> rows.getChildCount() == 3); // header, the row, footer
		cutNetwork();
		screen.findViewById(radio).performClick();
		waitFor(() -> MyJsonHttpResponseHandler.ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
		idle(100);
		assertEquals(2, rows.getChildCount());
	}

	/** the app's next requests go to a port where nothing listens, as on a dead network; startBackend points them back */
	public static void cutNetwork() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("server", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
		}
	}

	/** runs the main looper until the condition holds; fails after 10 s */
	public static void waitFor(BooleanSupplier condition) {
		long end = now() + 10_000;
		while (!condition.getAsBoolean()) {
			if (now() > end) {
				fail("condition not met within 10 s");
			}
			step();
		}
	}

	/** runs the main looper for about ms milliseconds of real time */
	public static void idle(long ms) {
		long end = now() + ms;
		do {
			step();
		} while (now() < end);
	}

	/** real time: Robolectric answers System.currentTimeMillis from its paused clock */
	private static long now() {
		return Instant.now().toEpochMilli();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
