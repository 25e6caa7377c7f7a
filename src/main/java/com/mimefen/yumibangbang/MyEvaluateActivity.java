/*
 * Hosts two evaluation fragments in R.id.content: a publish fragment on radio0 and an apply-for
 * fragment on radio1. The intent extra "flag" picks the opening tab, with 1 meaning the apply tab
 * and anything else the publish tab. Switching tabs replaces the fragment with a new instance each
 * time. The buttons' selected state is kept in step by hand alongside their checked state.
 */
package com.mimefen.yumibangbang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mimefen.yumibangbang.fragment.ApplyForEvaluateFragment;
import com.mimefen.yumibangbang.fragment.PublishEvaluateFragment;

/**当前界面放了两个fragment，是申请评论和发布评论
 */
public class MyEvaluateActivity extends FragmentActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private ImageView back;

	private FragmentManager fragmentManager;	//fragment管理器
	private FragmentTransaction transaction;	//事务管理器
	/**
	 * From the intent extra "flag"; -1 when absent, which opens the publish tab.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		flag = getIntent().getIntExtra("flag", -1);
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// 默认选中第一个按钮
		RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio0);
		// setSelected sets the view's selected state, which is separate from the checked state
		// that RadioGroup manages.
		radioButton.setSelected(true);

		if (flag == 1) { // flag为1时显示申请评论
			radioButton.setSelected(false);
			radioGroup.findViewById(R.id.radio1).setSelected(true);
			// Called before the change listener is attached below, so it does not trigger a second
			// transaction; the fragment is committed directly below.
			radioGroup.check(R.id.radio1);
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new ApplyForEvaluateFragment();
			// replace removes whatever fragment is in R.id.content, so only one of the two is
			// shown at a time.
			transaction.replace(R.id.content, fragment);
			transaction.commit();
		} else {
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new PublishEvaluateFragment();
			transaction.replace(R.id.content, fragment);
			transaction.commit();
		}
		
		// 切换fragment
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0: // 显示发布评论页面
					RadioButton radio0 = (RadioButton) radioGroup
							.findViewById(R.id.radio0);
					// Checking a radio button does not change its selected state, so both buttons
					// are updated here to match.
					radio0.setSelected(true);
					RadioButton radio1 = (RadioButton) radioGroup
							.findViewById(R.id.radio1);
					radio1.setSelected(false);

					transaction = fragmentManager.beginTransaction();
					Fragment pFragment = new PublishEvaluateFragment();
					transaction.replace(R.id.content, pFragment);
					transaction.commit();

					break;
				case R.id.radio1: // 显示申请评论页面
					RadioButton radio1_ = (RadioButton) radioGroup
							.findViewById(R.id.radio1);
					radio1_.setSelected(true);
					RadioButton radio0_ = (RadioButton) radioGroup
							.findViewById(R.id.radio0);
					radio0_.setSelected(false);

					transaction = fragmentManager.beginTransaction();
					Fragment aFragment = new ApplyForEvaluateFragment();
					transaction.replace(R.id.content, aFragment);
					transaction.commit();

					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;

		default:
			break;
		}
	}
}
