package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state of the backend stand-in: tables of JSON rows (users, categories, demands, applies = skill
 * cards, robs = grabs, focus, evals, identities = certificates, ads, notices, helps, incomes, cashes,
 * binds, shares) loaded from stubs/backend/seed.json, the uploaded images, and the facts several
 * operations derive from the rows. Tests may read it (rows, get, user) to check a job's effect.
 */
public final class Store {

	/** the time format of create_time, eval_time (Tools.getTimeStr parses it) */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final Map<String, List<JSONObject>> tables = new TreeMap<>();

	/** uploaded images by path */
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private Store() {
	}

	/** stubs/backend, or the directory in the System property backend.dir */
	public static File dir() {
		String d = System.getProperty("backend.dir");
		return new File(d != null ? d : "stubs/backend");
	}

	/** state back to the seed */
	static synchronized void load() {
		tables.clear();
		uploads.clear();
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir(), "seed.json").toPath()),
					StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray a = seed.getJSONArray(table);
				for (int i = 0; i < a.length(); i++) {
					rows(table).add(a.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed " + new File(dir(), "seed.json").getAbsolutePath(), e);
		}
	}

	/** the live rows of a table */
	public static synchronized List<JSONObject> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public static synchronized List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows(table)) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	public static synchronized JSONObject first(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = where(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	public static JSONObject get(String table, int id) {
		return first(table, r -> r.optInt("id") == id);
	}

	public static JSONObject user(int id) {
		return get("users", id);
	}

	/** adds a row with the next id, and create_time now unless given */
	public static synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		int id = 0;
		for (JSONObject r : rows(table)) {
			id = Math.max(id, r.optInt("id"));
		}
		row.put("id", id + 1);
		if (!row.has("create_time")) {
			row.put("create_time", now());
		}
		rows(table).add(row);
		return row;
	}

	public static synchronized boolean delete(String table, int id) {
		return rows(table).removeIf(r -> r.optInt("id") == id);
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** a new user for a phone: chat name, promote code and the phone binding (for the log-in operation) */
	public static synchronized JSONObject newUser(String phone) throws Exception {
		JSONObject u = insert("users", new JSONObject().put("phone", phone).put("nickname", "").put("icon", "")
				.put("sex", 0).put("names", "").put("cards", "").put("card_type", "").put("pay_password", "")
				.put("is_push", 1).put("longitude", 0).put("latitude", 0));
		int id = u.getInt("id");
		u.put("im", "yumi_" + id).put("promote_code", String.format(Locale.ROOT, "YM%04d", id));
		insert("binds", new JSONObject().put("user_id", id).put("type", 3).put("openid", phone));
		return u;
	}

	// ---- facts derived from the rows ----

	/** the user's skill card, or null */
	static JSONObject card(int userId) {
		return first("applies", r -> r.optInt("user_id") == userId);
	}

	/** the distinct types of the user's passed certificates, ascending */
	static List<Integer> passedTypes(int userId) {
		TreeSet<Integer> s = new TreeSet<>();
		for (JSONObject r : where("identities", r -> r.optInt("user_id") == userId && r.optInt("status") == 1)) {
			s.add(r.optInt("ide_type"));
		}
		return new ArrayList<>(s);
	}

	/** good evaluations (grade 1) the user received */
	static int goodEvals(int userId) {
		return where("evals", r -> r.optInt("eval_user_id") == userId && r.optInt("grade") == 1).size();
	}

	/** orders the user finished as the worker (rob status 3 or 4) */
	static int deals(int userId) {
		return where("robs", r -> r.optInt("user_id") == userId && r.optInt("status") >= 3 && r.optInt("status") <= 4)
				.size();
	}

	/** the balance after the user's last ledger row */
	static double balance(int userId) {
		List<JSONObject> l = where("incomes", r -> r.optInt("user_id") == userId);
		return l.isEmpty() ? 0 : l.get(l.size() - 1).optDouble("balance", 0);
	}

	/** a ledger row (types as JSONPaser.parseMyIncome names them) that moves the balance by delta */
	public static JSONObject addIncome(int userId, int types, double delta) throws Exception {
		return insert("incomes", new JSONObject().put("user_id", userId).put("types", types)
				.put("moneys", money(Math.abs(delta))).put("balance", money(balance(userId) + delta)));
	}

	/** a notice addressed to one user (0 = everybody) */
	public static JSONObject notice(int userId, String title, String introduction) throws Exception {
		return insert("notices", new JSONObject().put("user_id", userId).put("title", title)
				.put("introduction", introduction).put("content", introduction).put("type", 2));
	}

	/** great-circle distance in km */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** distance of a row (longitude, latitude) from the request's coordinates */
	static double km(JSONObject row, Req q) {
		return km(q.dbl("longitude", 0), q.dbl("latitude", 0), row.optDouble("longitude", 0),
				row.optDouble("latitude", 0));
	}
}
