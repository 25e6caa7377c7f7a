/*
 * Shows a searchable, paged list of nearby demand entries that can be filtered by a type and
 * reordered by a sort key. A one-shot location fix supplies the coordinates, and its callback
 * issues the first search. Later searches come from the search box, pull-to-refresh, the three tab
 * buttons and two popups. Each search reply is appended to the shared list, then a second request
 * fetches ads that are written into every third entry before the adapter is refreshed and the
 * progress dialog closed. The filter and sort choices live in typeId and selectedIndex, and page
 * tracks the page being loaded.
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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
 * Acts as the click listener for the back, search and clear views and as the location listener, so
 * both kinds of callback work on the same screen state held in the fields below.
 */
public class FindPersonAvtivity extends FragmentActivity implements View.OnClickListener, AMapLocationListener{

	private ImageView back,cancel;
	private EditText search_text;
	private View parentView;
	private PullToRefreshListView searchList;
	private Button search;
	private RadioGroup radioGroup;//RadioGroup是RadioButton原有的容器,是为了控制单选而出现的，当RadioButton在同一个容器组里面是，同一个时间就只能选中其中一个，达到拨动互斥的效果
	private Drawable drop_down,drop_up;
	private PopupWindow pop_cls=null;  //定义Popupwindow
	private PopupWindow pop_sort=null;
	private LinearLayout ll_popup_cls,ll_popup_sort;
	private TypeListAdapter typeAdapter;
	private ListView typeList;
	/**
	 * Type entries for the filter popup; the whole list is replaced when the type request answers.
	 */
	private List<DemandFirstList> demandTypes = new ArrayList<DemandFirstList>();
	/**
	 * Backing list shared with mAdapter: every change is made in place and followed by
	 * notifyDataSetChanged, so the adapter and this field must keep referring to the same
	 * instance.
	 */
	private List<NearbyDemand>list = new ArrayList<NearbyDemand>();
	/**
	 * Ads collected from each ad reply; addAll appends, so entries from earlier replies stay in
	 * the list.
	 */
	private List<Banner> adlist = new ArrayList<Banner>();
	private NearbySearchListAdapter mAdapter;
	/**
	 * One-based page of the current search; new queries reset it to 1 and pull-up adds 1.
	 */
	private int page=1;
	private CustomProgressDialog dialog = null;
	private String keywords;
	private RadioGroup rGroup;
	private RadioButton rButton1,rButton2;
	private Button [] btnArray = new Button[3];
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	public double longitude;
	private double latitude;
	private Handler handler = new Handler();
	private TextView tv_tip;
	/**
	 * -1 means no type has been picked; any other value replaces the class id sent with each
	 * search.
	 */
	private int typeId = -1;
	/**
	 * Sort choice: 1 sends price, 3 sends eval, 4 sends sex, and both 0 and 2 send des.
	 */
	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only printed, leaving the screen with whatever was set up
		// before it.
		try {
			parentView = getLayoutInflater()
					.inflate(R.layout.activity_demand_search, null);
			setContentView(parentView);
			// This request runs asynchronously, so demandTypes may still be empty when init runs;
			// typeWindow builds its adapter from demandTypes each time it opens, so a later reply shows
			// up on the next open.
			getDemandFirstList();
			init();
			// init must run before this, because the location callback uses dialog and searchList.
			initMap();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void init() {
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		
		search_text=(EditText) findViewById(R.id.search_text);
		search=(Button) findViewById(R.id.search);
		search.setOnClickListener(this);
		cancel=(ImageView) findViewById(R.id.shut);
		cancel.setOnClickListener(this);
		
		drop_down=getResources().getDrawable(R.drawable.drop_down);
		drop_down.setBounds(0, 0, drop_down.getMinimumWidth(), drop_down.getMinimumHeight()); 
		drop_up=getResources().getDrawable(R.drawable.drop_up);
		drop_up.setBounds(0, 0, drop_up.getMinimumWidth(), drop_up.getMinimumHeight()); 
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		
		searchList = (PullToRefreshListView) findViewById(R.id.search_demand);
		// BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
		searchList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new NearbySearchListAdapter(this, list);
		searchList.setAdapter(mAdapter);
		searchList.setRefreshing();
		
		btnArray[0] = (Button) findViewById(R.id.radio0);
		btnArray[1] = (Button) findViewById(R.id.radio1);
		btnArray[2] = (Button) findViewById(R.id.radio2);
		// The first tab starts selected, matching the initial selectedIndex of 0 and typeId of -1.
		btnArray[0].setSelected(true);
    	MyButtonListener myButtonListener = new MyButtonListener();
    	for (int i = 0; i<btnArray.length; i++){
    		btnArray[i].setOnClickListener(myButtonListener);
    	}
    	
    	// The dialog stays up until a search reply or the location callback dismisses it.
    	dialog = new CustomProgressDialog(this).createDialog(this);
		dialog.setMessage("正在加载...");
		dialog.show();
    	
	}
	private void initMap() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		// Only a single fix is requested, so onLocationChanged triggers one initial search rather
		// than repeated ones.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		// Mock locations are refused.
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client goes with the screen, so no fix reaches it after it is gone.
		mLocationClient.onDestroy();
	}
	
	private void addListener() {
		// OnRefreshListener2 gives separate callbacks for the two pull directions.
		searchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A fresh load hides any earlier no-data tip.
				tv_tip.setVisibility(View.GONE);
				String label = Tools.getTime();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The list is emptied before the request, so page-1 results are appended to an
				// empty list.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page=1;
				// Maps selectedIndex to the order key; for example, selectedIndex 3 sends eval.
				// Values outside 0 to 4 send no request.
				switch (selectedIndex) {
				case 0:
					getSearchList(page, "des", 31);
					break;
					
				case 1:
					getSearchList(page, "price", 31);
					break;
					
				case 2:
					getSearchList(page, "des", 31);
					break;
					
				case 3:
					getSearchList(page, "eval", 31);
					break;
					
				case 4:
					getSearchList(page, "sex", 31);
					break;
	
				default:
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page advances before the request, so a pull-up from page 1 asks for page 2 with
				// the same order and filter.
				page++;
				switch (selectedIndex) {
				case 0:
					getSearchList(page, "des", 31);
					break;
					
				case 1:
					getSearchList(page, "price", 31);
					break;
					
				case 2:
					getSearchList(page, "des", 31);
					break;
					
				case 3:
					getSearchList(page, "eval", 31);
					break;
					
				case 4:
					getSearchList(page, "sex", 31);
					break;
	
				default:
					break;
				}
				
			}
			
		});
	}
	
	/**
	 * The page parameter shadows the field; the 101 branch below reads this parameter to tell a
	 * first page from a later one.
	 */
	public void getSearchList(final int page,String orders,int clsId){
		RequestParams params = new RequestParams();
		params.put("code", "required_list");
		params.put("page", page);
		// keywords is null until the search or clear button sets it.
		params.put("content", keywords);
		params.put("orders", orders);
		// The coordinates stay at 0 until a location fix has been received.
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// A type picked in the popup (typeId) is sent in place of the given class id. A clsId of -1
		// leaves class_id out of the request entirely.
		if(typeId!=-1){
			clsId=typeId;
		}
		// Every call in this class passes 31, so class_id is always sent, holding either typeId or
		// 31.
		if(clsId!=-1){
			params.put("class_id", clsId);
		}
		
		HttpUtil.post(params, new MyJsonHttpResponseHandler(FindPersonAvtivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						response.getString("message");
						String result = response.getString("result");
						JSONArray jsonArray = new JSONArray(result);
						// Non-empty results are appended, and the adapter refresh and dialog
						// dismissal are left to getADlist, so new rows appear only after the ad
						// reply.
						if(jsonArray.length()>0){
							List<NearbyDemand> temp = JSONPaser.parseNearbyDemandList(jsonArray);
							list.addAll(temp);
							getADlist(list);
						}else{
							// An empty result array is treated as the end of the list.
							ToastUtil.toast(FindPersonAvtivity.this, "没有更多信息了");
							mAdapter.notifyDataSetChanged();
							searchList.onRefreshComplete();
							dialog.dismiss();
						}
						break;
					case 101:
						dialog.dismiss();
						// A miss on page 1 means the query matched nothing, so the tip is shown in
						// place of the list; later pages only get a toast.
						if(page==1){
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						}else{
							ToastUtil.toast(FindPersonAvtivity.this, "没有更多信息了");
						}
						mAdapter.notifyDataSetChanged();
						searchList.onRefreshComplete();
						break;
	
					default:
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
				searchList.onRefreshComplete();
				dialog.dismiss();
			}
			
		});
		
	}
	
	/**
	 * Fetches ads for the page field, then rewrites image and address on every entry of the whole
	 * list, not just the newly added page, before refreshing the adapter and ending the loading
	 * state.
	 */
	private void getADlist(final List<NearbyDemand>list){
		RequestParams params = new RequestParams();
		params.put("code", "adv_list");
		params.put("types", "required");
		params.put("page", page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(FindPersonAvtivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					switch (response.getInt("status")) {
					case 100:
						response.getString("message");
						String result = response.getString("result");
						JSONArray jsonArray = new JSONArray(result);
						List<Banner> temp = JSONPaser.parseADVlist(jsonArray);
						adlist.addAll(temp);
						// every third item carries an ad, cycling through the ad list
						int adIndex = 0;
						// Worked example: with 7 entries and 2 ads, entries 2 and 5 get ads 0 and
						// 1. adIndex then reaches 2 and wraps to 0, and the other five entries get
						// empty strings.
						for (int i = 0; i < list.size(); i++) {
							if(i%3==2 && adlist.size()>0){
								// This loop body runs exactly once, with j equal to adIndex.
								for(int j=adIndex;j<adIndex+1;j++){
									String image = adlist.get(j).getImages();
									String address = adlist.get(j).getAddress();
									list.get(i).setImage(image);
									list.get(i).setAddress(address);
								}
								adIndex++;
								// Wraps adIndex back to 0 once it passes the last ad.
								if(adIndex+1>adlist.size()){
									adIndex=0;
								}
							}else{
								list.get(i).setImage("");
								list.get(i).setAddress("");
							}
						}
						break;
					
					case 101:
						// With no ads, every entry is cleared of any ad data from an earlier pass.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setImage("");
							list.get(i).setAddress("");
						}
						break;
						
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after both the success path and the JSON-error path, so the list is redrawn
				// and the loading state ends either way.
				mAdapter.notifyDataSetChanged();
				searchList.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.toast(FindPersonAvtivity.this, "网络异常，请检查你的网络！");
				Log.e("Error", "网络异常，请检查你的网络！",throwable);
				// On a failed ad request, the entries added by getSearchList are still shown,
				// without ad data.
				mAdapter.notifyDataSetChanged();
				searchList.onRefreshComplete();
				dialog.dismiss();
			}

		});
	}

	  @Override
	public void onClick(View v) {
		  switch (v.getId()){
		  case R.id.image_overPriject:
			  finish();
			  break;
			  
		  case R.id.search:
			  // The trimmed text becomes the search content for this request and all later page
			  // requests.
			  keywords=search_text.getText().toString().trim();
			  list.clear();
			  mAdapter.notifyDataSetChanged();
			  page = 1;
			  dialog.show();
			  // This reload always sends des, and it keeps any type picked earlier in typeId.
			  getSearchList(page,"des",31);
			  break;
						
		  case R.id.shut:
			  // Clearing the box also clears keywords, then page 1 is reloaded the same way.
			  search_text.setText("");
			  keywords="";
			  list.clear();
			  mAdapter.notifyDataSetChanged();
			  page = 1;
			  dialog.show();
			  getSearchList(page,"des",31);
			  break;
		  }
}
	  /**
	   * The popup and its adapter are rebuilt on every open, so they always use the current demandTypes.
	   */
	  public void typeWindow(){
		
		  //设置contentView
		  View contentView = getLayoutInflater().inflate(R.layout.type_selected, null);
		  
		  // The caller animates ll_popup_cls, so it must be assigned here before the popup is
		  // shown.
		  ll_popup_cls= (LinearLayout)contentView.findViewById(R.id.ll_popup); 
		  typeList = (ListView)contentView.findViewById(R.id.list_type);
		  typeAdapter = new TypeListAdapter(this, demandTypes);
		  typeList.setAdapter(typeAdapter);
		  pop_cls = new PopupWindow(this);
		  pop_cls.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		  pop_cls.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		    // 设置背景图片，不能在布局中设置，要通过代码来设置
		  pop_cls.setBackgroundDrawable(new ColorDrawable(800000));
		    // 设置点击窗口外边窗口消失
		  pop_cls.setFocusable(true);
		  pop_cls.setOutsideTouchable(true);
		  pop_cls.setContentView(contentView);
		  typeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The picked type id is kept in typeId, and the list reloads from page 1 using
					// the current sort.
					typeId=demandTypes.get(position).getId();
					dialog.show();
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					// This uses the same order mapping as the pull-to-refresh handlers.
					switch (selectedIndex) {
					case 0:
						getSearchList(page, "des", 31);
						break;
						
					case 1:
						getSearchList(page, "price", 31);
						break;
						
					case 2:
						getSearchList(page, "des", 31);
						break;
						
					case 3:
						getSearchList(page, "eval", 31);
						break;
						
					case 4:
						getSearchList(page, "sex", 31);
						break;
		
					default:
						break;
					}
					// The popup closes once the request is sent; the reply fills the list later.
					pop_cls.dismiss();
				}
				  
			  });
	  }
	  
	  public void getDemandFirstList(){
			RequestParams params = new RequestParams();
			params.put("code", "firsttype");
			
			HttpUtil.post(params, new MyJsonHttpResponseHandler(FindPersonAvtivity.this){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("status")) {
						case 100:
							response.getString("message");
							String result = response.getString("result");
							JSONArray jsonArray = new JSONArray(result);
							// The list is replaced by reference, so a TypeListAdapter built before
							// this point keeps the old list.
							demandTypes = JSONPaser.parseDemandFirstList(jsonArray);
							break;
		
						case 101:
							String error = response.getString("message");
							// For status 101, the server message is shown directly to the user.
							ToastUtil.toast(FindPersonAvtivity.this, error);
							break;
		
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}
	  
	  /**
	   * sortIndex is the current selectedIndex; 0 checks no radio, so the default sort shows nothing
	   * selected.
	   */
	  public void sortWindow(int sortIndex){
		  View contentView = getLayoutInflater().inflate(R.layout.neaby_demand_sort, null);
		  ll_popup_sort= (LinearLayout)contentView.findViewById(R.id.ll_popup); 
		  rGroup = (RadioGroup) contentView.findViewById(R.id.rg);
		  // The radio is checked before the change listener is attached below, so restoring the
		  // current choice does not trigger a reload.
		  switch (sortIndex) {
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
		  pop_sort = new PopupWindow(this);
		  pop_sort.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		  pop_sort.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		    // 设置背景图片，不能在布局中设置，要通过代码来设置
		  pop_sort.setBackgroundDrawable(new BitmapDrawable());
		    // 设置点击窗口外边窗口消失
		  pop_sort.setFocusable(true);
		  pop_sort.setOutsideTouchable(true);
		  pop_sort.setContentView(contentView);
		  rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice stores its index, clears the list and reloads page 1 with its order;
				// for example, r3 sets 3 and sends eval. Tapping the radio that is already checked
				// fires no change, so the popup then stays open.
				switch (checkedId) {  
				case R.id.r1:
					selectedIndex=1;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					dialog.show();
					getSearchList(page, "price", 31);
					pop_sort.dismiss();
					break;
				
				case R.id.r2:
					selectedIndex=2;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					dialog.show();
					getSearchList(page, "des", 31);
					pop_sort.dismiss();
					break;
				
				case R.id.r3:
					selectedIndex=3;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					dialog.show();
					getSearchList(page, "eval", 31);
					pop_sort.dismiss();
					break;
				
				case R.id.r4:
					selectedIndex=4;	
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					dialog.show();
					getSearchList(page, "sex", 31);
					pop_sort.dismiss();
					break;
						
				}
			}
		});
	  }
	//定位接口回调信息的接口
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
    	// A non-zero error code means no fix (e.g. no permission or no signal): nothing is searched.
    	if (aMapLocation.getErrorCode() != 0) {
    		ToastUtil.toast(this, "定位失败");
    		dialog.dismiss();
    		searchList.onRefreshComplete();
    		return;
    	}
    	// The coordinates are kept in fields, so later pages and reloads reuse this fix.
    	longitude=aMapLocation.getLongitude();
    	latitude=aMapLocation.getLatitude();
    	// This search uses the current page and the des order, whatever selectedIndex holds.
    	getSearchList(page,"des",31);
    }
    
    
	/**
	 * Handles the three tab buttons and keeps exactly one of them marked selected.
	 */
	class MyButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// The first tab drops both the type filter and the sort choice, then reloads page
				// 1.
				case R.id.radio0:
					btnArray[0].setSelected(true);
					btnArray[1].setSelected(false);
					btnArray[2].setSelected(false);
					selectedIndex=0;
					typeId=-1;
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					getSearchList(page, "des", 31);
					break;
					
				case R.id.radio1:
					btnArray[0].setSelected(false);
					btnArray[1].setSelected(true);
					btnArray[2].setSelected(false);
					// typeWindow must run first, since it creates the pop_cls and ll_popup_cls
					// used on the next two lines.
					typeWindow();
					ll_popup_cls.startAnimation(AnimationUtils.loadAnimation(FindPersonAvtivity.this,R.anim.popshow_anim));
				    pop_cls.showAsDropDown(findViewById(R.id.ll_01),0, 0);
					break;
					
				case R.id.radio2:
					btnArray[0].setSelected(false);
					btnArray[1].setSelected(false);
					btnArray[2].setSelected(true);
					// Passing selectedIndex lets the sort popup show the current choice.
					sortWindow(selectedIndex);
					ll_popup_sort.startAnimation(AnimationUtils.loadAnimation(FindPersonAvtivity.this,R.anim.popshow_anim));
					// Both popups drop down below the ll_01 view.
					pop_sort.showAsDropDown(findViewById(R.id.ll_01),0, 0);
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
