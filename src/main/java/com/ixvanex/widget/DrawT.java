package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Line chart of the ring buffer temp inside a two-pixel frame. point indexes the newest sample,
 * which is drawn at the right edge.
 */
public class DrawT extends View{
	
	public int[] temp;
	
	public int n;
	public int point;
	
	public int min;
	public int max;
	
	public int maxX;
	public int maxY;
	
	public Paint p;
	public DrawT(Context context, int X, int Y, int N) {
		super(context);
		maxX = X;
		maxY = Y;
		n = N;
		
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawLine(0, 0, 0, maxY,p);
		canvas.drawLine(1, 1, 1, maxY-1,p);
		canvas.drawLine(0, 0, maxX, 0,p);
		canvas.drawLine(1, 1, maxX-1, 1,p);
		canvas.drawLine(maxX, 0, maxX, maxY,p);
		canvas.drawLine(maxX-1, 1, maxX-1, maxY-1,p);
		canvas.drawLine(0, maxY, maxX, maxY,p);
		canvas.drawLine(1, maxY-1, maxX-1, maxY-1,p);
		
		if(temp!=null){
			// Draws n-1 segments from right to left, each joining point-1 to point. At index 0 the
			// previous sample wraps to n-1. The walk moves a copy, so point stays on the newest sample.
			int point = this.point;
			for(int i=n-1;i>0;i--)
			{
				if(point!=0)
				{
					// Segments span half-slots: with maxX 104, n 10 and i 9, x runs from 87 to 97.
					// y maps min..max to bottom..top, so max must differ from min.
					canvas.drawLine((int)((maxX-4)*(i+0.5-1.0)/n)+2, 
							(int)((maxY-4)*(1-(float)(temp[point-1]-min)/(max-min)))+2,
							(int)((maxX-4)*(i+0.5)/n)+2, 
							(int)((maxY-4)*(1-(float)(temp[point]-min)/(max-min)))+2,p);
					point--;
				}
				else
				{
					canvas.drawLine((int)((maxX-4)*(i+0.5-1.0)/n)+2, 
							(int)((maxY-4)*(1-(float)(temp[n-1]-min)/(max-min)))+2,
							(int)((maxX-4)*(i+0.5)/n)+2, 
							(int)((maxY-4)*(1-(float)(temp[point]-min)/(max-min)))+2,p);
					point = n-1;
				}
				
			}
		}
	}
}
