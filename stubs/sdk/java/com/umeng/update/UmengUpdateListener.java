// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (not the real SDK): the
// result of an update check; the stand-in answers UpdateStatus.Yes or No, with no response.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
