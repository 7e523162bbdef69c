/*
 * Draws a horizontal progress bar with an outline, a fill proportional to the percentage and a
 * percentage label. setProgress works out the fill and label position from the size recorded in
 * onSizeChanged. After each resize, onSizeChanged re-applies the last value, which is stored as
 * text such as "42%", and onDraw only paints the result.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bratevel.magsdk.R;

public class TextProgressView extends View {
	private int vieww;//控件的宽
	private int viewh;//控件的高
	private RectF bgRt;//整个控制的背景框
	private RectF pageRt;//当前滑动条进行到的位置
	private String progress;//进行数
	private float x;//字体坐标
	private float y;
	private Rect rt;//文字"10%"的边界，用于定位文字
	private Paint mPaint;//滑动条的画笔
	private Paint textPaint;//字体的画笔
	private Paint bgPaint;//整个控制背景的画笔
	private int redcolor;//红色，滑动条用该颜色填充
	private int whitecolor;

	public TextProgressView(Context context) {
		super(context);
		initattribute();
	}

	public TextProgressView(Context context, AttributeSet attr) {
		super(context, attr);
		initattribute();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initattribute() {
		redcolor = getResources().getColor(R.color.red_press_color);
		whitecolor= getResources().getColor(R.color.jx_mulu_child_des_color);
		bgRt = new RectF();
		pageRt = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(redcolor);
		bgPaint = new Paint(mPaint);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(1);
		textPaint = new Paint(mPaint);
		textPaint.setColor(redcolor);
		//字体的大小属性
		textPaint.setTextSize(21);
		// Labels are positioned using the bounds of "10%", measured once here, not the bounds of
		// the actual text.
		rt = getRect(textPaint, "10%");
	}

	public void reflush() {
		// Draws 0 only when no progress has been set yet.
		if (TextUtils.isEmpty(progress)) {
			setProgress(0);
		}
	}

	/**
	 * @param progress 进度百分比
	 */
	public void setProgress(int progress) {
		// onSizeChanged empties bgRt and sets the progress again, so the frame is rebuilt here.
		// Calls made before sizing see a width of 0.
		if (bgRt.isEmpty()) {
			bgRt.set(0, 0, vieww, viewh);
		}
		this.progress = progress + "%";
		// A width of 400 at 25 gives a fill of 100 px; zero progress still shows a 1% sliver of 4
		// px.
		float wl = progress / 100.0f * vieww;
		if (wl == 0) {
			wl = 0.01f * vieww;
		}
		pageRt.set(0, 0, wl, viewh);
		
		// Integer division; this baseline centres the text vertically.
		y = (viewh + rt.height()) / 2;
		x = wl+rt.width();
		textPaint.setColor(redcolor);
		//文字靠近右边缘时改色，并移到滑动条内部
		if (vieww -x<rt.width()*3/2) {
		    textPaint.setColor(whitecolor);
			x = wl-rt.width()*2;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawView(canvas);
	}

	private void drawView(Canvas canvas) {
		if (bgRt != null) {
			canvas.drawRect(bgRt, bgPaint);
		}
		if (pageRt != null) {
			canvas.drawRect(pageRt, mPaint);
		}
		if (!TextUtils.isEmpty(progress)) {
			canvas.drawText(progress, x, y, textPaint);
		}
	}

	private Rect getRect(Paint paint, String name) {
		int nameLen = name.length();
		Rect rect = new Rect();
		paint.getTextBounds(name, 0, nameLen, rect);
		return rect;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		vieww = w;
		viewh = h;
		bgRt.setEmpty();
		if (!TextUtils.isEmpty(progress)) {
			// Strips the trailing "%" to recover the integer before rebuilding.
			setProgress(Integer.parseInt(progress.substring(0, progress.length() - 1)));
		}
		invalidate();
	}
}
