package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend service: the JDK's HTTP server. POST /api takes the app's
 * form-urlencoded UTF-8 parameters and dispatches on `code` to the operations that UserOps, DemandOps,
 * ApplyOps, MoneyOps and MiscOps register; every answer is a JSON object {status, message, result}
 * computed from the Store. GET /<path> serves the seed images (stubs/backend/images/), the ads' pages
 * (stubs/backend/pages/) and the uploaded images (uploads/...). main() listens on the port of the
 * `server` setting (src/main/resources/server.properties).
 */
public final class Backend {

	static final Map<String, Op> OPS = new HashMap<>();

	static {
		UserOps.register(OPS);
		DemandOps.register(OPS);
		ApplyOps.register(OPS);
		MoneyOps.register(OPS);
		MiscOps.register(OPS);
	}

	private static HttpServer server;

	private Backend() {
	}

	/** starts once (0 = an ephemeral port) with the seed loaded; returns the port */
	public static synchronized int start(int port) {
		if (server == null) {
			try {
				Store.load();
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", Backend::handle);
				s.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				server = s;
				log("listening on " + url() + "api");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server.getAddress().getPort();
	}

	/** the backend's own URL, http://127.0.0.1:<port>/ */
	static String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** state back to the seed */
	public static void reset() {
		synchronized (Store.class) {
			Store.load();
			SmsGateway.reset();
		}
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/api")) {
				Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", answer(params).toString().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath().substring(1);
				byte[] body = Store.uploads.get(path);
				File f = new File(Store.dir(), path);
				if (body == null && path.matches("(images|pages)/.*") && !path.contains("..") && f.isFile()) {
					body = Files.readAllBytes(f.toPath());
				}
				if (body == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8"
							: path.endsWith(".png") ? "image/png" : "image/jpeg", body);
				}
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** runs the request's operation; an unknown code or a failure inside answers 101 */
	static JSONObject answer(Map<String, String> params) throws Exception {
		String code = params.get("code");
		Op op = OPS.get(code);
		if (op == null) {
			return Op.fail(101, "未知的接口: " + code);
		}
		try {
			synchronized (Store.class) {
				return op.run(new Req(params));
			}
		} catch (Exception e) {
			log(code + " failed: " + e);
			return Op.fail(101, "服务器错误");
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** the `server` setting: System property, else server.properties on the classpath or in src/main/resources */
	static String serverSetting() throws IOException {
		if (System.getProperty("server") != null) {
			return System.getProperty("server");
		}
		Properties p = new Properties();
		InputStream in = Backend.class.getClassLoader().getResourceAsStream("server.properties");
		if (in == null) {
			in = new FileInputStream("src/main/resources/server.properties");
		}
		try (InputStream i = in) {
			p.load(i);
		}
		return p.getProperty("server");
	}

	public static void main(String[] args) throws Exception {
		int port = URI.create(serverSetting()).getPort();
		start(port < 0 ? 80 : port);
		Thread.currentThread().join();
	}
}
