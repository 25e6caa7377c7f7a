/*
 * Turns pass-through push data into local broadcasts. A message-data command whose payload maps to
 * a known event is sent again as an Intent with that event's action, unless push is switched off
 * in the "user" preferences.
 */
package com.mimefen.yumibangbang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.mimefen.yumibangbang.utils.Sign;

import java.util.Arrays;
import java.util.List;

/**
 * 推送消息：透传内容是 rob、new_eval、new_demand、confirm_order、finish_order 或 update_roblist，
 * 转成界面注册的广播。推送设置关闭时不处理。
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Allow-list of the action strings that may be forwarded; a payload that does not map to one
	 * of these six is dropped.
	 */
	private static final List<String> ACTIONS = Arrays.asList(Sign.ROB,
			Sign.NEW_EVAL, Sign.NEW_DEMAND, Sign.CONFIRM_ORDER,
			Sign.FINISH_ORDER, Sign.UPDATE_ROBLIST);

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null
				|| bundle.getInt(PushConsts.CMD_ACTION) != PushConsts.GET_MSG_DATA) {
			return;
		}
		// SetupActivity 的推送设置
		if (!context.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getBoolean("is_push", true)) {
			return;
		}
		byte[] payload = bundle.getByteArray("payload");
		if (payload == null) {
			return;
		}
		// The payload is decoded with the platform default charset and trimmed, so " rob\n"
		// becomes "rob.broadcast.action" before the allow-list check.
		String action = new String(payload).trim() + ".broadcast.action";
		if (ACTIONS.contains(action)) {
			context.sendBroadcast(new Intent(action));
		}
	}
}
