/*
 * A Dialog whose createDialog builds a separate instance with the CustomProgressDialog style and
 * the loading layout, centred in its window. setMessage then writes the hint text into that
 * layout.
 */
package com.mimefen.yumibangbang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;

/**
 * 加载框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建一个使用加载框样式和布局的新对话框
	 */
	public CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Gravity is set on the window attributes so the box sits in the middle of the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * 设置提示文字
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// findViewById gives null when the loading layout is not the content view, for example on
		// an instance made with the public constructor; then the text is skipped. Returning this
		// allows calls to be chained.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
