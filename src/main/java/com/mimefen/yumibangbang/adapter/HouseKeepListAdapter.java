/*
 * Second-level category list: reuses DemandListAdapter's icon and title binding and passes only a
 * different row layout, which must hold the same iv_icon and tv_title views.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.DemandFirstList;

import java.util.List;

/**
 * 二级分类列表（选中一级分类后的服务小项）：分类图标和名称，行与一级分类相同，只是布局不同
 */
public class HouseKeepListAdapter extends DemandListAdapter {

	public HouseKeepListAdapter(Context context, List<DemandFirstList> list) {
		super(context, list, R.layout.activity_ietm_housekeeping);
	}
}
