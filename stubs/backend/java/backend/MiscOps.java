package backend;

import static backend.Op.fail;
import static backend.Op.newestFirst;
import static backend.Op.ok;
import static backend.Op.pick;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in operations of general use: banners and list ads ("ads" by types index / apply /
 * required; each ad's page address made absolute from the backend's URL), notices, help topics,
 * entering an invite code (`share`), my code and the users who entered it (`my_share`) and image upload.
 */
final class MiscOps {

	private MiscOps() {
	}

	static void register(Map<String, Op> ops) {
		ops.put("banner", q -> ads("index"));
		ops.put("adv_list", q -> ads(q.str("types")));
		ops.put("notice_list", q -> {
			int uid = q.num("user_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : newestFirst(Store.where("notices", r -> r.optInt("user_id") == 0 || r.optInt("user_id") == uid))) {
				rows.add(pick(n, "id", "title", "introduction", "content", "create_time", "type", "user_id"));
			}
			return Op.page(q, rows);
		});
		ops.put("help_class", q -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject h : Store.rows("helps")) {
				rows.add(pick(h, "id", "title", "content"));
			}
			return rows.isEmpty() ? fail(101, "暂无帮助") : ok("获取成功", rows);
		});
		ops.put("share", q -> {
			int uid = q.num("user_id", -1);
			String code = q.str("promote_code");
			JSONObject owner = Store.first("users", u -> !code.isEmpty() && u.optString("promote_code").equalsIgnoreCase(code));
			if (Store.user(uid) == null || code.isEmpty()) {
				return fail(101, "请输入邀请码");
			}
			if (owner == null) {
				return fail(101, "邀请码不存在");
			}
			if (owner.getInt("id") == uid) {
				return fail(101, "不能填写自己的邀请码");
			}
			if (Store.first("shares", s -> s.optInt("fid") == uid) != null) {
				return fail(101, "您已经填写过邀请码了");
			}
			Store.insert("shares", new JSONObject().put("user_id", owner.getInt("id")).put("fid", uid));
			return ok("填写邀请码成功", "");
		});
		ops.put("my_share", q -> {
			int uid = q.num("user_id", -1);
			JSONObject u = Store.user(uid);
			if (u == null) {
				return fail(101, "用户不存在");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : newestFirst(Store.where("shares", r -> r.optInt("user_id") == uid))) {
				rows.add(pick(Store.user(s.getInt("fid")), "nickname", "icon"));
			}
			return ok("获取成功", new JSONObject().put("promote_code", u.optString("promote_code")).put("list", new JSONArray(rows)));
		});
		ops.put("upload_images", q -> {
			String type = q.str("type").isEmpty() ? "jpg" : q.str("type").toLowerCase();
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(q.str("images"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0 || !type.matches("[a-z]{2,4}")) {
				return fail(101, "上传失败");
			}
			String path = "uploads/" + LocalDate.now().toString().replace("-", "") + "/" + UUID.randomUUID() + "." + type;
			Store.uploads.put(path, image);
			return ok("上传成功", new JSONObject().put("images", path));
		});
	}

	private static JSONObject ads(String types) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : Store.where("ads", r -> r.optString("types").equals(types))) {
			rows.add(pick(a, "id", "title", "images").put("address", Backend.url() + a.optString("address")));
		}
		return rows.isEmpty() ? fail(101, "暂无广告") : ok("获取成功", rows);
	}
}
