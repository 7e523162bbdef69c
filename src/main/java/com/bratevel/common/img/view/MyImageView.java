/*
 * Scales a bitmap to fit inside the view while keeping its aspect ratio, and centers it along the
 * axis that has spare room. setBitmap stores the bitmap and clears isSet. The next onDraw then
 * builds the matrix once from the view's current size, so the fit is only recomputed after a new
 * bitmap is set.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView的扩展类，按比例缩放并居中显示Bitmap
 */
public class MyImageView extends ImageView {
	public boolean isSet = false;
	public Bitmap bmp;
	public Matrix matrix;

	public MyImageView(Context context) {
		super(context);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置自适应
		if (!isSet) {
			setMatrix();
		}
		// 绘制图片
		super.onDraw(canvas);
	}

	/**
	 * 设置Bitmap
	 */
	public void setBitmap(Bitmap bmp) {
		isSet = false;
		this.bmp = bmp;
		setImageBitmap(bmp);
	}

	/**
	 * 计算 放大缩小图片并 移动图片
	 */
	private void setMatrix() {
		// 重新计算前清除上一张图片的变换
		matrix.reset();
		if (bmp != null) {
			float scaleW = (1.0f * getWidth()) / bmp.getWidth();
			float scaleH = (1.0f * getHeight()) / bmp.getHeight();
			// The smaller ratio wins so the whole bitmap fits. For example, a 200x100 view with a
			// 100x100 bitmap gives scaleW 2 and scaleH 1, so it scales by 1 and shifts x by
			// (200-100)/2 = 50.
			if (scaleW > scaleH) {
				float moveW = (getWidth() - scaleH * bmp.getWidth()) / 2.0f;
				matrix.postScale(scaleH, scaleH);
				matrix.postTranslate(moveW, 0f);
			} else {
				float moveH = (getHeight() - scaleW * bmp.getHeight()) / 2.0f;
				matrix.postScale(scaleW, scaleW);
				matrix.postTranslate(0f, moveH);
			}
		}
		// Runs even when bmp is null, so the reset identity matrix is applied.
		setImageMatrix(matrix);
		isSet = true;
	}
}
