/*
 * A wheel picker drawn on a plain View: the height splits into 5 equal slots, the selected item in
 * the middle and 2 on each side. Dragging adds to mMoveLen, which shifts the drawing. Passing half
 * an item's height moves the selection by one and pulls the offset back by one item. On release
 * the offset resets and the listener receives the selected text. setData and setSelected also
 * reset the offset.
 */
package com.mimefen.yumibangbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：竖直排列的一列文字，上下滑动选择，中间一项为选中项，松手时回调选中的文字
 */
public class PickerView extends View {

	/** 中间一项上下各显示几项 */
	private static final int SIDE_COUNT = 2;

	private List<String> mDataList = new ArrayList<String>();
	/** 选中项的下标 */
	private int mCurrentSelected;
	private Paint mPaint;
	/** 手指按下或上次移动的位置 */
	private float mLastDownY;
	/** 滑动的距离，正数表示往下拖 */
	private float mMoveLen = 0;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Align.CENTER);
		// The size and alpha of this paint change for each item in onDraw, so only align, color
		// and anti-aliasing stay fixed.
		mPaint.setColor(0xff333333);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 设置数据（复制一份，不改动传入的列表），默认选中第一项
	 */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 选中与 item 相同的一项；没有这一项时不变
	 */
	public void setSelected(String item) {
		int index = mDataList.indexOf(item);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	private float getItemHeight() {
		// For example, a height of 250 px gives 50 px per item.
		return getHeight() / (float) (SIDE_COUNT * 2 + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		// Draws nothing without data, or before layout has given the view a height.
		if (mDataList.isEmpty() || itemHeight <= 0) {
			return;
		}
		float maxTextSize = itemHeight * 0.6f;
		float centerY = getHeight() / 2f + mMoveLen;
		// One more item than visible is drawn on each side, i from -3 to 3, so an item sliding in
		// at the edge shows during a drag.
		for (int i = -SIDE_COUNT - 1; i <= SIDE_COUNT + 1; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * itemHeight;
			// 离中间越远字越小越淡
			float scale = 1 - Math.min(1f, Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
			// At the centre, scale 1 gives text 0.6 of an item's height and alpha 255; at the
			// edge, scale 0 gives half that size and alpha 80.
			mPaint.setTextSize(maxTextSize * (0.5f + 0.5f * scale));
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// fm.top is negative and fm.bottom positive; subtracting their average centres the
			// glyphs on y.
			float baseline = y - (fm.bottom + fm.top) / 2;
			canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float itemHeight = getItemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta since the last event is added, so mLastDownY tracks the finger, not the
			// first touch.
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半项就换一项，两端不再越过
			while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
				// With 50 px items, a 30 px drag down passes 25, so the previous item is selected
				// and mMoveLen becomes -20.
				mCurrentSelected--;
				mMoveLen -= itemHeight;
			}
			while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight;
			}
			// The offset is clamped to half an item either way, so at the first or last item the
			// list cannot be dragged further than that.
			mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				// The listener is called on every release or cancel, even when the selection did
				// not change.
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		// Returning true claims the gesture, so MOVE and UP events keep coming after DOWN.
		return true;
	}

	/**
	 * 选中项变化的回调
	 */
	public interface onSelectListener {
		void onSelect(String text);
	}
}
