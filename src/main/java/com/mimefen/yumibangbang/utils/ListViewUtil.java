/*
 * Sizes a ListView to the full height of all its rows, so the list shows every item at once
 * instead of scrolling. Both methods inflate each adapter row, measure it without constraints, sum
 * the heights, add one divider between each pair of rows and write the total into the view's
 * layout params. setListViewHeightBasedOnChildren returns nothing and uses the params the view
 * already has. measureHeight creates params when there are none, skips null rows and returns the
 * height it set, or 0 when there is no adapter.
 */
package com.mimefen.yumibangbang.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView的帮助类 
 * @function 获得ListView所有子项的高度
 */
public class ListViewUtil {
	 public static void setListViewHeightBasedOnChildren(ListView listView) {  
	        if (listView == null) {  
	            return;  
	        }  
	         // 获取ListView对应的Adapter  
	        ListAdapter listAdapter = listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }  
	  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);  
	            // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height
	            // with no width limit.
	            listItem.measure(0, 0); // 计算子项View 的宽高  
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	        }  
	  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        // Dividers sit only between rows: 3 rows of 100px with a 2px divider give 300 + 2*2 =
	        // 304. Math.max keeps an empty adapter at 0 rather than a negative divider count.
	        params.height = totalHeight  
	                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
	        // listView.getDividerHeight()获取子项间分隔符占用的高度  
	        // params.height最后得到整个ListView完整显示需要的高度  
	        listView.setLayoutParams(params);  
	    }  
		/**
		 * 使ListView 在父控件中居全显示，返回listView的高度，方便设置父控件的高度
		 * @param mListView listview 控件
		 * @return 返回所有listView子项的高度
		 */
		public static int measureHeight(ListView mListView) {
		    ListAdapter adapter = mListView.getAdapter();
		    int height =0;
		    if (adapter != null) {
		        int itemsHeight = 0;
		        int listCounts = adapter.getCount();
		        for (int i = 0; i < listCounts; i++) {
		            View listItem = adapter.getView(i, null, mListView);
		            if (listItem != null) {
		                listItem.measure(0, 0);
		                itemsHeight += listItem.getMeasuredHeight();
		            }
		        }
		        ViewGroup.LayoutParams params = mListView.getLayoutParams();
		        // A view not yet attached may have no layout params; new ones with match-parent
		        // width are made so the height can still be applied.
		        if (params == null) {
		            params = new ViewGroup.LayoutParams(
		                    ViewGroup.LayoutParams.MATCH_PARENT,
		                    ViewGroup.LayoutParams.WRAP_CONTENT);
		        }
		        int totalHeight=0;
		        totalHeight = itemsHeight
		                + (mListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

		        params.height = totalHeight;
		        mListView.setLayoutParams(params);
		       height = params.height;
		    }
			return height;
		    
		}
}
