// Stand-in for the Umeng update SDK's com.umeng.update.UmengDialogButtonListener (not the real SDK):
// the buttons of the update dialog (5 update now, 6 not now).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
