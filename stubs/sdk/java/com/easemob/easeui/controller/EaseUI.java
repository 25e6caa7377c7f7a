// Stand-in for EaseUI's com.easemob.easeui.controller.EaseUI (not the real library): hands out the
// notifier that PublishFragment calls for a new message.
package com.easemob.easeui.controller;

import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {

	private static final EaseUI instance = new EaseUI();

	private final EaseNotifier notifier = new EaseNotifier();

	public static EaseUI getInstance() {
		return instance;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
