package backend;

import static backend.Op.fail;
import static backend.Op.newestFirst;
import static backend.Op.ok;
import static backend.Op.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Backend stand-in operations on money: the balance (the last ledger row's balance), the ledger
 * ("incomes", types as JSONPaser.parseMyIncome names them) and withdrawals ("cashes").
 */
final class MoneyOps {

	private MoneyOps() {
	}

	static void register(Map<String, Op> ops) {
		ops.put("income", q -> {
			int uid = q.num("user_id", -1);
			return Store.user(uid) == null ? fail(101, "获取余额失败")
					: ok("获取成功", new JSONObject().put("now_money", Store.money(Store.balance(uid))));
		});
		ops.put("my_income", q -> {
			int uid = q.num("user_id", -1);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject i : newestFirst(Store.where("incomes", r -> r.optInt("user_id") == uid))) {
				rows.add(pick(i, "id", "types", "moneys", "balance", "create_time"));
			}
			return Op.page(q, rows);
		});
		ops.put("cash", q -> {
			int uid = q.num("user_id", -1);
			JSONObject u = Store.user(uid);
			double moneys = q.dbl("moneys", 0);
			if (u == null || moneys < 1 || q.str("names").isEmpty() || q.str("type").isEmpty()
					|| q.str("numbers").isEmpty()) {
				return fail(101, "提现失败");
			}
			if (moneys > Store.balance(uid)) {
				return fail(101, "余额不足");
			}
			Store.insert("cashes", new JSONObject().put("user_id", uid).put("moneys", Store.money(moneys))
					.put("names", q.str("names")).put("type", q.str("type")).put("numbers", q.str("numbers")));
			Store.addIncome(uid, 2, -moneys);
			u.put("names", q.str("names")).put("card_type", q.str("type")).put("cards", q.str("numbers"));
			return ok("提交申请成功", new JSONObject().put("now_money", Store.money(Store.balance(uid))));
		});
	}
}
