/*
 * Draws a short text label centred on its bounds as white bold text over a black stroked copy, so
 * the text stays readable on any background. Sizes come from TransportMap.getDip, so the text size
 * of 16 and the stroke width of 4 scale with the screen.
 */
package com.fenvalix.transport.gui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenvalix.transport.TransportMap;

public class TextDrawable extends Drawable {
	
	private final String text;
	private final int RADIUS = 5;
	private Context context;
	private int alpha;
	
	public TextDrawable(String text, Context context) {
		this.text = text;
		this.context = context;
		
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = this.getBounds();
		
		// The centre is used as the text origin. With CENTER alignment the text is centred
		// horizontally, but y is the baseline, so the glyphs sit above the vertical centre.
		Point center = new Point(bounds.centerX(), bounds.centerY());
		
        RectF oval2 = new RectF(center.x - RADIUS, center.y - RADIUS, 
        		center.x + RADIUS, center.y + RADIUS);
        
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
		
		paint.setFakeBoldText(true);
		
        paint.setTextAlign(Paint.Align.CENTER);
        
        paint.setTextSize(TransportMap.getDip(16, context));
        
        // black outline drawn beneath the white text
        Paint backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(Color.BLACK);
        backPaint.setFakeBoldText(true);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(TransportMap.getDip(4, context));
        backPaint.setTextAlign(Paint.Align.CENTER);
        backPaint.setTextSize(TransportMap.getDip(16, context));
        backPaint.setAntiAlias(true);
        
        // Order matters: the stroked copy is drawn first and the fill on top, so only the outer
        // part of the stroke shows as an outline around the letters.
        canvas.drawText(text, center.x, center.y, backPaint);
		
        canvas.drawText(text, center.x, center.y, paint);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
