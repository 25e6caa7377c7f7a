// Stand-in for com.tarena.utils.ImageCircleView (a small replacement, not the original library): an
// ImageView that draws its image cut to the largest circle that fits the view.
package com.tarena.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCircleView extends ImageView {

	private final Path clip = new Path();

	public ImageCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		clip.reset();
		clip.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2,
				Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
