/*
 * Draws a battery icon whose fill height follows a usage percentage. onDraw paints a white body
 * and terminal, hollows both with the resource background color, then fills the body from its
 * bottom edge in the current color. setColor and setUsage store the value and call invalidate, so
 * the change appears on the next draw.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixvanex.cputemp.R;

public class batteryUsageView extends View {
	/**
	 * Fill color for the charge level; the outline is always drawn white.
	 */
	int color = Color.WHITE;
	
	int usage = 1;
	
	
	public Paint p;
	
	public batteryUsageView(Context context) {
		super(context);
		init(null, 0);
	}

	public batteryUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public batteryUsageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * attrs and defStyle are not read; only the Paint is created.
	 */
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
		
		// battery outline: body and terminal
		p.setColor(Color.WHITE);
		
		// The body spans the middle two thirds of the width and starts a tenth down; the terminal
		// spans the middle third from the very top.
		canvas.drawRect(paddingLeft + contentWidth/6, paddingTop + contentHeight/10, paddingLeft + contentWidth - contentWidth/6,
				paddingTop + contentHeight, p);
		canvas.drawRect(paddingLeft + contentWidth/3, paddingTop, paddingLeft + contentWidth - contentWidth/3,
				paddingTop + contentHeight, p);
		
		// Repainting both rectangles inset by a twentieth of each dimension leaves only a white
		// border around each.
		p.setColor(getResources().getColor(R.color.background));
		canvas.drawRect(paddingLeft + contentWidth/6 + contentWidth/20, paddingTop + contentHeight/10 + contentHeight/20,
				paddingLeft + contentWidth - contentWidth/6 - contentWidth/20,
				paddingTop + contentHeight - contentHeight/20, p);
		canvas.drawRect(paddingLeft + contentWidth/3 + contentWidth/20, paddingTop + contentHeight/20,
				paddingLeft + contentWidth - contentWidth/3 - contentWidth/20,
				paddingTop + contentHeight/10 + contentHeight/20, p);
		
		p.setColor(color);
		
		
		// The fill height is usage per cent of nine tenths of the content height. Example: height
		// 200 and usage 50 give h = top + 190 - 90 = top + 100, below the inner top at top + 30.
		int h = paddingTop + contentHeight - contentHeight/20 -  usage*contentHeight*9/1000;
		Log.v("test", "aaaa  " + h + "   " + (paddingTop + contentHeight/10 + contentHeight/20));
		
		// If the fill top would reach or pass the inner top of the body, the whole body interior
		// is filled instead.
		if(h >paddingTop + contentHeight/10 + contentHeight/20)
			canvas.drawRect(paddingLeft + contentWidth/6 + contentWidth/20, h,
					paddingLeft + contentWidth - contentWidth/6 - contentWidth/20,
					paddingTop + contentHeight - contentHeight/20, p);
		else
		{
			canvas.drawRect(paddingLeft + contentWidth/6 + contentWidth/20, paddingTop + contentHeight/10 + contentHeight/20,
					paddingLeft + contentWidth - contentWidth/6 - contentWidth/20,
					paddingTop + contentHeight - contentHeight/20, p);
			
			// Above 94 the terminal interior is filled as well, from its own inner top down to the
			// body's inner bottom.
			if(usage>94)
			{
				canvas.drawRect( paddingLeft + contentWidth/3 + contentWidth/20, paddingTop + contentHeight/20,
						paddingLeft + contentWidth - contentWidth/3 - contentWidth/20,
						paddingTop + contentHeight - contentHeight/20, p);
				
			}
		}
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public void setUsage(int u) {
		usage = u;
		invalidate();
	}
	
	
	
}
