/*
 * Shows a grid of image folders for picking photos, and the "flag" extra tells the adapter which
 * mode to use. It closes itself when a "finish" broadcast arrives; the receiver is registered in
 * onCreate and removed in onDestroy. It also adds itself to a shared static activity list.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.FolderAdapter;
import com.mimefen.yumibangbang.utils.Bimp;
import com.mimefen.yumibangbang.utils.PublicWay;

public class ImageFileActivity extends Activity {
    private FolderAdapter folderAdapter;
    private Button          bt_cancel;
    private Context         mContext;
    private int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_camera_image_file);
        PublicWay.activityList.add(this);
        mContext = this;
        // -1 when the extra is absent; it is passed to FolderAdapter unchanged.
        flag = getIntent().getIntExtra("flag",-1);
        GridView gridView = (GridView) findViewById(R.id.fileGridView);
        TextView textView = (TextView) findViewById(R.id.headerTitle);
        textView.setText(R.string.photo);

        folderAdapter = new FolderAdapter(this,flag);
        gridView.setAdapter(folderAdapter);

        
        
        registerBoradcastReceiver();
    }

    

    /**
     * Clears the shared selection in Bimp before closing, so no picked bitmaps carry over to the
     * next visit.
     */
    private class CancelListener implements View.OnClickListener
    {// 取消按钮的监听
        @Override
        public void onClick(View v)
        {
        	Bimp.tempSelectBitmap.clear();
        	finish();
           
        }

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only "finish", so this check just confirms the action.
            if (action.equals("finish")) {
                finish();
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter1 = new IntentFilter();

        myIntentFilter1.addAction("finish");

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter1);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(mBroadcastReceiver);
    }
}
