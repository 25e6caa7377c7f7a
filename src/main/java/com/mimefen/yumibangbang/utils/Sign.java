/*
 * Shared constants: preference and key names, integer message codes, and broadcast action strings.
 * A sender and a receiver must use the same constant for a message or broadcast to match.
 */
package com.mimefen.yumibangbang.utils;

/**
 * @function 共有的常量
 */
public class Sign {

	public static final String USER = "user";
	public static final String ADMIN = "admin";
	public static final String IM = "im"; // 用于聊天的上传的图片
	public static final String CHANNELID = "channelid";
	public static final String USER_ID = "userid";
	public static final String USER_PHONE = "user_phone"; // 用户的手机号
	public static final String FIRST_PREF = "first_pref";
	public static final String ISFIRST_IN = "isFirstIn";
	/**
	 * The integer codes are distinct in the shown code, using 10 to 15 and 26 to 28; a new code
	 * should take an unused number so tests against these values stay unambiguous.
	 */
	public final static int MESSAGE = 10;
	public final static int PUSH = 11;
	public final static int UPDATE_IDELIST = 12;// 申请身份列表
	public final static int UPDATE_MYFOCUS = 13;// 更新我的关注列表
	public final static int START_ADDRESS = 14;// 发送开始地址广播
	public final static int END_ADDRESS = 15;// 发布末尾广播
	public final static int SELECTED = 27;

	public final static int APPOINTMENT = 28;

	/**
	 * 广播 action：为保证广播的唯一性，在末尾添加 .broadcast.action 的字符串
	 */
	public final static String ROB = "rob.broadcast.action"; // 抢单
	public final static String PAY_SUCCESS = "pay_success.broadcast.action";// 预付款支付成功
	public final static String NEW_DEMAND = "new_demand.broadcast.action";// 有新的发布单
	/**
	 * BIND_CHANGE is an integer code like those above, not a broadcast action string, despite
	 * sitting among the actions.
	 */
	public final static int BIND_CHANGE = 26;
	/**
	 * FINISH keeps the same suffix pattern as the other actions.
	 */
	public final static String FINISH = "finish.broadcast.action";
	public final static String NEW_EVAL = "new_eval.broadcast.action";// 有新的评论
	public final static String UPDATE_ROBLIST = "update_roblist.broadcast.action";// 更新抢单
	public final static String UPDATE_APPLYFOR = "update_applyfor.broadcast.action";// 更新申请单列表
	public final static String UPDATE_PUBLISH_LIST = "update_publish_list.broadcast.action";
	public final static String UPDATE_MY_PUBLISH = "update_my_publish.broadcast.action";// 更新我的发布
	public final static String UPDATE_PERSONAL_INFO = "update_personal_info.broadcast.action";// 更新个人信息

	/**
	 * Confirming an amount and finishing an order use separate actions, so a receiver has to
	 * register for each one it handles.
	 */
	public final static String CONFIRM_ORDER = "confirm_order.broadcast.action";// 方已确认金额
	public final static String FINISH_ORDER = "finish_order.broadcast.action";// 申请者完成单子广播
	
	
}
