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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in operations on the working side: skill cards ("applies"), grabs ("robs": status
 * 0/1 waiting, 2 confirmed, 3/4 done, 5 closed), evaluations and certificates ("identities":
 * status 0 under review, 1 passed, 2 rejected; a stored certificate stays under review).
 */
final class ApplyOps {

	private ApplyOps() {
	}

	static void register(Map<String, Op> ops) {
		ops.put("apply_list", q -> {
			String words = q.str("keywords");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : Store.where("applies", r -> DemandOps.matches(r, words))) {
				JSONObject u = Store.user(a.getInt("user_id"));
				if (u != null) {
					int uid = u.getInt("id");
					JSONArray ide = new JSONArray();
					for (int t : Store.passedTypes(uid)) {
						ide.put(new JSONObject().put("ide_type", t));
					}
					rows.add(pick(a, "id", "user_id", "title", "tel", "longitude", "latitude", "create_time", "area",
							"root").put("meter", meter(a, q)).put("ide", ide.length() == 0 ? "0" : ide)
							.put("icon", u.optString("icon")).put("sex", u.optInt("sex"))
							.put("eval", String.valueOf(Store.goodEvals(uid))).put("deal", String.valueOf(Store.deals(uid)))
							.put("ide_count", String.valueOf(Store.passedTypes(uid).size())));
				}
			}
			return Op.page(q, Op.ordered(q, rows, "eval", "deal", "ide_count"));
		});
		ops.put("apply_info", q -> {
			JSONObject a = Store.get("applies", q.num("id", -1));
			JSONObject u = a == null ? null : Store.user(a.getInt("user_id"));
			if (u == null) {
				return fail(101, "暂无信息");
			}
			int viewer = q.num("user_id", -1), owner = u.getInt("id");
			int together = 0;
			for (JSONObject r : Store.where("robs", r -> r.optInt("user_id") == owner)) {
				JSONObject d = Store.get("demands", r.getInt("required_id"));
				together += d != null && d.optInt("user_id") == viewer ? 1 : 0;
			}
			return ok("获取成功", pick(a, "id", "user_id", "title", "content", "tel", "images", "address", "longitude",
					"latitude", "area", "root", "create_time")
					.put("icon", u.optString("icon")).put("nickname", u.optString("nickname")).put("im", u.optString("im"))
					.put("sex", u.optInt("sex")).put("ide_count", String.valueOf(Store.passedTypes(owner).size()))
					.put("eval", String.valueOf(Store.goodEvals(owner))).put("deal", String.valueOf(Store.deals(owner)))
					.put("focus", String.valueOf(Store.where("focus",
							r -> r.optInt("user_id") == viewer && r.optInt("fid") == owner).size()))
					.put("is_coo", String.valueOf(together)));
		});
		ops.put("my_apply", q -> {
			JSONObject a = Store.card(q.num("user_id", -1));
			return a == null ? fail(101, "暂无信息")
					: ok("获取成功", pick(a, "id", "user_id", "title", "tel", "content", "create_time", "images",
							"address", "longitude", "latitude", "area", "root"));
		});
		ops.put("apply_edit", q -> {
			int uid = q.num("user_id", -1);
			JSONObject u = Store.user(uid);
			String title = q.str("title"), tel = q.str("tel"), images = q.str("images");
			if (u == null) {
				return fail(101, "用户不存在");
			}
			if (title.isEmpty() || tel.isEmpty()) {
				return fail(101, "请填写技能标题和联系电话");
			}
			if (images.split("\\|").length > 3) {
				return fail(101, "最多上传三张图片");
			}
			JSONObject a = Store.card(uid);
			boolean added = a == null;
			if (added) {
				a = Store.insert("applies", new JSONObject().put("user_id", uid).put("area", "").put("root", "")
						.put("longitude", u.optDouble("longitude", 0)).put("latitude", u.optDouble("latitude", 0)));
			}
			// the phone's position when it sent one, else the card keeps its place (a new one: the user's)
			if (q.dbl("longitude", 0) != 0 || q.dbl("latitude", 0) != 0) {
				a.put("longitude", q.dbl("longitude", 0)).put("latitude", q.dbl("latitude", 0));
			}
			a.put("title", title).put("tel", tel).put("content", q.str("content")).put("address", q.str("address"))
					.put("images", images);
			return ok(added ? "添加成功" : "修改成功", new JSONObject().put("id", a.getInt("id")));
		});
		ops.put("rob", q -> {
			int uid = q.num("user_id", -1);
			JSONObject d = Store.get("demands", q.num("required_id", -1));
			if (d == null || d.optInt("status") != 0) {
				return fail(102, "该需求已删除或已结束");
			}
			if (Store.user(uid) == null) {
				return fail(101, "用户不存在");
			}
			if (d.getInt("user_id") == uid) {
				return fail(101, "不能抢自己发布的需求");
			}
			int id = d.getInt("id");
			if (Store.first("robs", r -> r.optInt("user_id") == uid && r.optInt("required_id") == id) != null) {
				return fail(101, "您已经抢过这个单了");
			}
			if (Store.passedTypes(uid).isEmpty()) {
				return fail(101, "您还没有通过认证");
			}
			double moneys = q.dbl("moneys", -1);
			if (moneys <= 0) {
				return fail(101, "请输入正确的出价");
			}
			JSONObject rob = newRob(id, uid, moneys);
			Store.notice(d.getInt("user_id"), "有人抢单了", "您的需求「" + d.optString("title") + "」有新的求职者参与，请尽快确认");
			return ok("抢单成功", new JSONObject().put("rob_id", rob.getInt("id")));
		});
		// the publisher books a worker with one of the open demands (HasBeenPublishListAdapter): the worker
		// becomes an applicant waiting for confirmation, told by a notice
		ops.put("appointment", q -> {
			int uid = q.num("user_id", -1), worker = q.num("apply_user_id", -1);
			JSONObject d = Store.get("demands", q.num("required_id", -1));
			if (d == null || d.getInt("user_id") != uid) {
				return fail(101, "需求不存在");
			}
			if (d.optInt("status") != 0) {
				return fail(101, "该需求已有人合作或已结束");
			}
			if (Store.user(worker) == null) {
				return fail(101, "服务者不存在");
			}
			if (worker == uid) {
				return fail(101, "自己不能预约自己哦");
			}
			int id = d.getInt("id");
			if (Store.first("robs", r -> r.optInt("user_id") == worker && r.optInt("required_id") == id) != null) {
				return fail(101, "已经预约过该服务者了");
			}
			JSONObject rob = newRob(id, worker, d.optDouble("price", 0));
			d.put("apply_user", worker);
			Store.notice(worker, "有人预约您", "需求「" + d.optString("title") + "」的发布者预约了您，请查看");
			return ok("预约成功", new JSONObject().put("rob_id", rob.getInt("id")));
		});
		ops.put("my_rob", q -> {
			int uid = q.num("user_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : newestFirst(Store.where("robs", r -> r.optInt("user_id") == uid))) {
				JSONObject d = Store.get("demands", r.getInt("required_id"));
				if (d != null) {
					rows.add(pick(d, "id", "title", "create_time", "price", "advance", "user_id")
							.put("status", r.getInt("status")).put("ordernum", r.getString("ordernum"))
							.put("moneys", r.getString("moneys")).put("rob_id", r.getInt("id")));
				}
			}
			return Op.page(q, rows);
		});
		ops.put("del_rob", q -> {
			JSONObject r = Store.get("robs", q.num("id", -1));
			if (r == null) {
				return fail(101, "订单不存在");
			}
			if (r.getInt("status") > 1) {
				return fail(102, "对方正在确认合作");
			}
			Store.delete("robs", r.getInt("id"));
			return ok("取消订单成功", "");
		});
		ops.put("snap", q -> {
			int id = q.num("required_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : Store.where("robs", r -> r.optInt("required_id") == id && r.optInt("status") != 5)) {
				JSONObject u = Store.user(r.getInt("user_id"));
				JSONObject card = Store.card(r.getInt("user_id"));
				if (u != null) {
					rows.add(pick(r, "id", "user_id", "moneys", "status", "ordernum", "create_time")
							.put("nickname", u.optString("nickname")).put("icon", u.optString("icon"))
							.put("ide", Store.passedTypes(u.getInt("id")).size())
							.put("user_title", card == null ? "" : card.optString("title"))
							.put("apply_id", card == null ? JSONObject.NULL : card.get("id")));
				}
			}
			return rows.isEmpty() ? fail(101, "目前还没有求职者参与您的需求") : ok("获取成功", rows);
		});
		// the publisher picks one waiting grab of an open demand (TransactionListAdapter); the others close
		ops.put("confirm_rob", q -> {
			JSONObject r = Store.get("robs", q.num("id", -1));
			JSONObject d = r == null ? null : Store.get("demands", r.getInt("required_id"));
			if (d == null || (q.has("required_id") && q.num("required_id", -1) != d.getInt("id"))) {
				return fail(101, "订单不存在");
			}
			if (d.getInt("user_id") != q.num("user_id", -1)) {
				return fail(101, "只有需求的发布者才能确认合作");
			}
			if (d.optInt("status") != 0 || r.getInt("status") > 1) {
				return fail(102, "该需求已确认过合作者");
			}
			int demandId = d.getInt("id");
			for (JSONObject o : Store.where("robs", x -> x.optInt("required_id") == demandId && x.optInt("status") <= 1)) {
				o.put("status", 5);
			}
			r.put("status", 2);
			d.put("status", 1).put("apply_user", String.valueOf(r.getInt("user_id"))).put("ordernum", r.getString("ordernum"));
			Store.notice(r.getInt("user_id"), "订单已确认", "需求「" + d.optString("title") + "」的发布者确认了与您合作");
			return ok("确认合作成功", "");
		});
		// the publisher ends the confirmed order (TransactionListAdapter); the worker is paid the offer
		ops.put("finish_rob", q -> {
			JSONObject r = Store.get("robs", q.num("id", -1));
			JSONObject d = r == null ? null : Store.get("demands", r.getInt("required_id"));
			if (d == null || (q.has("required_id") && q.num("required_id", -1) != d.getInt("id"))) {
				return fail(101, "订单不存在");
			}
			if (d.getInt("user_id") != q.num("user_id", -1)) {
				return fail(101, "只有需求的发布者才能完成订单");
			}
			if (r.getInt("status") != 2) {
				return fail(102, "订单还没有确认合作");
			}
			r.put("status", 3);
			d.put("status", 2);
			Store.addIncome(r.getInt("user_id"), 1, r.optDouble("moneys", 0));
			Store.notice(r.getInt("user_id"), "订单已完成", "需求「" + d.optString("title") + "」的订单已完成，请评价对方");
			return ok("订单已完成", "");
		});
		ops.put("add_eval", q -> {
			int uid = q.num("user_id", -1), target = q.num("eval_user_id", -1), grade = q.num("grade", 0);
			String order = q.str("order_num");
			JSONObject r = Store.first("robs", x -> x.optString("ordernum").equals(order));
			JSONObject d = r == null ? null : Store.get("demands", r.getInt("required_id"));
			if (d == null || Store.user(uid) == null || Store.user(target) == null || grade < 1 || grade > 3
					|| q.str("eval_content").isEmpty()) {
				return fail(101, "评论失败");
			}
			int worker = r.getInt("user_id"), publisher = d.getInt("user_id");
			if (!(uid == worker && target == publisher) && !(uid == publisher && target == worker)) {
				return fail(101, "只能评价订单的另一方");
			}
			if (r.getInt("status") < 3 || r.getInt("status") > 4) {
				return fail(101, "订单还没有完成");
			}
			if (Store.first("evals", e -> e.optString("order_num").equals(order) && e.optInt("user_id") == uid) != null) {
				return fail(101, "您已经评价过了");
			}
			Store.insert("evals", new JSONObject().put("user_id", uid).put("eval_user_id", target).put("grade", grade)
					.put("eval_content", q.str("eval_content")).put("eval_time", Store.now()).put("order_num", order)
					.put("type", target == publisher ? 1 : 2));
			if (uid == worker) {
				r.put("status", 4);
			}
			return ok("评论成功", "");
		});
		ops.put("eval_info", q -> {
			int uid = q.num("user_id", -1), grade = q.num("grade", 0);
			return Op.page(q, evals(Store.where("evals",
					e -> e.optInt("eval_user_id") == uid && (grade == 0 || e.optInt("grade") == grade))));
		});
		ops.put("my_eval", q -> {
			int uid = q.num("user_id", -1), type = q.num("type", 0);
			return Op.page(q, evals(Store.where("evals",
					e -> e.optInt("eval_user_id") == uid && e.optInt("type") == type)));
		});
		ops.put("ide_list", q -> {
			int uid = q.num("user_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject i : Store.where("identities", r -> r.optInt("user_id") == uid)) {
				rows.add(pick(i, "id", "ide_type", "status", "images"));
			}
			return rows.isEmpty() ? fail(101, "暂无认证信息") : ok("获取成功", rows);
		});
		ops.put("identify", q -> {
			int uid = q.num("user_id", -1), type = q.num("ide_type", 0);
			if (Store.user(uid) == null || !List.of(1, 2, 3, 5, 6, 7).contains(type) || q.str("images").isEmpty()) {
				return fail(101, "提交失败");
			}
			JSONObject i = Store.first("identities", r -> r.optInt("user_id") == uid && r.optInt("ide_type") == type);
			if (i != null && i.getInt("status") == 1) {
				return fail(102, "已通过认证不能修改！");
			}
			if (i == null) {
				i = Store.insert("identities", new JSONObject().put("user_id", uid).put("ide_type", type));
			}
			i.put("images", q.str("images")).put("status", 0);
			return ok("提交成功", "");
		});
		ops.put("ide_info", q -> {
			List<JSONObject> rows = new ArrayList<>();
			for (int t : Store.passedTypes(q.num("user_id", -1))) {
				rows.add(new JSONObject().put("ide_type", t));
			}
			return rows.isEmpty() ? fail(101, "暂无认证") : ok("获取成功", rows);
		});
	}

	/** a grab of the demand by the worker at the offer, waiting for confirmation, with its order number */
	static JSONObject newRob(int demandId, int worker, double moneys) throws Exception {
		JSONObject rob = Store.insert("robs", new JSONObject().put("required_id", demandId).put("user_id", worker)
				.put("moneys", Store.money(moneys)).put("status", 0));
		rob.put("ordernum", "RB" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%04d", rob.getInt("id")));
		return rob;
	}

	/** evaluation rows, newest first, with the author's nickname and icon */
	private static List<JSONObject> evals(List<JSONObject> list) throws Exception {
		list.sort((a, b) -> b.optString("eval_time").compareTo(a.optString("eval_time")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : list) {
			JSONObject u = Store.user(e.getInt("user_id"));
			rows.add(pick(e, "id", "user_id", "eval_user_id", "grade", "eval_content", "eval_time", "order_num")
					.put("nickname", u == null ? "" : u.optString("nickname")).put("icon", u == null ? "" : u.optString("icon")));
		}
		return rows;
	}
}
