/*
 * An ImageView that, once enabled by setIsDraw, strokes a 10-px border and a rounded outline with
 * 30-px corner radii over its full bounds after the image is drawn. onSizeChanged keeps those
 * bounds in step with the view size.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratevel.magsdk.R;

public class MyRoundImageView extends ImageView {
	private RectF rect = new RectF();   //图片显示的大小，下面的rx,ry是概念表示为椭圆的x凄y轴的大小
	private float rx =30,ry =30;        //设置圆角的大小
	private Paint paint = new Paint();
	private int borderColor;
	private boolean isDraw=false;  //是否画圆角
	
	public MyRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initdata();
	}
	
	public MyRoundImageView(Context context) {
		super(context);
		initdata();
	}
	
	/**
	 * 初始化画笔
	 */
	private void initdata() {
		borderColor = getResources().getColor(R.color.white);
		paint.setDither(true);
		paint.setColor(borderColor);
		// The stroke is centred on the rectangle's edges, so only half of its width falls inside
		// the view.
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Does not invalidate; the new value takes effect the next time the view is drawn.
	 */
	public void setIsDraw(boolean isDraw){
		this.isDraw=isDraw;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect.set(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDraw) {
			canvas.drawRect(rect, paint);
			canvas.drawRoundRect(rect, rx, ry, paint); // 这里是绘制四边形，将圆角化，边框和画布的大小不相吻合，
			                                           //故看不到边框
		}
	}
}
