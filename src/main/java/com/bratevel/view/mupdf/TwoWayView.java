/*
 * Subclasses the library's TwoWayView with its two constructors, so layouts can use this package
 * name.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's preview strip.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {
	public TwoWayView(Context context) {
		super(context);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
