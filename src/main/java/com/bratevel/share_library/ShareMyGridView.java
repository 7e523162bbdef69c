/*
 * Measures with a huge AT_MOST height, so the grid reports the full height of all its rows instead
 * of scrolling.
 */
package com.bratevel.share_library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so the share dialog shows every choice.
 */
public class ShareMyGridView extends GridView {
	public ShareMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the 30 bits that a MeasureSpec has for it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
