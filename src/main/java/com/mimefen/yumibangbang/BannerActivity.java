/*
 * Shows a web page in a WebView with JavaScript enabled. The address comes from the "address"
 * intent extra; when StringUtils.isEmpty reports it empty, a fixed home page is used.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimefen.yumibangbang.utils.StringUtils;

public class BannerActivity extends Activity {
	private WebView webView;
	private String url;
	private String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_banner);
			address = getIntent().getStringExtra("address");
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViews(){
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		if(StringUtils.isEmpty(address)){
			url = "http://www.banner-home.example/";
		}else{
			url = address;
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new webViewClient());
	}
	
	/**
	 * Closes the screen for the image_overPriject view; other ids are ignored.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads every followed link in this same WebView instead of handing it to another app.
	 */
	private class webViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
	}
}
