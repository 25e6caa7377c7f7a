/*
 * Shows a ViewPager of images with a row of dots under it. setImageResources replaces the data,
 * builds one dot per page, attaches a new adapter and goes back to page 0. Page changes repaint
 * the dots. When auto play is on and there is more than one page, a Handler runs mImageTimerTask
 * every 3 seconds to move one page on, and the task reschedules itself. A touch pauses the cycle,
 * and detaching from the window stops it. Loading each image and handling taps are left to
 * ImageCycleViewListener.
 */
package com.mimefen.yumibangbang.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimefen.yumibangbang.R;

import java.util.ArrayList;

/**
 * 轮播广告：按地址显示的一组图片，可自动播放，底部小圆点指示当前页，点击回调当前页的信息
 */
public class ImageCycleView extends LinearLayout {

	/** 自动播放的间隔（毫秒） */
	private static final int CYCLE_DELAY = 3000;

	private ViewPager mBannerPager;
	/** 圆点的容器 */
	private ViewGroup mGroup;
	private ImageView[] mImageViews;
	/**
	 * setImageResources assigns the caller's list itself; the adapter, the dots and the timer all
	 * read this field.
	 */
	private ArrayList<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private boolean mAutoPlay;
	/**
	 * Created in the constructor, so the timer task runs on that thread's looper, the UI thread
	 * for an inflated view.
	 */
	private Handler mHandler = new Handler();

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mBannerPager = (ViewPager) findViewById(R.id.pager_banner);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mBannerPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 设置要显示的图片
	 * @param infoList 每页的信息（url 为图片地址）
	 * @param listener 加载图片和点击的回调
	 * @param autoPlay 是否自动播放
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener, boolean autoPlay) {
		mInfos = infoList;
		mListener = listener;
		mAutoPlay = autoPlay;
		mGroup.removeAllViews();
		int size = mInfos.size();
		mImageViews = new ImageView[size];
		// 8 dp converted to pixels. At density 2, each dot is 16 px with 8 px margins on both
		// sides, 16 px between dots.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.leftMargin = dotSize / 2;
			params.rightMargin = dotSize / 2;
			dot.setLayoutParams(params);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		// A new adapter for each call makes the pager rebuild its pages for the new list.
		mBannerPager.setAdapter(new ImageCycleAdapter());
		mBannerPager.setCurrentItem(0);
		setDots(0);
		startImageCycle();
	}

	private void setDots(int selected) {
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(i == selected ? R.drawable.dot_selected : R.drawable.dot_unselected);
		}
	}

	/**
	 * 开始自动播放（只有一页时不播放）
	 */
	private void startImageCycle() {
		// Removing first means repeated starts, from another setImageResources or each ACTION_UP,
		// never queue more than one pending task.
		mHandler.removeCallbacks(mImageTimerTask);
		if (mAutoPlay && mInfos.size() > 1) {
			mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY);
		}
	}

	private void stopImageCycle() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	private Runnable mImageTimerTask = new Runnable() {

		@Override
		public void run() {
			if (mInfos.size() > 1) {
				// With 3 pages it goes 0, 1, 2 and back to 0; the wrap is an animated jump back to
				// the first page.
				mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % mInfos.size(), true);
			}
			// The task reschedules itself, and startImageCycle decides again whether it should
			// keep running.
			startImageCycle();
		}
	};

	/**
	 * 手指按住时暂停播放，松开后继续
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Pausing on ACTION_DOWN keeps the timer from turning the page under the finger. UP or
		// CANCEL restarts the full 3-second delay, and super still gets every event, so the pager
		// can be swiped.
		if (action == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the Handler would keep running the task after the view left the window.
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so a page key is its own view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onImageClick(mInfos.get(position), position, v);
				}
			});
			container.addView(imageView);
			// The view is added to the pager before the listener loads its image.
			mListener.displayImage(mInfos.get(position).getUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图的回调
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 加载网络图片
		 */
		public void displayImage(String imageURL, ImageView imageView);

		/**
		 * 加载本地图片
		 */
		public void displayImageId(int id, ImageView imageView);

		/**
		 * 点击图片
		 * @param info 当前页的信息
		 * @param position 当前页的位置
		 * @param imageView 被点击的图片
		 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
