/*
 * Shows one marker on a 2D map for coordinates passed in as string extras, and centres the camera
 * on it at zoom 16. The activity forwards its own lifecycle callbacks to the MapView, so the map
 * is created, resumed, paused, saved and destroyed along with the screen. showPoint runs once in
 * onCreate, after getMap, and the back image finishes the activity.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.mimefen.yumibangbang.utils.ToastUtil;

/**
 * 地图上显示一个位置：调用者传入字符串 latitude、longitude（需求或技能卡的地址坐标）
 */
public class AddressActivity extends Activity implements OnClickListener {
	private ImageView back;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the activity's create call, with the saved state, before getMap is
		// used; the later overrides forward the rest of the lifecycle in the same way.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		showPoint(getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"));
	}

	/**
	 * 坐标为空或不是数字时提示没有位置，不标点
	 */
	private void showPoint(String latitude, String longitude) {
		LatLng point;
		try {
			// A missing extra makes parseDouble throw NullPointerException, and text such as "" or
			// "abc" makes it throw NumberFormatException; both catches leave point null, so the
			// toast below is shown and no marker is added.
			point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		} catch (NullPointerException e) {
			point = null;
		} catch (NumberFormatException e) {
			point = null;
		}
		if (point == null) {
			ToastUtil.toast(this, "抱歉！没有该地址的位置信息");
			return;
		}
		aMap.addMarker(new MarkerOptions().position(point));
		// One camera update both centres on the marker and sets zoom 16, without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
