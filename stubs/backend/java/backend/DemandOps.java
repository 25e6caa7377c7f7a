package backend;

import static backend.Op.fail;
import static backend.Op.meter;
import static backend.Op.newestFirst;
import static backend.Op.ok;
import static backend.Op.pick;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Backend stand-in operations on demands ("required"): categories, the nearby search, a demand's
 * detail, my demands, publishing and editing a demand, and the home summary (`index`). Demand
 * status: 0 open for grabs, 1 a worker confirmed, 2 finished, 3 closed.
 */
final class DemandOps {

	/** radius of "nearby" in the home summary, km (no radius while the phone has no fix: 0,0) */
	static final double NEAR_KM = 50;

	private DemandOps() {
	}

	static void register(Map<String, Op> ops) {
		ops.put("firsttype", q -> categories(0));
		ops.put("secondtype", q -> categories(q.num("parent_id", -1)));
		ops.put("required_list", q -> {
			String words = q.str("content");
			int cls = q.num("class_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : Store.where("demands", r -> r.optInt("status") == 0)) {
				JSONObject u = Store.user(d.getInt("user_id"));
				if (u != null && matches(d, words) && (cls == -1 || inCategory(d, cls))) {
					rows.add(pick(d, "id", "user_id", "title", "tel", "longitude", "latitude", "create_time", "price",
							"advance", "area", "root").put("meter", meter(d, q)).put("icon", u.optString("icon"))
							.put("eval", String.valueOf(Store.goodEvals(u.getInt("id")))).put("sex", u.optInt("sex")));
				}
			}
			return Op.page(q, Op.ordered(q, rows, "price", "eval"));
		});
		ops.put("required_info", q -> {
			JSONObject d = Store.get("demands", q.num("id", -1));
			JSONObject u = d == null ? null : Store.user(d.getInt("user_id"));
			if (u == null || d.optInt("status") == 3) {
				return fail(101, "该需求不存在或已删除");
			}
			int viewer = q.num("user_id", -1), owner = u.getInt("id"), id = d.getInt("id");
			return ok("获取成功", pick(d, "id", "user_id", "title", "content", "tel", "price", "advance", "images",
					"address", "longitude", "latitude", "end_address", "end_longitude", "end_latitude", "area", "root",
					"status", "ordernum", "apply_user", "create_time")
					.put("parent_id", d.getInt("class_id"))
					.put("focus", Store.where("focus", r -> r.optInt("user_id") == viewer && r.optInt("fid") == owner).size())
					.put("is_coo", Store.where("robs", r -> r.optInt("user_id") == viewer && r.optInt("required_id") == id).size())
					.put("icon", u.optString("icon")).put("nickname", u.optString("nickname")).put("im", u.optString("im"))
					.put("sex", u.optInt("sex")).put("eval", String.valueOf(Store.goodEvals(owner))));
		});
		ops.put("my_required", q -> {
			int uid = q.num("user_id", -1), type = q.num("type", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : newestFirst(Store.where("demands", r -> r.optInt("user_id") == uid
					&& r.optInt("status") != 3 && (type != 1 || r.optInt("status") == 0)))) {
				rows.add(pick(d, "id", "status", "title", "create_time", "price", "ordernum", "apply_user", "advance",
						"class_id"));
			}
			return Op.page(q, rows);
		});
		ops.put("add_required", q -> {
			int uid = q.num("user_id", -1);
			JSONObject c = Store.get("categories", q.num("parent_id", -1));
			String refused = refused(q, uid);
			if (refused != null) {
				return fail(101, refused);
			}
			if (c == null) {
				return fail(101, "请选择需求分类");
			}
			double lon = q.dbl("longitude", 0), lat = q.dbl("latitude", 0);
			JSONObject d = Store.insert("demands", form(new JSONObject().put("longitude", lon).put("latitude", lat), q)
					.put("user_id", uid).put("class_id", c.getInt("id"))
					.put("area", "").put("advance", 0).put("status", 0).put("apply_user", 0));
			d.put("ordernum", "YM" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
					+ String.format(Locale.ROOT, "%04d", d.getInt("id")));
			JSONObject worker = q.has("apply_user_id") ? Store.user(q.num("apply_user_id", -1)) : null;
			if (worker != null && worker.getInt("id") != uid) {
				// the worker booked with the new demand: an applicant waiting for confirmation, told by a notice
				ApplyOps.newRob(d.getInt("id"), worker.getInt("id"), d.getDouble("price"));
				d.put("apply_user", worker.getInt("id"));
				Store.notice(worker.getInt("id"), "有人预约您", "需求「" + d.getString("title") + "」预约了您，请查看");
			}
			return ok("发布成功", new JSONObject().put("id", d.getInt("id")));
		});
		ops.put("edit_required", q -> {
			int uid = q.num("user_id", -1);
			JSONObject d = Store.get("demands", q.num("id", -1));
			if (d == null || d.optInt("status") == 3) {
				return fail(101, "该需求不存在或已删除");
			}
			if (d.getInt("user_id") != uid) {
				return fail(101, "只能修改自己发布的需求");
			}
			if (d.optInt("status") >= 1) {
				return fail(101, "需求已有人合作，不能修改");
			}
			String refused = refused(q, uid);
			if (refused != null) {
				return fail(101, refused);
			}
			JSONObject c = Store.get("categories", q.num("parent_id", -1));
			if (c != null) {
				d.put("class_id", c.getInt("id"));
			}
			form(d, q);
			return ok("修改成功", new JSONObject().put("id", d.getInt("id")));
		});
		ops.put("index", q -> {
			int uid = q.num("uid", -1);
			boolean anywhere = q.dbl("longitude", 0) == 0 && q.dbl("latitude", 0) == 0;
			double sum = 0;
			int count = 0;
			for (JSONObject d : Store.where("demands", r -> r.optInt("status") == 0 && r.optInt("user_id") != uid)) {
				if (anywhere || Store.km(d, q) <= NEAR_KM) {
					count++;
					sum += d.optDouble("price", 0);
				}
			}
			int applies = 0;
			for (JSONObject a : Store.where("applies", r -> r.optInt("user_id") != uid)) {
				applies += anywhere || Store.km(a, q) <= NEAR_KM ? 1 : 0;
			}
			return ok("获取成功", new JSONObject().put("require_count", count).put("require_sum", Store.money(sum))
					.put("apply_count", applies)
					.put("share_count", Store.where("shares", r -> r.optInt("user_id") == uid).size()));
		});
	}

	private static JSONObject categories(int parent) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : Store.where("categories", r -> r.optInt("parent_id") == parent)) {
			rows.add(pick(c, "id", "parent_id", "title", "images"));
		}
		return rows.isEmpty() ? fail(101, "暂无分类") : ok("获取成功", rows);
	}

	/** the demand's category is cls or a child of cls */
	private static boolean inCategory(JSONObject d, int cls) {
		JSONObject c = Store.get("categories", d.optInt("class_id"));
		return d.optInt("class_id") == cls || (c != null && c.optInt("parent_id") == cls);
	}

	/** why a publish/edit form is refused, or null */
	private static String refused(Req q, int uid) {
		if (Store.user(uid) == null) {
			return "用户不存在，请重新登录";
		}
		if (q.str("title").isEmpty() || q.str("content").isEmpty()) {
			return "标题和描述不能为空";
		}
		if (q.dbl("price", -1) < 0) {
			return "请填写正确的预算";
		}
		return null;
	}

	/**
	 * the form's fields onto a demand row. The addresses are typed, so a new end address takes the
	 * start's coordinates; an unchanged one keeps its own; no end address has none.
	 */
	private static JSONObject form(JSONObject d, Req q) throws Exception {
		String end = q.str("end_address");
		if (end.isEmpty()) {
			d.put("end_longitude", "").put("end_latitude", "");
		} else if (!end.equals(d.optString("end_address")) || d.optString("end_longitude").isEmpty()) {
			d.put("end_longitude", d.get("longitude")).put("end_latitude", d.get("latitude"));
		}
		return d.put("title", q.str("title")).put("content", q.str("content")).put("price", q.dbl("price", 0))
				.put("tel", q.str("tel")).put("images", q.str("images")).put("address", q.str("address"))
				.put("root", q.str("address")).put("end_address", end);
	}

	/** keyword search in title and content */
	static boolean matches(JSONObject row, String words) {
		return words.isEmpty() || row.optString("title").contains(words) || row.optString("content").contains(words);
	}
}
