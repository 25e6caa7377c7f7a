/*
 * Shows the apply-for message list. onCreate inflates the layout and attaches an
 * ApplyForListAdapter, built from this activity alone, to the ListView; the back image closes the
 * screen through onClick.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mimefen.yumibangbang.adapter.ApplyForListAdapter;

/**
 * 申请消息列表
 */
public class ApplyForMessageActivity extends Activity {
	private ListView lView;
	private ApplyForListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyfor_message_activity);
		lView= (ListView) findViewById(R.id.applyfor_message);
		// The adapter gets only the context, so this activity feeds it no rows.
		mAdapter=new ApplyForListAdapter(this);
		lView.setAdapter(mAdapter);
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject:
			this.finish();
			break;

		default:
			break;
		}
		
	}

}
