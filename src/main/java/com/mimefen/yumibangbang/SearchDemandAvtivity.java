/*
 * Shows a searchable, pageable list of nearby demand posts, ordered by a chosen sort and
 * optionally narrowed to one first-level category. onCreate asks the server for the categories,
 * builds the views, then starts a single location fix, and that fix stores the coordinates and
 * fires the first search. Every search goes through getSearchList, whether it comes from the
 * search or clear button, a pull, a tab or a popup choice. Each one uses the shared page,
 * keywords, coordinates, sort and category, and a non-empty page then passes through getADlist,
 * which sets ad fields on the rows before redrawing. The shared list is both the adapter's data
 * and the target of each response, so a fresh search clears it and resets page to 1, while a
 * pull-up keeps it and appends.
 */
package com.mimefen.yumibangbang;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.NearbySearchListAdapter;
import com.mimefen.yumibangbang.adapter.TypeListAdapter;
import com.mimefen.yumibangbang.bean.Banner;
import com.mimefen.yumibangbang.bean.DemandFirstList;
import com.mimefen.yumibangbang.bean.NearbyDemand;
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

/**
 * Also serves as the click listener for the back, search and clear controls, and as the listener
 * for the one-shot location fix.
 */
public class SearchDemandAvtivity extends FragmentActivity implements OnClickListener,
		AMapLocationListener{
	private ImageView back;
	private EditText search_text;
	private RadioGroup radioGroup;
	private ImageView cancel;
	private PullToRefreshListView  searchList;
	private NearbySearchListAdapter  mAdapter;
	private PopupWindow pop_cls = null;
	private PopupWindow pop_sort = null;
	private ListView typeList;
	private TypeListAdapter  typeAdapter;
	private LinearLayout ll_popup_cls,ll_popup_sort;
	private Drawable drop_down,drop_up;
	private List<DemandFirstList> clsList = new ArrayList<DemandFirstList>();
	/**
	 * Backs mAdapter directly: responses append to it and every reset clears it in place, so the
	 * adapter never needs a new list.
	 */
	private List<NearbyDemand> list = new ArrayList<NearbyDemand>();
	/**
	 * Ads from each successful ad response are added here, and getADlist cycles through this list
	 * to fill rows.
	 */
	private List<Banner> adlist = new ArrayList<Banner>();
	/**
	 * Page of the current request, starting at 1; each fresh search resets it to 1 and each
	 * pull-up raises it by one.
	 */
	private int page = 1;
	private CustomProgressDialog dialog = null;
	/**
	 * The three tabs are a plain reload, the category popup and the sort popup, and the listener
	 * keeps exactly one of them marked selected.
	 */
	private Button[] btnArray = new Button[3];
	public double longitude;
	/**
	 * Search text sent as content; only the search and clear buttons set it, so it is null before
	 * either is pressed.
	 */
	private String keywords;
	private View parentView;
	private Button search;
	private TextView tv_tip;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private Handler handler = new Handler();
	/**
	 * Category filter; -1 means none, and getSearchList then leaves class_id out of the request.
	 */
	private int classId = -1;
	/**
	 * Current sort: 0 and 2 send "des", 1 sends "price", 3 "eval" and 4 "sex", as every switch on
	 * it maps them. 0 is the tab default and has no option in the sort popup.
	 */
	private int selectedIndex = 0;
	private RadioGroup rGroup;
	/**
	 * Set together with longitude from the location fix; both stay 0.0 until the fix arrives.
	 */
	private double latitude;
	private RadioButton rButton1;
	private RadioButton rButton2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initMap, because the location callback uses searchList and dialog,
		// which init creates. Any exception here is only printed, leaving the screen partly built.
		try {
			parentView = getLayoutInflater().inflate(R.layout.activity_demand_search, null);
			setContentView(parentView);
			// The category request is asynchronous, so clsList fills only later, when its reply
			// arrives.
			getDemandFirstList();
			init();
			initMap();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init()
	{
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		search_text = (EditText) findViewById(R.id.search_text);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(this);
		cancel = (ImageView) findViewById(R.id.shut);
		cancel.setOnClickListener(this);
		drop_down = getResources().getDrawable(R.drawable.drop_down);
		drop_down.setBounds(0, 0, drop_down.getMinimumWidth(), drop_down.getMinimumHeight());
		drop_up = getResources().getDrawable(R.drawable.drop_up);
		drop_up.setBounds(0, 0, drop_up.getMinimumWidth(), drop_up.getMinimumHeight());
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		// Mode BOTH enables pull-down for a reload from page 1 and pull-up for the next page; both
		// are wired in addListener.
		searchList = (PullToRefreshListView) findViewById(R.id.search_demand);
		searchList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new NearbySearchListAdapter(SearchDemandAvtivity.this, list);
		searchList.setAdapter(mAdapter);
		searchList.setRefreshing();
		btnArray[0] = (Button)findViewById(R.id.radio0);
        btnArray[1] = (Button)findViewById(R.id.radio1);
        btnArray[2] = (Button)findViewById(R.id.radio2);
        // Tab 0 starts selected to match the initial selectedIndex 0 and classId -1.
        btnArray[0].setSelected(true);
        MyButtonListener buttonListener = new MyButtonListener();
        for(int i=0;i<btnArray.length;i++)
        {
        	btnArray[i].setOnClickListener(buttonListener);
        }
		dialog = new CustomProgressDialog(SearchDemandAvtivity.this).createDialog(SearchDemandAvtivity.this);
		dialog.setMessage("正在加载...");
		// Stays open until the first results, an empty result or a failure come back, or locating
		// fails.
		dialog.show();
	}
	
	/**
	 * Requests a single high-accuracy fix whose result arrives in onLocationChanged, which starts
	 * the first search. Later reloads reuse the stored coordinates and do not locate again.
	 */
	private void initMap()
	{
		//初始化client
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		mLocationClient.setLocationListener(this);
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		//设置返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置只定位一次
		mLocationOption.setOnceLocation(true);
		//设置强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client goes with the screen, so no fix reaches it after it is gone.
		mLocationClient.onDestroy();
	}
	
	private void addListener()
	{
		// Both directions keep the current sort and category, mapping selectedIndex to the order
		// value the same way as the category popup.
		searchList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Hides the tip that a page-1 status 101 may have shown.
				tv_tip.setVisibility(View.GONE);
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing before the request makes the reload replace the rows instead of
				// appending. No progress dialog is shown here; the pull indicator is the only
				// feedback.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				switch (selectedIndex) {
				case 0:
					getSearchList(page, "des", classId);
					break;
				case 1:
					getSearchList(page, "price", classId);
					break;
				case 2:
					getSearchList(page, "des", classId);
					break;
				case 3:
					getSearchList(page, "eval", classId);
					break;
				case 4:
					getSearchList(page, "sex", classId);
					break;
				}
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request and the list is kept, so the next page
				// is appended below the rows already shown. If that page comes back empty, the
				// counter stays raised.
				page ++;
				switch (selectedIndex) {
				case 0:
					getSearchList(page, "des", classId);
					break;
				case 1:
					getSearchList(page, "price", classId);
					break;
				case 2:
					getSearchList(page, "des", classId);
					break;
				case 3:
					getSearchList(page, "eval", classId);
					break;
				case 4:
					getSearchList(page, "sex", classId);
					break;
				}
			}
		});
	}
	/**
	 * Posts the list request and handles the reply in its callbacks. Status 100 with rows appends
	 * them to list and passes the whole list to getADlist, which redraws and closes the
	 * indicators; status 100 with no rows, or 101, ends the load here. Inside the callbacks, page
	 * is this method's argument, not the field, so the page-1 check refers to the request being
	 * answered.
	 */
	public void getSearchList(int page, String orders, int clsId)
	{
		RequestParams params = new RequestParams();
		params.put("code", "required_list"); // 附近求购列表
		params.put("page",page);
		params.put("content",keywords);
		params.put("orders",orders);
		params.put("longitude",longitude);
		params.put("latitude",latitude);
		// -1 means no category, so class_id is left out of the request.
		if (clsId !=-1) {
			params.put("class_id",clsId);
		}
		
		HttpUtil.post(params, new MyJsonHttpResponseHandler(SearchDemandAvtivity.this){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				int status = response.getInt("status");
				// Any other status, or a JSONException, leaves the dialog and pull indicator as
				// they are.
				switch (status) {
				case 100:
					String message100 = response.getString("message");
					String result100 = response.getString("result");
					JSONArray jsonArray100 = new JSONArray(result100);
					if (jsonArray100.length() > 0) {
						list.addAll(JSONPaser.parseNearbyDemandList(jsonArray100));
						// The dialog and pull indicator are closed by getADlist's callbacks, so
						// they stay up until the ad request also returns.
						getADlist(list);
					} else {
						ToastUtil.toast(SearchDemandAvtivity.this, "没有更多信息了");
						mAdapter.notifyDataSetChanged();
						searchList.onRefreshComplete();
						dialog.dismiss();
					}
					break;
				case 101:
					dialog.dismiss();
					// On page 1, 101 means nothing matched at all, so the in-page tip is shown; on
					// a later page it only means the end was reached.
					if (page == 1) {
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("暂无信息");
					}else {
						ToastUtil.toast(SearchDemandAvtivity.this, "没有更多信息了");
					}
					mAdapter.notifyDataSetChanged();
					searchList.onRefreshComplete();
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
				// A failed request closes the indicators with no message, and list keeps whatever
				// it held.
				searchList.onRefreshComplete();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Fetches ads and writes ad fields into the rows of list, the same object as the field, then
	 * redraws and closes the dialog and pull indicator. It runs after every non-empty page and
	 * walks the whole list each time, so rows from earlier pages are assigned again starting with
	 * the first ad.
	 */
	private void getADlist(final List<NearbyDemand> list)
	{
		RequestParams params = new RequestParams();
		params.put("code","adv_list");
		params.put("types","required");
		params.put("page",page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(SearchDemandAvtivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:
						String message = response.getString("message");
						String result = response.getString("result");
						JSONArray jsonArray = new JSONArray(result);
						adlist.addAll(JSONPaser.parseADVlist(jsonArray));
						// 每隔三条数据填入一条广告，广告循环使用
						int y = 0;
						for (int i = 0; i < list.size(); i++) {
							if (i%3 == 2 && adlist.size() > 0) {
								// This inner loop runs once, for index y. y stays below
								// adlist.size() because it resets to 0 as soon as it reaches the
								// size.
								for (int j = y; j < y+1; j++) {
									String url = adlist.get(j).getImages();
									String address = adlist.get(j).getAddress();
									list.get(i).setImage(url);
									list.get(i).setAddress(address);
								}
								y++;
								if((y+1)>adlist.size())
									y = 0;
							} else {
								// Rows off the ad positions get an empty image and address, and so
								// does every row when adlist is empty.
								list.get(i).setImage("");
								list.get(i).setAddress("");
							}
						}
						break;
					// 101 means no ads, so every row is cleared the same way.
					case 101:
						for(int i=0;i<list.size();i++)
						{
							list.get(i).setImage("");
							list.get(i).setAddress("");
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reached after either status and after a JSON error, so the indicators close
				// whatever the ad reply held.
				mAdapter.notifyDataSetChanged();
				searchList.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On an ad failure the new rows still show; only their ad fields are left unset.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.toast(SearchDemandAvtivity.this, "网络异常，请检查你的网络！");
				Log.e("Error", "网络异常，请检查你的网络！", throwable);
				mAdapter.notifyDataSetChanged();
				searchList.onRefreshComplete();
				dialog.dismiss();
			}	
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.search:
			// A new search always goes out with "des" order and no category filter. Later pulls
			// still use the current selectedIndex and classId.
			keywords = search_text.getText().toString().trim();
			list.clear();
			mAdapter.notifyDataSetChanged();
			page = 1;
			dialog.show();
			getSearchList(page, "des", -1);
			break;
		// Empties the box and keywords, then reloads page 1 the same way as a search with no text.
		case R.id.shut:
			search_text.setText("");
			keywords = "";
			list.clear();
			mAdapter.notifyDataSetChanged();
			page = 1;
			dialog.show();
			getSearchList(page, "des", -1);
			break;
		}
	}
	
	/**
	 * Handles the three tabs. Tab 0 reloads with the default order and no category; tabs 1 and 2
	 * open the category or sort popup below R.id.ll_01 and leave the list alone until a choice is
	 * made.
	 */
	class MyButtonListener implements OnClickListener
    {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.radio0:
	                btnArray[0].setSelected(true);
	                btnArray[1].setSelected(false);
	                btnArray[2].setSelected(false);
	                selectedIndex =0;
	                classId =-1;
	                list.clear();
	                mAdapter.notifyDataSetChanged();
	                page = 1;
	                // Unlike the popup choices and the buttons, this reload shows no progress
	                // dialog.
	                getSearchList(page, "des", -1);
					break;
				case R.id.radio1:
					btnArray[0].setSelected(false);
	                btnArray[1].setSelected(true);
	                btnArray[2].setSelected(false);
	                typeWindow();
	                ll_popup_cls.startAnimation(AnimationUtils.loadAnimation(SearchDemandAvtivity.this,
							R.anim.popshow_anim));
	                pop_cls.showAsDropDown(findViewById(R.id.ll_01), 0, 0);
					break;
				case R.id.radio2:
	                btnArray[0].setSelected(false);
	                btnArray[1].setSelected(false);
	                btnArray[2].setSelected(true);
	                // Passes the current sort so the popup opens with that option checked.
	                sortWindow(selectedIndex);
	                ll_popup_sort.startAnimation(AnimationUtils.loadAnimation(SearchDemandAvtivity.this,
							R.anim.popshow_anim));
	                pop_sort.showAsDropDown(findViewById(R.id.ll_01), 0, 0);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    }
	
	/*
	 * 弹出一级分类窗口
	 */
	public void typeWindow()
	{
		/*
		 * 获取自定义布局文件的视图
		 */
		View popupWindow_cls = getLayoutInflater().inflate(R.layout.type_selected, null);
		// The popup and its adapter are built again each time it opens, from whatever clsList holds
		// then. Categories that arrive later show on the next open.
		ll_popup_cls = (LinearLayout) popupWindow_cls.findViewById(R.id.ll_popup);
		typeList = (ListView) popupWindow_cls.findViewById(R.id.list_type);
		typeAdapter = new TypeListAdapter(SearchDemandAvtivity.this, clsList);
		typeList.setAdapter(typeAdapter);
		
		// Each open builds a new PopupWindow at full size. It is focusable and outside-touchable,
		// so a tap away from the list closes it.
		pop_cls = new PopupWindow(SearchDemandAvtivity.this);
        //设置弹出窗体的宽高
        pop_cls.setWidth(LayoutParams.MATCH_PARENT);
        pop_cls.setHeight(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(800000);
        // On older Android versions a PopupWindow closes on an outside touch only if it has a
        // background drawable, so one is always set.
        pop_cls.setBackgroundDrawable(dw);
        //设置弹出窗体可点击
        pop_cls.setFocusable(true);
        pop_cls.setOutsideTouchable(true);
        pop_cls.setContentView(popupWindow_cls);
        
        typeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reload keeps the current sort.
				classId = clsList.get((position)).getId();
				dialog.show();
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				switch (selectedIndex) {
				case 0:
					getSearchList(page, "des", classId);
					break;
				case 1:
					getSearchList(page, "price", classId);
					break;
				case 2:
					getSearchList(page, "des", classId);
					break;
				case 3:
					getSearchList(page, "eval", classId);
					break;
				case 4:
					getSearchList(page, "sex", classId);
					break;
				}
				pop_cls.dismiss();
			}
        });
	}
	
	/**
	 * Loads first-level categories into clsList for the category popup. No failure handler is
	 * overridden, so after a failed request clsList keeps its empty initial list and the popup
	 * shows no entries.
	 */
	public void getDemandFirstList()
	{		
		RequestParams params = new RequestParams();
		params.put("code", "firsttype"); // 一级分类
		
		HttpUtil.post(params, new MyJsonHttpResponseHandler(SearchDemandAvtivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:
						String message100 = response.getString("message");
						String result100 = response.getString("result");
						JSONArray jsonArray100 = new JSONArray(result100);
						// Replaces clsList instead of filling it, so an adapter already made keeps
						// the old list.
						clsList = JSONPaser.parseDemandFirstList(jsonArray100);
						break;
					// 101 shows the server's message and leaves clsList unchanged.
					case 101:
						String message101 = response.getString("message");
						ToastUtil.toast(SearchDemandAvtivity.this, message101);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 弹出排序窗口
	 */
	public void sortWindow(int selected)
	{
		View popupWindow_sort = getLayoutInflater().inflate(R.layout.neaby_demand_sort, null);
		ll_popup_sort = (LinearLayout) popupWindow_sort.findViewById(R.id.ll_popup);
		rGroup = (RadioGroup) popupWindow_sort.findViewById(R.id.rg);
		// The current option is checked before the change listener is attached, so checking it
		// does not trigger a reload. Sort 0 leaves every option unchecked.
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
        //创建弹出窗体
        pop_sort = new PopupWindow(SearchDemandAvtivity.this);
        //设置弹出窗体的宽高
        pop_sort.setWidth(LayoutParams.MATCH_PARENT);
        pop_sort.setHeight(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的背景
        BitmapDrawable dw = new BitmapDrawable();
        pop_sort.setBackgroundDrawable(dw);
        //设置弹出窗体可点击
        pop_sort.setFocusable(true);
        pop_sort.setOutsideTouchable(true);
        pop_sort.setContentView(popupWindow_sort);
                
        // Picking the option that is already checked fires no change event, so it neither reloads
        // nor closes the popup; only an outside tap closes it then.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.r1:
					// Each choice records the sort, reloads page 1 with the current category kept,
					// and closes the popup. r2 sends "des", the same order as the default tab.
					selectedIndex = 1;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getSearchList(page, "price", classId);
					pop_sort.dismiss();
					break;
				case R.id.r2:
					selectedIndex = 2;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getSearchList(page, "des", classId);
					pop_sort.dismiss();
					break;
				case R.id.r3:
					selectedIndex = 3;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getSearchList(page, "eval", classId);
					pop_sort.dismiss();
					break;
				case R.id.r4:
					selectedIndex = 4;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					dialog.show();
					getSearchList(page, "sex", classId);
					pop_sort.dismiss();
					break;
				}	
			}
        	
        });
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A non-zero error code means no fix (e.g. no permission or no signal): nothing is searched.
		if (location.getErrorCode() != 0) {
			ToastUtil.toast(this, "定位失败");
			dialog.dismiss();
			searchList.onRefreshComplete();
			return;
		}
		// Coordinates are stored so every later request reuses this one fix.
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		// Uses the current page and classId, which are still 1 and -1 unless the user changed them
		// before the fix came in.
		getSearchList(page, "des", classId);
	}
}
