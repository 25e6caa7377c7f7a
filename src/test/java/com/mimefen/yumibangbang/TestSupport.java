package com.mimefen.yumibangbang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Looper;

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
