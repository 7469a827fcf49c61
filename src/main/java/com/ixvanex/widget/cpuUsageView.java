/*
 * Draws a CPU load meter as a white frame holding up to five stacked horizontal bars. setUsage
 * maps a percentage to a level by integer division by 20. onDraw then draws bars from the bottom
 * upward, with each case falling through to the ones below it. Level 0 draws one bar, and levels 4
 * and 5 both draw all five. Any other level draws only the frame: a level of -1 or lower, which
 * comes from inputs of -20 or less, or one above 5, from inputs of 120 or more.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class cpuUsageView extends View {
	/**
	 * Bar color; the frame is always white.
	 */
	int color = Color.WHITE;
	
	/**
	 * Level from 0 to 5 after setUsage, not a percentage.
	 */
	int usage = 1;
	
	
	public Paint p;
	
	public cpuUsageView(Context context) {
		super(context);
		init(null, 0);
	}

	public cpuUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public cpuUsageView(Context context, AttributeSet attrs, int defStyle) {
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
		
		// frame
		p.setColor(Color.WHITE);
		// Four white strips, each a fifteenth of the width or height, form the frame's top,
		// bottom, left and right sides.
		canvas.drawRect(paddingLeft, paddingTop, paddingLeft + contentWidth,
				paddingTop + contentHeight/15, p);
		canvas.drawRect(paddingLeft, paddingTop+contentHeight*14/15, paddingLeft + contentWidth,
				paddingTop + contentHeight, p);
		canvas.drawRect(paddingLeft, paddingTop, paddingLeft + contentWidth/15, 
				paddingTop + contentHeight, p);
		canvas.drawRect(paddingLeft+contentWidth*14/15, paddingTop, paddingLeft + contentWidth,
				paddingTop + contentHeight, p);
		
		p.setColor(color);
		// bars fill from the bottom; higher levels fall through to draw the lower ones
		switch(usage){
			case 4:
			case 5:
				canvas.drawRect(paddingLeft + contentWidth/10, paddingTop + contentHeight - contentHeight*5/6 - contentHeight/15, 
						paddingLeft + contentWidth*9/10, paddingTop + contentHeight*14/15 - contentHeight*4/6 - contentHeight/30,
						p);
			case 3:
				canvas.drawRect(paddingLeft + contentWidth/10, paddingTop + contentHeight - contentHeight*4/6 - contentHeight/15, 
						paddingLeft + contentWidth*9/10, paddingTop + contentHeight*14/15 - contentHeight*3/6 - contentHeight/30,
						p);
			case 2:
				canvas.drawRect(paddingLeft + contentWidth/10, paddingTop + contentHeight - contentHeight*3/6 - contentHeight/15, 
						paddingLeft + contentWidth*9/10, paddingTop + contentHeight*14/15 - contentHeight*2/6 - contentHeight/30,
						p);
			case 1:
				canvas.drawRect(paddingLeft + contentWidth/10, paddingTop + contentHeight - contentHeight*2/6 - contentHeight/15, 
						paddingLeft + contentWidth*9/10, paddingTop + contentHeight*14/15 - contentHeight/6 - contentHeight/30,
						p);
			case 0:
				canvas.drawRect(paddingLeft + contentWidth/10, paddingTop + contentHeight - contentHeight/6 - contentHeight/15, 
						paddingLeft + contentWidth*9/10, paddingTop + contentHeight*14/15 - contentHeight/30,
						p);
				break;
			default:
				break;
		}	
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public void setUsage(int u) {
		// Example: 0..19 gives 0, 80..99 gives 4 and 100 gives 5; Java division truncates toward
		// zero, so -19 also gives 0.
		usage = u/20;
		invalidate();
	}
	
	
	
}
