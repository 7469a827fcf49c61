/*
 * Draws memory use as a white disc overlaid by a pie: a sector in the current color from 0 degrees
 * through angle, and a background-colored sector for the rest. setAngle turns total and free
 * amounts into angle, and like setColor it calls invalidate.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvanex.cputemp.R;

public class memUsageView extends View {
	int color = Color.WHITE;
	int angle = 0;
	
	
	public Paint p;
	
	public memUsageView(Context context) {
		super(context);
		init(null, 0);
	}

	public memUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public memUsageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;
		
		int r;
		// The radius is half the shorter side, so the disc fits inside the content area.
		if(contentHeight>contentWidth)
			r = contentWidth/2;
		else
			r = contentHeight/2;
		// Draw Circle
		p.setColor(Color.WHITE);
		canvas.drawCircle(paddingLeft + contentWidth/2,paddingTop + contentHeight/2, r, p);
		
		// used part, then the remaining part in the background color
		p.setColor(color);
		// The oval is inset by a fifteenth of each dimension and follows the content box, so on a
		// non-square view the sectors form an ellipse rather than a circle.
		RectF oval = new RectF(paddingLeft + contentWidth/15,paddingTop + contentHeight/15, 
				paddingLeft + contentWidth - contentWidth/15, paddingTop + contentHeight - contentHeight/15);
		canvas.drawArc(oval, 0, angle, true, p);
		
		p.setColor(getResources().getColor(R.color.background));
		canvas.drawArc(oval, angle, 360-angle, true, p);
		
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public void setAngle(int max, int free) {
		// The angle is the used fraction times 360. Example: max 4000 and free 1000 give (1 -
		// 0.25) * 360 = 270.
		angle = (int)((1-(float)free/(float)max) * 360);
		invalidate();
	}
}
