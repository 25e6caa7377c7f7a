/*
 * Shared response handler for async-http requests that shows one fixed network-error toast on
 * every failure and logs the throwable. Each of the three onFailure overloads does the same thing
 * whether the error body arrived as raw text, a JSON array or a JSON object. Success callbacks
 * come from JsonHttpResponseHandler, so callers override those. The context passed in is kept only
 * to show the toast.
 */
package com.mimefen.yumibangbang.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理网络访问中的相关错误信息
 */
public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

	public static final String ERROR_MESSAGE = "网络异常，请检查你的网络！";
	private Context context;

	public MyJsonHttpResponseHandler(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// The status code and error body are not used, so an HTTP error reply and a lost
		// connection look the same to the user.
		ToastUtil.toast(context, ERROR_MESSAGE);
		Log.e("Error", "Error", throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		ToastUtil.toast(context, ERROR_MESSAGE);
		Log.e("Error", ERROR_MESSAGE, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.toast(context, ERROR_MESSAGE);
		Log.e("Error", ERROR_MESSAGE, throwable);
	}

}
