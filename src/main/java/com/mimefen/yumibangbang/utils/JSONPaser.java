/*
 * Converts JSON arrays from server responses into lists of app bean objects, one static method per
 * kind of record. Each method walks the array in index order, creates one bean per element and
 * copies named keys into it with getInt or getString, so the list keeps the server's order. An
 * empty array gives an empty list. A missing key or a value that cannot be read as the requested
 * type throws JSONException out of the whole call, and no partial list is returned. The methods
 * share no state and can be called in any order; a few rewrite values as they copy them: deposit
 * defaults, a nested identity array and income type labels.
 */
package com.mimefen.yumibangbang.utils;

import com.mimefen.yumibangbang.bean.AccountBind;
import com.mimefen.yumibangbang.bean.ApplyforComment;
import com.mimefen.yumibangbang.bean.Authentication;
import com.mimefen.yumibangbang.bean.AuthenticationLevel;
import com.mimefen.yumibangbang.bean.Banner;
import com.mimefen.yumibangbang.bean.DemandFirstList;
import com.mimefen.yumibangbang.bean.Income;
import com.mimefen.yumibangbang.bean.MyApply;
import com.mimefen.yumibangbang.bean.MyAttention;
import com.mimefen.yumibangbang.bean.MyEvaluate;
import com.mimefen.yumibangbang.bean.MyHelp;
import com.mimefen.yumibangbang.bean.MyMessage;
import com.mimefen.yumibangbang.bean.MyPublish;
import com.mimefen.yumibangbang.bean.MyShare;
import com.mimefen.yumibangbang.bean.NearbyApplyfor;
import com.mimefen.yumibangbang.bean.NearbyDemand;
import com.mimefen.yumibangbang.bean.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPaser {
	
	
	/**
	 * 我的关注
	 */
	public static List<MyAttention> parseMyFocus(JSONArray ary) throws JSONException
	{
		// One MyAttention per element; id and fid must be readable as integers, while apply_id is
		// kept as text even though it names an id.
		List<MyAttention> list = new ArrayList<MyAttention>();
		for (int i = 0; i < ary.length(); i++) {
			 JSONObject obj = ary.getJSONObject(i);
			 MyAttention mAttention = new MyAttention();
			 mAttention.setId(obj.getInt("id"));
			 mAttention.setNickname(obj.getString("nickname"));
			 mAttention.setIcon(obj.getString("icon"));
			 mAttention.setFid(obj.getInt("fid"));
			 mAttention.setApplyId(obj.getString("apply_id"));
			 mAttention.setCreate_time(obj.getString("create_time"));
			 list.add(mAttention);
		}
		return list;
	}
	
	/**
	 * 认证状态
	 */
	public static List<Authentication> parseAuthenticationList(JSONArray ary) throws JSONException
	{
		List<Authentication> list = new ArrayList<Authentication>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			Authentication authentication = new  Authentication();
			// ide_type and status stay raw integer codes, and images is stored as the whole text
			// the server sends, not split into separate images.
			authentication.setId(obj.getInt("id"));
			authentication.setIde_type(obj.getInt("ide_type"));
			authentication.setStatus(obj.getInt("status"));
			authentication.setImages(obj.getString("images"));
			list.add(authentication);
		}
		
		return list;
		
	}
	
	
	/**
	 * 我的发布
	 */
	public static List<MyPublish> parseMyPublish(JSONArray ary) throws JSONException
	{
		List<MyPublish> list = new ArrayList<MyPublish>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			MyPublish myPublish = new MyPublish();
			myPublish.setId(obj.getInt("id"));
			myPublish.setStatus(obj.getInt("status"));
			myPublish.setTitle(obj.getString("title"));
			myPublish.setCreatetime(obj.getString("create_time"));
			myPublish.setPrice(obj.getString("price"));
			myPublish.setOrdernum(obj.getString("ordernum"));
			myPublish.setApply_user(obj.getString("apply_user"));
			// A JSON null comes back from getString as the text "null", so that case and empty
			// text become a deposit of 0. Any other value must be numeric text, because
			// parseDouble is applied to it directly.
			String advance=obj.getString("advance");
			if (advance.equals("null")||advance.isEmpty()) {
				myPublish.setDespoit(0);
			}else {
				// A numeric text such as "12.5" becomes 12.5; text such as "abc" throws
				// NumberFormatException, which is not a JSONException and so is not covered by the
				// declared throws clause.
				myPublish.setDespoit(Double.parseDouble(advance));
			}
			list.add(myPublish);
		}
		return list;
		
	}
	
	/**
	 * 我的申请单
	 */
	public static List<MyApply> parseMyApply(JSONArray ary) throws JSONException
	{
		List<MyApply> list = new ArrayList<MyApply>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			MyApply myApply = new MyApply(); 
			myApply.setId(obj.getInt("id"));
			myApply.setTitle(obj.getString("title"));
			myApply.setCreateTime(obj.getString("create_time"));
			myApply.setPrice(obj.getString("price"));
			// Unlike parseMyPublish, the deposit stays text: a JSON null or empty value becomes
			// "0", and any other value is passed through without being checked as a number.
			if (obj.getString("advance").equals("null")||obj.getString("advance").isEmpty()) {
				myApply.setAdvance("0");
			}else {
				myApply.setAdvance(obj.getString("advance"));
			}
			myApply.setStatus(obj.getInt("status"));
			myApply.setUser_id(obj.getString("user_id"));
			myApply.setOrder_num(obj.getString("ordernum"));
			myApply.setMoneys(obj.getString("moneys"));
			myApply.setRobId(obj.getString("rob_id"));
			list.add(myApply);
		}
		return list;
		
	}
	
	
	/**
	 * 我的交易-发布者
	 */
	public static List<Transaction> parseTransaction(JSONArray ary) throws JSONException
	{
		List<Transaction> list = new ArrayList<Transaction>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			Transaction transaction = new Transaction();
			// user_id and ide are read as integers here, while parseMyApply reads its user_id as a
			// string, so each parser must keep the key type its own endpoint returns.
			transaction.setId(obj.getInt("id"));
			transaction.setUser_id(obj.getInt("user_id"));
			transaction.setUser_title(obj.getString("user_title"));  
			transaction.setNickname(obj.getString("nickname")); 
			transaction.setIcon(obj.getString("icon")); 
			transaction.setIde(obj.getInt("ide")); 
			transaction.setMoneys(obj.getString("moneys"));
			transaction.setApplyId(obj.getString("apply_id"));
			transaction.setStatus(obj.getInt("status"));
			list.add(transaction);
		}
		return list;
		
	}
	
	
	/**
	 * 我的钱包
	 */
	public static List<Income> parseMyIncome(JSONArray ary) throws JSONException
	{
		
		List<Income> list = new ArrayList<Income>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			Income income = new Income();
			// Each numeric types code becomes a fixed display label: 1 income, 2 withdrawal, 3
			// reward, 4 expense, 5 advance payment, 6 advance balance refund. Any other code, such
			// as 0 or 7, falls to the default label meaning other. Only the label is set on the
			// Income; the code itself is not stored.
			int type   = obj.getInt("types");
			switch (type) {
			case 1:
				income.setTypeName("收入");
				break;
			case 2:
				income.setTypeName("提现");
			    break;
			case 3:
				income.setTypeName("奖励"); 
				break;
			case 4:
				income.setTypeName("支出");
				break;
			case 5:
				income.setTypeName("支付预付款"); 
				break; 
			case 6:
				income.setTypeName("预付款余额退回"); 
				break;
			default:
				income.setTypeName("其他");
				break;
			}
			
			// moneys and balance are kept as text exactly as sent, so no rounding or number
			// parsing happens here.
			income.setMoneys(obj.getString("moneys"));
			income.setBalance(obj.getString("balance"));
			income.setCreate_time(obj.getString("create_time"));
			list.add(income);
		}
		return list;	
	}
	
	
	
	
	/**
	 * 解析首页轮播
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<Banner> parseADVlist(JSONArray ary) throws JSONException{
		List<Banner> list = new ArrayList<Banner>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject object = ary.getJSONObject(i);
			Banner banner = new Banner(); 
			 
			// Banner ids are read as strings, unlike most other parsers here, which read id with
			// getInt.
			banner.setId(object.getString("id"));
			
			banner.setTitle(object.getString("title"));
			banner.setImages(object.getString("images"));
			banner.setAddress(object.getString("address"));
			list.add(banner);
			
		}
		return list;
		
	}
	
	
	/**
	 * 解析消息公告
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<MyMessage> parseNoticeList(JSONArray ary) throws JSONException{
		
		List<MyMessage> list = new ArrayList<MyMessage>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i); 
			MyMessage myMessage = new MyMessage();
			myMessage.setId(obj.getInt("id"));
			myMessage.setTitle(obj.getString("title"));
			myMessage.setIntroduction(obj.getString("introduction"));
			myMessage.setCreate_time(obj.getString("create_time"));
			// type and user_id are kept as text, so callers compare them as strings, not numbers.
			myMessage.setType(obj.getString("type"));
			myMessage.setUser_id(obj.getString("user_id"));
			list.add(myMessage); 
			
		}
		return list;
	}
	
	
	/**
	 * 解析附近申请单列表
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<NearbyApplyfor> parseNearbyApplyList(JSONArray ary) throws JSONException
	{
		List<NearbyApplyfor> list = new ArrayList<NearbyApplyfor>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			NearbyApplyfor nearbyApplyfor = new NearbyApplyfor();
			// id is text but user_id must be an integer, so a non-numeric user_id ends the parse.
			nearbyApplyfor.setId(obj.getString("id"));
			nearbyApplyfor.setUser_id(obj.getInt("user_id"));
			nearbyApplyfor.setTitle(obj.getString("title"));
			nearbyApplyfor.setTel(obj.getString("tel"));
			nearbyApplyfor.setLongitude(obj.getString("longitude"));
			nearbyApplyfor.setLatitude(obj.getString("latitude"));
			nearbyApplyfor.setCreate_time(obj.getString("create_time"));
			nearbyApplyfor.setMeter(obj.getString("meter"));
			// The text "0" means the user has no identities; then setIde is never called and the
			// bean keeps its default. Any other value must be JSON array text whose elements are
			// objects with an ide_type, and it is parsed a second time. For example
			// "[{\"ide_type\":2},{\"ide_type\":5}]" gives the list [2, 5].
			if (!obj.getString("ide").equals("0")) {
				JSONArray array = new JSONArray(obj.getString("ide"));
				List<Integer> ides = new ArrayList<Integer>();
				for (int j = 0; j < array.length(); j++) {
					ides.add(array.getJSONObject(j).getInt("ide_type"));
				}
				nearbyApplyfor.setIde(ides);
			}
			
			nearbyApplyfor.setIcon(obj.getString("icon"));
			nearbyApplyfor.setEval(obj.getString("eval"));
			nearbyApplyfor.setDeal(obj.getString("deal"));
			nearbyApplyfor.setIde_count(obj.getString("ide_count"));
			nearbyApplyfor.setSex(obj.getString("sex"));
			nearbyApplyfor.setArea(obj.getString("area"));
			// The road value is read from the key root, so that key must match what the server
			// sends.
			nearbyApplyfor.setRoad(obj.getString("root")); 
			list.add(nearbyApplyfor);
		}
		return list;
			
	}
	
	
	
	/**
	 * 解析认证获得的身份
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<AuthenticationLevel> parseAuthentication(JSONArray ary) throws JSONException{
		List<AuthenticationLevel> list = new ArrayList<AuthenticationLevel>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			 AuthenticationLevel aLevel = new AuthenticationLevel();
			 // Only ide_type is kept; any other keys in each element are ignored.
			 aLevel.setIde_type(obj.getInt("ide_type"));
			 list.add(aLevel);
		}
		return list;		
	}
	
	
	/**
	 * 解析申请单评论
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<ApplyforComment> parseApplyforComment(JSONArray ary) throws JSONException{
		List<ApplyforComment> list = new ArrayList<ApplyforComment>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i); 
			ApplyforComment applyforComment = new ApplyforComment();
			// Only nickname, content and time are copied; a comment carries no id here.
			applyforComment.setNickname(obj.getString("nickname"));
			applyforComment.setEval_content(obj.getString("eval_content"));
			applyforComment.setEval_time(obj.getString("eval_time"));
			list.add(applyforComment);
		}
		return list;
	}
	
	/**
	 * 发布单全局分类 
	 * @param ary
	 * @return 
	 * @throws JSONException 
	 */
	public static List<DemandFirstList> parseDemandFirstList(JSONArray ary) throws JSONException{
		List<DemandFirstList> list = new ArrayList<DemandFirstList>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			DemandFirstList demandFirstList = new DemandFirstList();
			demandFirstList.setId(obj.getInt("id"));
			demandFirstList.setParent_id(obj.getInt("parent_id"));
			demandFirstList.setTitle(obj.getString("title"));
			// The icon comes from the key images, not icon.
			demandFirstList.setIcon(obj.getString("images"));
			list.add(demandFirstList);
			
		}
		return list;
		
	}
	
	
	/**
	 * 解析附近发布单列表
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<NearbyDemand> parseNearbyDemandList(JSONArray ary) throws JSONException{
		List<NearbyDemand> list = new ArrayList<NearbyDemand>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj = ary.getJSONObject(i);
			NearbyDemand nearbyDemand = new NearbyDemand();
			nearbyDemand.setId(obj.getInt("id"));
			nearbyDemand.setUser_id(obj.getInt("user_id"));
			nearbyDemand.setTitle(obj.getString("title"));
			nearbyDemand.setTel(obj.getString("tel"));
			nearbyDemand.setLongitude(obj.getString("longitude"));
			nearbyDemand.setLatitude(obj.getString("latitude"));
			nearbyDemand.setCreate_time(obj.getString("create_time"));
			nearbyDemand.setMeter(obj.getString("meter"));
			nearbyDemand.setIcon(obj.getString("icon"));
			nearbyDemand.setEval(obj.getString("eval"));
			nearbyDemand.setPrice(obj.getString("price"));
			// advance is stored as it arrives; unlike parseMyPublish and parseMyApply, a JSON null
			// or empty value is not replaced by 0 here.
			nearbyDemand.setAdvance(obj.getString("advance"));
			nearbyDemand.setSex(obj.getString("sex"));
			nearbyDemand.setArea(obj.getString("area"));
			// As in the nearby apply list, road is read from the key root.
			nearbyDemand.setRoad(obj.getString("root")); 
			list.add(nearbyDemand);
			
		}
		return list;		
	}
	
	/**
	 * 解析我的求助列表
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static List<MyHelp> parseMyHelpList(JSONArray ary) throws JSONException
	{
		List<MyHelp> list = new  ArrayList<MyHelp>();
		
		for (int i = 0; i < ary.length(); i++) {
			JSONObject obj =  ary.getJSONObject(i);
			MyHelp myHelp = new MyHelp();
			// Only id and title are copied for each help entry.
			myHelp.setId(obj.getInt("id"));
			myHelp.setTitle(obj.getString("title"));
			list.add(myHelp);
		}
		return list;
		
	} 
	
	
	/**
	 * 解析账号绑定情况
	 * @param ary
	 * @return
	 * @throws JSONException
	 */
	public static  List<AccountBind> parseAccountBind(JSONArray ary) throws JSONException{
		List<AccountBind> list = new ArrayList<AccountBind>();
		
		for (int i = 0; i < ary.length(); i++) {
			JSONObject object = ary.getJSONObject(i);
			AccountBind accountBind = new AccountBind();
			// type and status stay integer codes; nothing here turns them into labels.
			accountBind.setType(object.getInt("type"));
			accountBind.setStatus(object.getInt("status"));
			list.add(accountBind);
		}
		
		return list;
	}
	
	
	
	/**
	 * 解析我的评论
	 */
	public static List<MyEvaluate> parseMyEvaluate(JSONArray ary) throws JSONException{
		List<MyEvaluate> list = new ArrayList<MyEvaluate>();
		
		for (int i = 0; i < ary.length(); i++) {
			JSONObject object = ary.getJSONObject(i);
			MyEvaluate myEvaluate = new MyEvaluate();
			myEvaluate.setId(object.getInt("id"));
			myEvaluate.setUser_id(object.getInt("user_id"));
			myEvaluate.setEval_user_id(object.getInt("eval_user_id"));
			// grade must be readable as an integer, otherwise the whole list fails to parse.
			myEvaluate.setGrade(object.getInt("grade"));
			myEvaluate.setEval_content(object.getString("eval_content"));
			myEvaluate.setEval_time(object.getString("eval_time"));
			myEvaluate.setIcon(object.getString("icon"));
			myEvaluate.setNickname(object.getString("nickname"));
			list.add(myEvaluate);
		} 
		
		return list;
	}
	
	
	
	/**
	 * 解析我的分享
	 */
	public static List<MyShare> parseMyshare(JSONArray ary) throws JSONException{
		List<MyShare> list = new ArrayList<MyShare>();
		
		for (int i = 0; i < ary.length(); i++) {
			JSONObject object = ary.getJSONObject(i);
			MyShare myShare = new MyShare();
			// Each share entry keeps only the sharer's nickname and icon.
			myShare.setNickname(object.getString("nickname"));
			myShare.setIcon(object.getString("icon"));
			list.add(myShare); 
			 
		}
		return list;
		
	}
}
