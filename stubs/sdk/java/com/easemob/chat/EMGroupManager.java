// Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager (not the real SDK): there are no
// groups, so loading them does nothing.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
