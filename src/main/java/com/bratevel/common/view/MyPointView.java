/*
 * Draws a row of page-indicator dots: grey circles for the others and a wider green pill for the
 * selected index. setTotalCircle sets the count and resets the selection to 0, and setSelectId
 * moves the selection and posts a redraw.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页指示点，选中项画成长条
 */
public class MyPointView extends View {
	
	private float radius =5;  
	private Paint selectPaint;
	private Paint defaultPaint;
	private int selectId;
	private int total;

	public MyPointView(Context context) {
		super(context);
		initPaint();
	}
	public MyPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public void initPaint() {
		selectPaint = new Paint();
		/* 去锯齿 */
		selectPaint.setColor(Color.rgb(110, 191, 17));// 设置画笔颜色
		selectPaint.setAntiAlias(true);
	

		defaultPaint = new Paint();
		/* 去锯齿 */
		defaultPaint.setColor(Color.rgb(170, 170, 170));// 设置画笔颜色
		defaultPaint.setAntiAlias(true);
	}

	// 画圆圈
	public void drawCircle(Canvas canvas, Paint paint, float x, float y, float r) {
		canvas.drawCircle(x, y, r, paint);
	}

	/**
	 * The pill spans x-2r to x+3r: two circles of radius r centred at x-r and x+2r, joined by a
	 * rectangle.
	 */
	public void drawRect(Canvas canvas, Paint paint, float x, float y, float r) {
		canvas.drawCircle(x-r, y, r, paint);
		canvas.drawRect(x-r, y-r, x+r*2, y+r, paint);
		canvas.drawCircle(x+r*2, y, r, paint);
	}  

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(total > 0){
			drawAllCircle(canvas);
		}
		
	}
	public void drawAllCircle(Canvas canvas){
		float pdx = 15;
		// Integer arithmetic: a width of 200 with 3 dots gives padL 40 and a first centre of 55; a
		// pill there sets moreX to 5, so the next centres are 85 and 110 (steps of 25 px, plus 5
		// after the pill).
		float padL = (getWidth() - 40 * total) / 2;
		padL = padL<0?0:padL;
		float cx = pdx + padL; 
		float moreX = 0 ;
		for(int i=0; i < total; i++){
			if(i == selectId){
				drawRect(canvas, selectPaint, cx, getHeight() / 2, radius);
				moreX = radius;
			}else{
				drawCircle(canvas, defaultPaint, cx, getHeight() / 2, radius);
			}
	    cx = (pdx + radius*2) * (i + 1) + pdx+padL+moreX;

	}
}
	
	public void setSelectId(int selectId) {
		this.selectId = selectId;
		postInvalidate();
	}
	public void setTotalCircle(int total) {
		this.total = total;
		setSelectId(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
