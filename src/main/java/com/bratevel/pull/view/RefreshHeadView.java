/*
 * Header shown above the pulled content: it scales its ring and sets the ring's fill as the pull
 * grows, shows a label for each state, and spins the ring while loading. It looks its children up
 * by id after inflation, so the layout must contain them.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.magsdk.R;

public class RefreshHeadView extends LinearLayout implements PullToRefreshView.OnViewOffset {
	private TextView text;
	private RingView rview;
	private View rlView;

	public RefreshHeadView(Context context) {
		super(context);
	}

	public RefreshHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		text = (TextView) findViewById(R.id.pull_header_text);
		rview = (RingView) findViewById(R.id.pull_header_ring);
		rlView = findViewById(R.id.pull_header_rl);
	}

	@Override
	public void onOffset(int offset, int mt, int tt) {
		// Skipped at full height and while loading. mt 30 of tt 60 gives 0.5, so the ring is set
		// to 0.5 and scaled to half size; beyond tt the ratio is capped at 1.
		if (mt == tt){
			return;
		}
		if (currState == STATE_LOAD) {
			return;
		}
		Log.e("msg","currState:  "+currState);
		float percent = (mt * 1f / tt);
		percent = Math.min(percent, 1f);
		rview.setPercent(1 - percent);

		rview.setScaleX(percent);
		rview.setScaleY(percent);
	}

	/**
	 * -1 matches no state, so the first changeState always applies; doAnim(false) resets it to -1
	 * for the same reason.
	 */
	private int currState = -1;

	@Override
	public void changeState(int state) {
		if (currState == state) {
			return;
		}
		Log.w("mg", "text...." + state);
		if (state == STATE_LOAD) {
			this.text.setText("正在加载中");
		} else if (state == STATE_REFRESH) {
			this.text.setText("松开后刷新");
		} else {
			rview.stopAnim();
			this.text.setText("下拉刷新");
		}
		currState = state;
	}

	@Override
	public void doAnim(boolean isUp) {

		if (isUp) {
			rview.setPercent(1);
			rview.startRotate();
		} else {
			currState = -1;
			rview.stopRotate();
		}
	}

	@Override
	public int getState() {
		return currState;
	}
}
