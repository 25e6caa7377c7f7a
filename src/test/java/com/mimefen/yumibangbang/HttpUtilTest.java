package com.mimefen.yumibangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

/** HttpUtil posts the form to the URL of the setting "server" and hands the JSON answer to the handler on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;
	private final AtomicReference<String> received = new AtomicReference<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", exchange -> {
			received.set(exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = "{\"status\":100,\"message\":\"ok\",\"result\":[1,2]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	@After
	public void stopServer() {
		System.clearProperty("server");
		server.stop(0);
	}

	@Test
	public void postReachesServerAndAnswerArrivesOnMainLooper() throws Exception {
		final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		final AtomicReference<Boolean> onMainLooper = new AtomicReference<Boolean>();
		RequestParams params = new RequestParams();
		params.put("code", "banner");
		params.put("user_id", 7);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(RuntimeEnvironment.getApplication()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onMainLooper.set(Looper.myLooper() == Looper.getMainLooper());
				answer.set(response);
			}
		});
		TestSupport.waitFor(() -> answer.get() != null);

		assertTrue(onMainLooper.get());
		assertEquals(100, answer.get().getInt("status"));
		assertEquals(2, answer.get().getJSONArray("result").length());
		String request = received.get();
		assertTrue(request, request.startsWith("POST "));
		assertTrue(request, request.contains("code=banner"));
		assertTrue(request, request.contains("user_id=7"));
	}
}
