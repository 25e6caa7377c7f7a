// Stand-in for the Umeng update SDK's com.umeng.update.UpdateStatus (not the real SDK): the results an
// update check can report.
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
	public static final int NoneWifi = 2;
	public static final int Timeout = 3;
}
