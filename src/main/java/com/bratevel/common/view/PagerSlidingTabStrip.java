/*
 * Subclasses the library's tab strip with only its two constructors, so layouts can name this
 * package's class.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's tab strip.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
