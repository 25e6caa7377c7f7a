/*
 * Shows a paged, pull-to-refresh list of nearby applications searched around the device's current
 * position. A one-shot AMap location fix fills the address text and the longitude/latitude fields,
 * and then getApplyList posts a request with page, keywords, sort order and coordinates. On
 * results it appends rows to the list shared with the adapter and calls getADlist, which writes
 * banner image and address into every third row before it notifies the adapter, ends the refresh
 * and closes the progress dialog. Search, clear, refresh, both sort buttons, the sort popup and
 * pull-down all clear the list and set page to 1 before loading, while pull-up only advances page.
 * selectedIndex picks the orders string that later pulls send.
 */
package com.mimefen.yumibangbang;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.NearbyApplyForListAdapter;
import com.mimefen.yumibangbang.bean.Banner;
import com.mimefen.yumibangbang.bean.NearbyApplyfor;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyApplyforAvtivity extends FragmentActivity implements
		View.OnClickListener, AMapLocationListener {
	private View parentView;
	private TextView tv_tip;
	private PullToRefreshListView applyforList;
	private ImageView back, refresh, cancel;
	private Button search;
	private EditText search_text;
	private String keywords;
	/**
	 * Backs the adapter and is changed in place, so every clear or append must be followed by
	 * notifyDataSetChanged for the view to match.
	 */
	private List<NearbyApplyfor> list = new ArrayList<NearbyApplyfor>();
	private NearbyApplyForListAdapter mAdapter;
	private TextView addressTextView;
	private CustomProgressDialog dialog = null;
	/**
	 * One-based page number sent to the server. It is reset to 1 whenever the list is cleared,
	 * advanced by pull-up, and also sent as the banner page in getADlist.
	 */
	private int page = 1;
	private PopupWindow pop = null;
	private Button[] btnArray = new Button[2];
	/**
	 * 0 means the default "des" order, and 1 to 4 match popup radios r1 to r4 ("eval", "deal",
	 * "ide_count", "sex"). The pull handlers map it back to the orders string, and sortWindow uses
	 * it to pre-check the radio.
	 */
	private int selectedIndex = 0;
	// 定位相关
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	// 筛选对话框
	private LinearLayout ll_popup;
	private RadioGroup radioGroup, rGroup;
	private RadioButton rButton;
	/**
	 * Both coordinates stay 0.0 until a successful fix, and they are sent with every list request.
	 */
	public double longitude;
	private double latitude;
	private Handler handler = new Handler();
	/**
	 * Banners from adv_list are appended on each successful banner response and reused cyclically
	 * by getADlist.
	 */
	private List<Banner> adlist = new ArrayList<Banner>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup is in one try block, so an exception in any step is only printed and the steps
		// after it are skipped.
		try {
			parentView = getLayoutInflater().inflate(
					R.layout.activity_applyfor_search, null);
			setContentView(parentView);
			initMap();
			init();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		applyforList = (PullToRefreshListView) findViewById(R.id.nearby_applyfor);
		// BOTH enables pull-down (reload page 1) and pull-up (next page), and both are handled in
		// addListener.
		applyforList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new NearbyApplyForListAdapter(NearbyApplyforAvtivity.this,
				list);
		applyforList.setAdapter(mAdapter);
		// The refreshing header stays up until a response handler or a failed location fix calls
		// onRefreshComplete.
		applyforList.setRefreshing();
		addressTextView = (TextView) findViewById(R.id.tv_location);

		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);

		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		cancel = (ImageView) findViewById(R.id.shut);
		cancel.setOnClickListener(this);

		search_text = (EditText) findViewById(R.id.search_text);

		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(this);

		btnArray[0] = (Button) findViewById(R.id.radio0);
		btnArray[1] = (Button) findViewById(R.id.radio1);
		// Matches the initial selectedIndex of 0, the default order.
		btnArray[0].setSelected(true);

		MyButtonListener mListener = new MyButtonListener();
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setOnClickListener(mListener);
		}
		dialog = new CustomProgressDialog(this);
		// createDialog returns the dialog that is actually used. It stays showing until the first
		// load finishes or the location fix fails.
		dialog = dialog.createDialog(this);
		dialog.setMessage("正在加载...");
		dialog.show();
	}

	private void initMap() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		// 初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 设置为单次定位
		mLocationOption.setOnceLocation(true);
		// 设置是否主动扫描WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// The fix arrives in onLocationChanged, which starts the first list load.
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client goes with the screen, so no fix reaches it after it is gone.
		mLocationClient.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			this.finish();
			break;
		case R.id.search:
			// Search always requests "des", but selectedIndex is left unchanged, so later pulls
			// send the previously chosen order.
			keywords = search_text.getText().toString().trim();
			list.clear();
			mAdapter.notifyDataSetChanged();
			page = 1;
			dialog.show();
			getApplyList(page, "des");
			break;
		case R.id.shut:
			// Clearing the box also empties keywords, so the reload is unfiltered.
			search_text.setText("");
			keywords = "";
			list.clear();
			mAdapter.notifyDataSetChanged();
			page = 1;
			dialog.show();
			getApplyList(page, "des");
			break;
		case R.id.refresh: {
			// Refresh spins the icon and requests a new fix. The list is reloaded only when that
			// fix arrives in onLocationChanged, and no dialog is shown here.
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				refresh.startAnimation(operatingAnim);
				mLocationOption.setOnceLocation(true);
			}
			// A new fix reloads the list from page 1 in place of the old rows.
			list.clear();
			mAdapter.notifyDataSetChanged();
			page = 1;
			mLocationClient.startLocation();
		}
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A non-zero error code means no fix (e.g. no permission or no signal): nothing is loaded.
		if (location.getErrorCode() != 0) {
			ToastUtil.toast(this, "定位失败");
			dialog.dismiss();
			applyforList.onRefreshComplete();
			return;
		}
		// The shown address is city, district and road joined with no separator.
		addressTextView.setText(location.getCity() + location.getDistrict()
				+ location.getRoad());
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		// Loads with "des" at the current page, which is 1 both at startup and after a refresh.
		getApplyList(page, "des");
	}

	/**
	 * Builds a new popup on every call. The radio for selected is pre-checked for 1 to 4, and 0
	 * leaves none checked.
	 */
	public void sortWindow(int selected) {
		View mPopView = getLayoutInflater().inflate(
				R.layout.neaby_apply_sort, null);
		ll_popup = (LinearLayout) mPopView.findViewById(R.id.ll_popup);
		rGroup = (RadioGroup) mPopView.findViewById(R.id.rg);
		switch (selected) {
		case 1:
			rGroup.check(R.id.r1);
			break;
		case 2:
			rGroup.check(R.id.r2);
			break;
		case 3:
			rGroup.check(R.id.r3);
			break;
		case 4:
			rGroup.check(R.id.r4);
			break;
		}
		// Fills the screen and takes focus. The background drawable lets touches outside, and the
		// back key, dismiss it.
		pop = new PopupWindow(this);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(mPopView);
		// The listener is attached after the pre-check, so re-opening the popup does not trigger a
		// reload. Only a new choice sets selectedIndex, reloads page 1 with its order and
		// dismisses the popup.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.r1:
					selectedIndex = 1;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getApplyList(page, "eval");
					pop.dismiss();
					break;
				case R.id.r2:
					selectedIndex = 2;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getApplyList(page, "deal");
					pop.dismiss();
					break;
				case R.id.r3:
					selectedIndex = 3;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getApplyList(page, "ide_count");
					pop.dismiss();
					break;
				case R.id.r4:
					selectedIndex = 4;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getApplyList(page, "sex");
					pop.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	private void addListener() {
		applyforList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The empty-list tip is hidden here because the 101 handler shows it again
						// only if page 1 is still empty.
						tv_tip.setVisibility(View.GONE);
						String label = Tools.getTime();
						// 下拉刷新
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						list.clear();
						mAdapter.notifyDataSetChanged();
						page = 1;
						switch (selectedIndex) {
						case 0:
							getApplyList(page, "des");
							break;
						case 1:
							getApplyList(page, "eval");
							break;
						case 2:
							getApplyList(page, "deal");
							break;
						case 3:
							getApplyList(page, "ide_count");
							break;
						case 4:
							getApplyList(page, "sex");
							break;
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						page++;
						switch (selectedIndex) {
						case 0:
							getApplyList(page, "des");
							break;
						case 1:
							getApplyList(page, "eval");
							break;
						case 2:
							getApplyList(page, "deal");
							break;
						case 3:
							getApplyList(page, "ide_count");
							break;
						case 4:
							getApplyList(page, "sex");
							break;
						}
					}
				});
	}

	/**
	 * The parameter page shadows the field, so the page == 1 test below checks the page that was
	 * requested.
	 */
	public void getApplyList(int page, String orders) {
		RequestParams params = new RequestParams();
		params.put("code", "apply_list");
		params.put("page", page);
		params.put("keywords", keywords);
		params.put("orders", orders);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status;
				try {
					// Only status 100 (results) and 101 (nothing found) are handled, and a JSON
					// error is only printed.
					status = response.getInt("status");
					switch (status) {
					case 100:
						String message = response.getString("message");
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						// For a non-empty page the refresh end and dialog dismissal are left to
						// getADlist's handlers.
						if (array.length() > 0) {
							list.addAll(JSONPaser.parseNearbyApplyList(array));
							getADlist(list);
						} else {
							ToastUtil.toast(NearbyApplyforAvtivity.this, "没有更多信息了");
							mAdapter.notifyDataSetChanged();
							applyforList.onRefreshComplete();
							dialog.dismiss();
						}

						break;
					case 101:
						dialog.dismiss();
						// On page 1 the tip replaces the list, and on later pages a toast reports
						// that there is nothing more.
						if (page == 1) {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						} else {
							ToastUtil.toast(NearbyApplyforAvtivity.this,
									"没有更多信息了");
						}
						mAdapter.notifyDataSetChanged();
						applyforList.onRefreshComplete();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.toast(NearbyApplyforAvtivity.this, "网络异常，请检查你的网络！");
				Log.e("Error", "网络异常，请检查你的网络！", throwable);
				applyforList.onRefreshComplete();
				dialog.dismiss();
			}

		});
	}

	/**
	 * The list parameter is the activity's own list, so banners are written into the rows the
	 * adapter shows.
	 */
	private void getADlist(final List<NearbyApplyfor> list) {
		RequestParams params = new RequestParams();
		params.put("code", "adv_list");
		params.put("types", "apply");
		params.put("page", page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status;
				try {
					status = response.getInt("status");
					switch (status) {
					case 100:
						String message = response.getString("message");
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						adlist.addAll(JSONPaser.parseADVlist(array));
						// count restarts at 0 on each call and the loop covers every row,
						// including earlier pages. With two banners, row 2 gets banner 0 and row 5
						// banner 1, count then reaches 2 and resets, so row 8 gets banner 0 again.
						// Every row not in a third position gets empty strings.
						int count = 0;
						// 每三条中的第三条插入一条广告，广告循环使用
						for (int i = 0; i < list.size(); i++) {
							if (i % 3 == 2 && adlist.size() > 0) {
								for (int j = count; j < (count + 1); j++) {
									String image = adlist.get(j).getImages();
									String address = adlist.get(j).getAddress();
									list.get(i).setImage(image);
									list.get(i).setAddress(address);
								}
								count++;
								if (count + 1 > adlist.size()) {
									count = 0;
								}
							} else {
								list.get(i).setImage("");
								list.get(i).setAddress("");
							}
						}

						break;
					case 101:
						// With no banners, every row's image and address are emptied so no row
						// shows one.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setImage("");
							list.get(i).setAddress("");
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs for either status and is where a successful non-empty load finishes.
				applyforList.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.toast(NearbyApplyforAvtivity.this, "网络异常，请检查你的网络！");
				Log.e("Error", "网络异常，请检查你的网络！", throwable);
				// The rows stay listed with whatever image and address the parser gave them.
				applyforList.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}

		});
	}

	/**
	 * 排序按钮监听
	 * 
	 */
	class MyButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// The default sort reloads page 1 without showing the dialog.
				case R.id.radio0:
					btnArray[0].setSelected(true);
					btnArray[1].setSelected(false);
					selectedIndex = 0;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					getApplyList(page, "des");
					break;
				case R.id.radio1:
					btnArray[0].setSelected(false);
					btnArray[1].setSelected(true);
					// sortWindow must run first because it creates ll_popup and pop, which the
					// next lines animate and show below ll_01.
					sortWindow(selectedIndex);
					Animation animIn = AnimationUtils.loadAnimation(
							NearbyApplyforAvtivity.this, R.anim.popshow_anim);
					ll_popup.startAnimation(animIn);
					pop.showAsDropDown(findViewById(R.id.ll_01), 0, 0);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
