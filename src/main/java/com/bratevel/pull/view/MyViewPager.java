/*
 * ViewPager that decides for itself when a touch is a horizontal drag and then forces interception
 * from its children. dispatchTouchEvent records the touch-down point and updates mIsBeingDragged
 * on each move before calling super. onInterceptTouchEvent, reached from within that super call,
 * reads the flag.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyViewPager extends ViewPager {
	
	private float mLastY;
	private float mLastX;
	private int mTouchSlop;
	private boolean mIsBeingDragged = false;
		
	public MyViewPager(Context context)
	{
		this(context,null);
	}
	public MyViewPager(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initProperty(context);
	}
	
	private void initProperty(Context context)
	{
		ViewConfiguration vcf = ViewConfiguration.get(context);
		mTouchSlop = vcf.getScaledTouchSlop();
	}
	
	
	private boolean isInterceptHeadMove(MotionEvent ev)
	{
		// Distances are measured from the ACTION_DOWN point, not from the previous move. Example:
		// down at (100,200) and a move to (130,210) give xDiff 30 and yDiff 10, which is a drag
		// once 30 reaches the touch slop.
		int xDiff = (int)(Math.abs(mLastX - ev.getX()));
		int yDiff = (int)(Math.abs(mLastY - ev.getY()));
		
		//判断是横向移动
		if(xDiff > yDiff && xDiff >= mTouchSlop)
		{
			return true;
		}
		return false;
	}
	 @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pager claims horizontal drags; taps and vertical moves reach the child views.
		return super.onInterceptTouchEvent(ev) || mIsBeingDragged;
	}
	
	 @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		 final int action = ev.getAction();
		 float y = ev.getY();
		 
		 switch (action) {
		 case MotionEvent.ACTION_MOVE:
		 {
			 if(isInterceptHeadMove(ev))
			 { 
				 mIsBeingDragged = true;
			
			 }
			 else{
				 mIsBeingDragged = false;
			 }
			 
		 }
		 break;
		 case MotionEvent.ACTION_DOWN:
		 {
			 mLastX = ev.getX();
			 mLastY = ev.getY();
			 // Each new gesture starts undragged.
			 mIsBeingDragged = false;
			
		 }
		 break;
		 case MotionEvent.ACTION_CANCEL:
		 case MotionEvent.ACTION_UP:
			 {
				 mIsBeingDragged = false;
			
			 }
			 break;
			 default:
				 break;
		}
		 
		 Log.e("msg", "mIsBeingDragged;;;"+mIsBeingDragged);
		// Every event goes on to super, so the pager sees the moves of a horizontal drag.
		return super.dispatchTouchEvent(ev);
	}

}
