// Stand-in for the Easemob chat SDK's com.easemob.EMEventListener (not the real SDK): registered with
// EMChatManager.registerEventListener, called on the main thread.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
