package backend;

import static backend.Op.fail;
import static backend.Op.newestFirst;
import static backend.Op.ok;
import static backend.Op.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in operations on users: profile, pay password, push switch, SMS, log-in, bindings, follows. */
final class UserOps {

	private UserOps() {
	}

	static void register(Map<String, Op> ops) {
		ops.put("user_index", q -> {
			JSONObject u = Store.user(q.num("id", -1));
			if (u == null) {
				return fail(101, "用户不存在");
			}
			return ok("获取成功", pick(u, "id", "nickname", "icon", "phone")
					.put("level", String.valueOf(Store.passedTypes(u.getInt("id")).size())));
		});
		ops.put("userinfo", q -> {
			JSONObject u = Store.user(q.num("id", -1));
			if (u == null) {
				return fail(101, "暂无信息");
			}
			return ok("获取成功", pick(u, "id", "nickname", "icon", "sex", "names", "cards", "card_type",
					"pay_password", "phone", "im", "promote_code"));
		});
		ops.put("userinfo_edit", q -> {
			JSONObject u = Store.user(q.num("id", -1));
			if (u == null) {
				return fail(101, "用户不存在");
			}
			for (String k : new String[] { "nickname", "icon", "names" }) {
				if (q.has(k) && !(k.equals("icon") && q.str(k).isEmpty())) {
					u.put(k, q.str(k));
				}
			}
			int sex = q.num("sex", -1);
			if (sex >= 0 && sex <= 2) {
				u.put("sex", sex);
			}
			return ok("修改成功", pick(u, "id", "nickname", "icon", "sex", "names"));
		});
		ops.put("mod_password", q -> {
			JSONObject u = Store.user(q.num("user_id", -1));
			String pwd = q.str("password");
			if (u == null || !pwd.matches("\\d{6}")) {
				return fail(101, "保存失败");
			}
			String old = u.optString("pay_password", "");
			if (!old.isEmpty() && !old.equals(q.str("old_password"))) {
				return fail(102, "原密码错误");
			}
			u.put("pay_password", pwd);
			return ok("保存成功", "");
		});
		ops.put("is_apush", q -> {
			JSONObject u = Store.user(q.num("user_id", -1));
			int status = q.num("status", 0);
			if (u == null || (status != 1 && status != 2)) {
				return fail(101, "设置失败");
			}
			u.put("is_push", status);
			return ok("设置成功", "");
		});
		ops.put("sendsms", q -> {
			String mobile = q.str("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail(101, "手机号格式不正确");
			}
			SmsGateway.send(mobile, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
			return ok("验证码已发送", "");
		});
		ops.put("login", q -> {
			String mobile = q.str("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail(101, "手机号格式不正确");
			}
			if (!SmsGateway.check(mobile, q.str("verif_code"))) {
				return fail(102, "验证码错误或已过期");
			}
			JSONObject u = Store.first("users", r -> r.optString("phone").equals(mobile));
			if (u == null) {
				u = Store.newUser(mobile);
			}
			return ok("登录成功", pick(u, "id", "im", "phone"));
		});
		ops.put("bind_list", q -> {
			int uid = q.num("user_id", -1);
			if (Store.user(uid) == null) {
				return fail(101, "用户不存在");
			}
			JSONArray a = new JSONArray();
			for (int type = 1; type <= 3; type++) {
				a.put(new JSONObject().put("type", type).put("status", binding(uid, type) != null ? 1 : 0));
			}
			return ok("获取成功", a);
		});
		ops.put("bind", q -> {
			int uid = q.num("user_id", -1), type = q.num("type", 0);
			String openid = q.str("openid");
			JSONObject u = Store.user(uid);
			if (u == null || type < 1 || type > 3 || openid.isEmpty()) {
				return fail(101, "绑定失败");
			}
			if (Store.first("binds", r -> r.optInt("type") == type && r.optString("openid").equals(openid)
					&& r.optInt("user_id") != uid) != null) {
				return fail(102, type == 3 ? "该手机号已被其他用户绑定！" : "该账号已被其他用户绑定！");
			}
			if (type == 3 && !SmsGateway.check(openid, q.str("verif_code"))) {
				return fail(101, "验证码错误");
			}
			JSONObject b = binding(uid, type);
			if (b == null) {
				Store.insert("binds", new JSONObject().put("user_id", uid).put("type", type).put("openid", openid));
			} else {
				b.put("openid", openid);
			}
			if (type == 3) {
				u.put("phone", openid);
			}
			return ok("绑定成功", "");
		});
		ops.put("bind_del", q -> {
			JSONObject b = binding(q.num("user_id", -1), q.num("type", 0));
			if (b == null) {
				return fail(101, "解绑失败");
			}
			Store.delete("binds", b.getInt("id"));
			return ok("解绑成功", "");
		});
		ops.put("add_focus", q -> {
			int uid = q.num("user_id", -1), fid = q.num("fid", -1);
			if (Store.user(uid) == null || Store.user(fid) == null) {
				return fail(101, "关注失败");
			}
			if (uid == fid) {
				return fail(101, "不能关注自己");
			}
			if (Store.first("focus", r -> r.optInt("user_id") == uid && r.optInt("fid") == fid) != null) {
				return fail(101, "您已经关注过了");
			}
			Store.insert("focus", new JSONObject().put("user_id", uid).put("fid", fid));
			return ok("关注成功", "");
		});
		ops.put("myfocus", q -> {
			int uid = q.num("user_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : newestFirst(Store.where("focus", r -> r.optInt("user_id") == uid))) {
				JSONObject u = Store.user(f.getInt("fid"));
				JSONObject card = Store.card(f.getInt("fid"));
				if (u != null) {
					rows.add(pick(u, "nickname", "icon").put("id", f.getInt("id")).put("fid", f.getInt("fid"))
							.put("apply_id", card == null ? JSONObject.NULL : card.get("id"))
							.put("create_time", f.getString("create_time")));
				}
			}
			return Op.page(q, rows);
		});
		ops.put("del_focus", q -> Store.delete("focus", q.num("id", -1)) ? ok("取消成功", "") : fail(101, "取消失败"));
	}

	static JSONObject binding(int userId, int type) {
		return Store.first("binds", r -> r.optInt("user_id") == userId && r.optInt("type") == type);
	}
}
