/*
 * Measures an image view so that its height keeps the drawable's proportions at the width offered
 * by the parent; the height spec is ignored.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by its picture's proportions.
 */
public class DynamicHeightImageView extends ImageView {
	public DynamicHeightImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable, or no positive intrinsic width, there is no ratio to divide by, so the
		// standard ImageView measure applies.
		if (d == null || d.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 300 and a 200 by 100 picture give 300 * 100 / 200 = 150.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
