/*
 * Builds the publish tab: rows that open other screens, two summary lines filled from the server,
 * and icons that turn red when something new arrives. onCreateView reads the user id, finds the
 * views, requests the index summary, attaches click listeners, subscribes to chat events and
 * registers a broadcast receiver, all inside one try/catch so a failure in any step still returns
 * whatever view was inflated. Red badges come from the chat SDK's new-message event for the
 * messages icon and from broadcasts for the evaluation and my-publish icons; clicking the messages
 * or my-publish row restores their plain image. onDestroyView undoes both subscriptions.
 */
package com.mimefen.yumibangbang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.mimefen.yumibangbang.DemandListActivity;
import com.mimefen.yumibangbang.HouseKeepListActivity;
import com.mimefen.yumibangbang.MyApplication;
import com.mimefen.yumibangbang.MyPublishActivity;
import com.mimefen.yumibangbang.MyShareActivity;
import com.mimefen.yumibangbang.NearbyApplyforAvtivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.hxchat.ChatListActivity;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布碎片
 */
public class PublishFragment extends Fragment implements View.OnClickListener,
		EMEventListener {
	/**
	 * Root view from onCreateView; setViews looks up every child through it, so it must be
	 * assigned first.
	 */
	private View view;
	private RelativeLayout rl_applyfor, rl_publishMessage, rl_publishEval,
			rl_publishShare, rl_nearbyApply, rl_publish, rl_myPublish;
	private TextView tv_text, tv_share;
	private int userId;
	private SharedPreferences sharedPreferences;
	private ImageView iv_my_publish, iv_publish_eval, iv_nearby_apply,
			iv_publish_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_publish, null);
			if (sharedPreferences == null) {
				sharedPreferences = getActivity().getSharedPreferences("user",
						Activity.MODE_PRIVATE);
			}
			// -1 when no user id is stored; it is sent as uid in getIndex.
			userId = sharedPreferences.getInt("userid", -1);
			// Order matters: setViews fills the fields that adddListener and getIndex's callback
			// use, and getIndex needs userId already read.
			setViews();
			getIndex();
			adddListener();
			registerBoradcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void setViews() {
		rl_applyfor = (RelativeLayout) view.findViewById(R.id.rl_applyfor);
		rl_publishMessage = (RelativeLayout) view
				.findViewById(R.id.rl_publishMessage);
		rl_publishEval = (RelativeLayout) view
				.findViewById(R.id.rl_publishEval);
		rl_publishShare = (RelativeLayout) view
				.findViewById(R.id.rl_publishShare);
		rl_nearbyApply = (RelativeLayout) view
				.findViewById(R.id.rl_nearbyApply);
		rl_publish = (RelativeLayout) view.findViewById(R.id.rl_publish);
		rl_myPublish = (RelativeLayout) view.findViewById(R.id.rl_myPublish);
		tv_text = (TextView) view.findViewById(R.id.tv_text);
		tv_share = (TextView) view.findViewById(R.id.tv_share);
		iv_publish_message = (ImageView) view
				.findViewById(R.id.iv_publish_message);
		iv_publish_eval = (ImageView) view.findViewById(R.id.iv_publish_eval);
		iv_nearby_apply = (ImageView) view.findViewById(R.id.iv_nearby_apply);
		iv_my_publish = (ImageView) view.findViewById(R.id.iv_my_publish);
	}

	/**
	 * Makes this fragment the click handler for all seven rows and the chat listener for new,
	 * offline, delivery-ack and read-ack events; onEvent acts only on new messages.
	 */
	private void adddListener() {
		rl_applyfor.setOnClickListener(this);
		rl_publishMessage.setOnClickListener(this);
		rl_publishEval.setOnClickListener(this);
		rl_publishShare.setOnClickListener(this);
		rl_nearbyApply.setOnClickListener(this);
		rl_publish.setOnClickListener(this);
		rl_myPublish.setOnClickListener(this);

		// 注册消息事件监听
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck});
	}

	@Override
	public void onClick(View v) {
		// rl_applyfor and rl_nearbyApply open the same activity. The messages and my-publish rows
		// reset their icon to the plain image before leaving, clearing the red badge set by
		// onEvent or the broadcast receiver.
		switch (v.getId()) {
		case R.id.rl_applyfor:// 附近的申请
			Intent intent1 = new Intent(getActivity(),
					NearbyApplyforAvtivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_publishMessage:// 我的消息
			iv_publish_message.setImageResource(R.drawable.mynews);
			Intent intent2 = new Intent(getActivity(),
					ChatListActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_publishEval:// 寻人寻物
			Intent intent3 = new Intent(getActivity(),
					HouseKeepListActivity.class);
			intent3.putExtra("id", 31);
			intent3.putExtra("title", "寻人寻物");
			startActivity(intent3);
			break;
		case R.id.rl_publishShare:// 我的分享
			Intent intent4 = new Intent(getActivity(), MyShareActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_nearbyApply:// 附近的申请
			Intent intent5 = new Intent(getActivity(),
					NearbyApplyforAvtivity.class);
			startActivity(intent5);
			break;
		case R.id.rl_publish:// 悬赏任务
			Intent intent6 = new Intent(getActivity(), DemandListActivity.class);
			startActivity(intent6);
			break;
		case R.id.rl_myPublish:// 我的发布
			iv_my_publish.setImageResource(R.drawable.mypublish);
			Intent intent7 = new Intent(getActivity(), MyPublishActivity.class);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches counts for this screen from the user id and the location held by MyApplication; the
	 * request is asynchronous, so the text views keep their layout text until the reply arrives.
	 */
	private void getIndex() {
		final double longitude = MyApplication.getInstance().getLongitude();
		final double latitude = MyApplication.getInstance().getLatitude();
		RequestParams params = new RequestParams();
		params.put("code", "index");
		params.put("uid", userId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:
						String result = response.getString("result");
						// result is a JSON string, so it is parsed again into an object; all four
						// getString calls run before any setText, so one missing key throws and
						// leaves both text views unchanged.
						JSONObject object = new JSONObject(result);
						String require_count = object
								.getString("require_count");
						String require_sum = object.getString("require_sum");
						String share_count = object.getString("share_count");
						String apply_count = object.getString("apply_count");
						// Counts are shown as the received strings, e.g. apply_count "3" and
						// share_count "12" give 您好，附近有3位服务者 and 分享12人.
						tv_text.setText("您好，附近有" + apply_count + "位服务者");
						tv_share.setText("分享" + share_count + "人");
						break;
					case 101:
						ToastUtil.toast(getActivity(), "首页信息失败,服务器错误");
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

	// 注册广播
	private void registerBoradcastReceiver() {
		// The one receiver is registered twice with separate filters. A single unregisterReceiver
		// call in onDestroyView removes both registrations.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("new_eval.broadcast.action");// 添加新的评论广播
		IntentFilter myIntentFilter2 = new IntentFilter();
		myIntentFilter2.addAction("rob.broadcast.action");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter2);
	}

	/**
	 * Turns one icon red per action: rob.broadcast.action marks my-publish and
	 * new_eval.broadcast.action marks evaluations; the two filters admit only these actions.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("rob.broadcast.action")) {
				iv_my_publish.setImageResource(R.drawable.mypublish_red);
			} else if (action.equals("new_eval.broadcast.action")) {
				iv_publish_eval.setImageResource(R.drawable.myevaluation_red);
			}

		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released with the view they were registered with in onCreateView. getActivity() is still
		// the activity the receiver was registered with.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		 switch (event.getEvent()) {
	        case EventNewMessage:
	        	// The messages icon turns red for every new message, before the chat type is
	        	// examined.
	        	iv_publish_message.setImageResource(R.drawable.mynews_red);
	            EMMessage message = (EMMessage) event.getData();
	            //判断消息是否来自群组，如果是群组消息就获取群组id,是单聊消息就获取单聊消息对方的userName
	            String objectId = "";
	            if (message.getChatType() == EMMessage.ChatType.GroupChat||message.getChatType()==EMMessage.ChatType.ChatRoom) {
	            	 objectId = message.getTo();//群聊objectId为groupId
	            }else{
	                objectId = message.getFrom();
	            }
	            // Vibrates and plays the tone for this message through EaseUI's notifier, for
	            // group, room and single chats alike.
	            EaseUI.getInstance().getNotifier().viberateAndPlayTone(message);
	            break;
	        default:
	            break;
	    }
	}
}
