package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One operation of the backend stand-in (the `code` of a request): reads the request's parameters and
 * the Store, answers the JSON envelope {status, message, result}. The static helpers build envelopes.
 */
public interface Op {

	int PAGE_SIZE = 10;

	JSONObject run(Req q) throws Exception;

	/** status 100, message and result (a JSONObject, JSONArray, a collection of rows or a value) */
	static JSONObject ok(String message, Object result) throws Exception {
		JSONObject o = new JSONObject().put("status", 100).put("message", message);
		if (result instanceof Collection) {
			result = new JSONArray((Collection<?>) result);
		}
		return o.put("result", result == null ? "" : result);
	}

	/** status 101 or an operation's own value, with a message the app may toast */
	static JSONObject fail(int status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message).put("result", "");
	}

	/** the rows of the requested page (`page` from 1, 10 a page); 101 when that page is empty */
	static JSONObject page(Req q, List<JSONObject> rows) throws Exception {
		int page = Math.max(1, q.num("page", 1));
		int from = (page - 1) * PAGE_SIZE;
		if (from >= rows.size()) {
			return fail(101, page == 1 ? "暂无信息" : "没有更多数据了");
		}
		return ok("获取成功", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
	}

	/** a new object with the given keys of a row ("" for a missing one) */
	static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, row.has(k) ? row.get(k) : "");
		}
		return o;
	}

	/** rows by create_time descending, then id descending */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("create_time"))
				.thenComparing(r -> r.optInt("id")).reversed());
		return rows;
	}

	/** the distance of a row from the request's coordinates, as the "meter" text (km) */
	static String meter(JSONObject row, Req q) {
		return String.format(Locale.ROOT, "%.2f", Store.km(row, q));
	}

	/**
	 * sorts list rows by the request's `orders`: "sex" puts women first, then men, then unset; a name in
	 * `descending` sorts that numeric key high to low; anything else ("des") is by distance (meter).
	 * Ties go by distance, then newest first.
	 */
	static List<JSONObject> ordered(Req q, List<JSONObject> rows, String... descending) {
		String orders = q.str("orders");
		Comparator<JSONObject> c = (a, b) -> 0;
		if (orders.equals("sex")) {
			c = Comparator.comparingInt(r -> r.optInt("sex") == 0 ? 3 : r.optInt("sex"));
		} else if (List.of(descending).contains(orders)) {
			c = Comparator.comparingDouble(r -> -r.optDouble(orders, 0));
		}
		rows.sort(c.thenComparingDouble(r -> r.optDouble("meter", 0))
				.thenComparing(Comparator.comparing((JSONObject r) -> r.optString("create_time")).reversed()));
		return rows;
	}
}
