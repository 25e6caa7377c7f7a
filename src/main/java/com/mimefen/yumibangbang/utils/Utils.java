package com.mimefen.yumibangbang.utils;

import com.amap.api.location.AMapLocation;

/**
 * @function 地图中常用方法
 */
public class Utils {
	
	
	
	/** 定位监听完成 **/
	public static final int MSG_LOCATION_FINISH = 1;
	/**
	 * Location message codes are 0 for start, 1 for finish and 2 for stop.
	 */
	public static final int MSG_LOCATION_START = 0;
	public static final int MSG_LOCATION_STOP = 2;
	
	/**
	 * 
	 * @Title: getLocationStr
	 * @param location
	 *            定位结果
	 * @return 定位结果本身，为空时返回 null
	 */
	public synchronized static AMapLocation getLocationStr(AMapLocation location) {
		if (null == location) {
			return null;
		}else {
			return location;
		}

	}
}
