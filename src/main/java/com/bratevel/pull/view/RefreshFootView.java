/*
 * A footer that implements OnViewOffset only to follow the content: its translation is a fixed
 * base minus four fifths of the content top. State and animation calls do nothing, and its state
 * is always 0.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RefreshFootView extends LinearLayout implements PullToRefreshView.OnViewOffset {
	private View view = this;

	public RefreshFootView(Context context) {
		super(context);
	}

	public RefreshFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ProgressBar pbar;
	private TextView text;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}
	
	private int offY = 0;
	public void setViewTranslationY(int height) {
		offY = height;
		view.setTranslationY(this.offY);
	} 
	
	
	@Override
	public void onOffset(int offset, int mt, int tt) {
		
		// Integer division comes first: base 200 and mt 52 give 52/5 = 10, times 4 = 40, so the
		// translation is 160.
		view.setTranslationY((this.offY - ((mt/5)*4)));
		
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public void changeState(int state) {

	}

	@Override
	public void doAnim(boolean isUp) {
	}

}
