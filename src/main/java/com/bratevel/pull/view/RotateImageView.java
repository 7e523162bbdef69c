/*
 * An ImageView that draws its image rotated by x degrees about its center. startRotate runs a
 * background thread that adds 30 degrees every 80 ms and posts a redraw each time. stopRotate
 * clears the flag and interrupts the sleep, which throws and ends the loop, then resets the angle
 * to 0.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView implements Runnable{

	private Matrix panRotate = new Matrix() ;
	private int x = 0;
	private boolean ifRotate = false ;
	private Thread mThread = null ;
	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		panRotate.setRotate(x, getWidth()/2, getHeight() /2);
		canvas.setMatrix(panRotate);
		super.onDraw(canvas);
	}
	
	@Override
	public void run() {
		try {
			while(ifRotate == true){
				x = x + 30;
				postInvalidate();
				Thread.sleep(80);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setRotate(int x){
		this.x = x ;
		postInvalidate();
	}
	public void startRotate(){   
		ifRotate = true ;
		mThread = new Thread(this);
		mThread.start();
	}
	public void stopRotate(){
		ifRotate = false ;
		if(mThread != null){
			mThread.interrupt();
		}
		mThread = null ;
		x = 0;
		panRotate.reset();
	}
}
