// Stand-in for the Easemob chat SDK's com.easemob.EMCallBack (not the real SDK): the callback of
// EMChatManager.login and sendMessage.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
