/*
 * Reuses the parent evaluation-list adapter unchanged; the constructor only forwards the context
 * and the list to it.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;

import com.mimefen.yumibangbang.bean.MyEvaluate;

import java.util.List;

/**
 * 我的评价-发布的评价（我作为发布者收到的评价）：评价人、评价等级、内容、时间，行与申请的评价相同
 */
public class PublishEvaluateListAdapter extends MyEvaluateListAdapter {

	public PublishEvaluateListAdapter(Context context, List<MyEvaluate> list) {
		super(context, list);
	}
}
