/*
 * Lists messages through MyMessageListAdapter, which is built with this activity as its context in
 * onCreate.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mimefen.yumibangbang.adapter.MyMessageListAdapter;

public class PublishMessageActivity extends Activity {

	private ListView lView;
	private MyMessageListAdapter mAdapter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_message_activity);
		lView = (ListView) findViewById(R.id.demand_message);
		mAdapter = new MyMessageListAdapter(this);
		lView.setAdapter(mAdapter);
	}

	// 监听点击事件

	public void onClick(View view) {
		// Only the image_overPriject view closes the screen; other ids do nothing.
		switch (view.getId()) {

		case R.id.image_overPriject:
			finish();
			break;

		}
	}
}
