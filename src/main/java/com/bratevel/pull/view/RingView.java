/*
 * Draws two concentric arcs that shrink toward each other as progress rises and rotate as x rises,
 * both measured out of max 100. setPercent sets both values directly during a pull. startRotate
 * runs a background thread that bounces progress between 0 and 100 and wraps x, posting a redraw
 * at each step, until stopAnim clears the flag and interrupts it.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bratevel.magsdk.R;

public class RingView extends View implements Runnable {

	private Paint outerPaint;
	private Paint innerPaint;

	private RectF ovalOuter = new RectF();
	private RectF ovalInner = new RectF();

	private int progress = 0;
	private int x = 0;

	private static final int OFFSET_PROGRESS = 5;

	private int max = 100;
	private int offset = 4;

	private Matrix panRotate = new Matrix();

	public RingView(Context context) {
		super(context);
		initProperty();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProperty();
	}

	private void initProperty() {
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setAntiAlias(true);
		outerPaint.setStrokeWidth(1.5f);
		outerPaint.setStyle(Paint.Style.STROKE);

		innerPaint = new Paint(outerPaint);

		outerPaint.setColor(getResources().getColor(R.color.pull_common_red_color));
		innerPaint.setColor(getResources().getColor(R.color.pull_common_red_color));

		setDrawingCacheEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The outer arc is inset 4 px and the inner 10 px, so the arcs sit 6 px apart.
		ovalOuter.set(offset, offset, w - offset, h - offset);
		ovalInner.set(offset + 6, offset + 6, w - offset - 6, h - offset - 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		panRotate.setRotate(getProgressRotate(), getWidth() / 2, getHeight() / 2);
		canvas.setMatrix(panRotate);

		// At progress 0 the inner arc starts at -135 and sweeps 180 degrees, and the outer starts
		// at 45 and sweeps 181, together a full ring. Rising progress trims both ends, so at 50
		// (angle 90) the sweeps are 0 and 1.
		float innerStart = -135 + getProgressAngle();
		float innerSweep = 180 - getProgressAngle() * 2;
		canvas.drawArc(ovalInner, innerStart, innerSweep, false, innerPaint);

		float outerStart = 45f + getProgressAngle();
		float outerSweep = 181f - getProgressAngle() * 2;
		canvas.drawArc(ovalOuter, outerStart, outerSweep, false, outerPaint);

	}

	private float getProgressAngle() {
		return (getProgress() * 1f / max) * 180f;
	}

	private int getProgressRotate() {
		// x of 25 out of 100 gives 90 degrees.
		float ratio = x * 1f / max;
		return (int) (ratio * 360);
	}

	public int getProgress() {
		return progress;
	}

	private boolean ifRotate = false;
	private Thread mThread = null;
	private boolean isAscending = false;

	@Override
	public void run() {
		try {

			// Each 55 ms step moves progress by 5 in the current direction, clamps it to 0..100
			// and flips direction at either end. It also advances x by 5, wrapping at 100, so one
			// turn takes 20 steps. An interrupt during the sleep throws and ends the loop.
			while (ifRotate) {

				if (isAscending == true) {
					progress = progress + OFFSET_PROGRESS;
				} else {
					progress = progress - OFFSET_PROGRESS;
				}
				x = x + OFFSET_PROGRESS;

				progress = Math.min(max, Math.max(0, progress));
				if (x >= max) {
					x = 0;
				}
				postInvalidate();
				if (progress >= max) {
					isAscending = false;
				} else if (progress <= 0) {
					isAscending = true;
				}
				Thread.sleep(55);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPercent(float percent) {
		// 0.37 gives progress 37 after truncation, and the same value for rotation.
		progress = (int) (percent * max);
		x = progress;
		postInvalidate();
	}

	public void startRotate() {
		// Any earlier thread is stopped first, so only one thread drives the values.
		stopAnim();
		ifRotate = true;
		x = 0;
		progress = 0;
		isAscending= false;
		mThread = new Thread(this);
		mThread.start();
	}

	public void stopRotate() {
		// Does nothing unless rotating; otherwise it stops the thread, sets progress to max and
		// clears the rotation.
		if (ifRotate == false) {
			return;
		}
		stopAnim();
		x = 0;
		progress = 100;
		panRotate.reset();
	}

	public void stopAnim() {
		ifRotate = false;
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = null;
	}

	public void setOuterPaintColor(int outerColor) {
		this.outerPaint.setColor(outerColor);
	}

	public void setInnerPaintColor(int innerColor) {
		this.innerPaint.setColor(innerColor);
	}

}
