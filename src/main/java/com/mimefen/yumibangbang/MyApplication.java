/*
 * An Application singleton. It starts the image loader and makes one high-accuracy location
 * request at startup, keeping the result for screens that read getLongitude and getLatitude when
 * they post. instance is set in onCreate, so getInstance returns the object only after the
 * application has been created.
 */
package com.mimefen.yumibangbang;

import android.app.Application;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载，启动时定位一次并保存经纬度（首页按它取附近的信息）
 */
public class MyApplication extends Application implements AMapLocationListener {

	private static MyApplication instance;

	/** 最近一次成功定位的经纬度，定位成功前为 0 */
	private double longitude;
	private double latitude;

	private AMapLocationClient mLocationClient = null;

	public static MyApplication getInstance() {
		return instance;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code run by the setup calls below can already reach getInstance.
		instance = this;

		// 图片加载，displayImage 之前必须初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		initLocation();
	}

	private void initLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 单次定位
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		// The fix arrives later through onLocationChanged. Until then, or if it fails, both
		// coordinates stay 0, and callers send those zeros.
		mLocationClient.startLocation();
	}

	/**
	 * 只保存成功（errorCode 为 0）的定位结果
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is ignored. Any error keeps the earlier values, which are 0 when no
		// request has succeeded.
		if (location != null && location.getErrorCode() == 0) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		} else if (location != null) {
			Log.e("MyApplication", "定位失败：" + location.getErrorCode() + " " + location.getErrorInfo());
		}
	}
}
