// Stand-in for EaseUI's com.easemob.easeui.model.EaseNotifier (not the real library): plays no tone
// and does not vibrate; it only logs the message it was told about.
package com.easemob.easeui.model;

import android.util.Log;

import com.easemob.chat.EMMessage;

public class EaseNotifier {

	public void viberateAndPlayTone(EMMessage message) {
		Log.d("EaseNotifier", "new message from " + message.getFrom());
	}
}
