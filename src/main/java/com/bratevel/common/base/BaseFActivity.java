/*
 * FragmentActivity base that wraps each content layout in the shared root layout with a title bar
 * and hides the soft keyboard when a touch lands outside the focused input. setContentView(int)
 * inserts the content into the root's container, shows the root, then looks up the title views, so
 * the initTitle* setters only work after it. Unlike BaseActivity it has no progress methods, no
 * wrapper for a prebuilt view, and its right title has no background option.
 */
package com.bratevel.common.base;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.common.util.InputSoftUtil;
import com.bratevel.magsdk.R;

public class BaseFActivity extends FragmentActivity {
  protected View rootView;
  protected TextView rightTv;
  protected TextView middleTv;
  protected ImageView leftIv;

  @Override
  public void setContentView(int layoutResID) {
    rootView = LayoutInflater.from(this).inflate(R.layout.bratevel_root_view,
        null);
    LinearLayout parantLl = (LinearLayout) rootView
        .findViewById(R.id.parantLl);
    // The content layout is inflated without a parent and added into the root's container.
    parantLl.addView(LayoutInflater.from(this).inflate(layoutResID, null));
    // Goes to the View overload, which passes straight to FragmentActivity, so this does not loop.
    setContentView(rootView);
    // Title views can be found only once rootView exists.
    initTitle();
  }

  private void initTitle() {
    leftIv = (ImageView) rootView.findViewById(R.id.leftIv);
    middleTv = (TextView) rootView.findViewById(R.id.middleTv);
    rightTv = (TextView) rootView.findViewById(R.id.rightTv);
  }

  /**
   * Zero keeps the layout's image; a null callback makes the left icon close the activity.
   */
  protected void initTitleLeft(int resRrc, final DoSomeThing doSth) {
    if (resRrc != 0) {
      leftIv.setImageResource(resRrc);
    }
    if (doSth != null) {
      leftIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          doSth.doSometh();
        }
      });
    } else {
      leftIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }
  }

  /**
   * Empty or null title keeps the layout text; no click listener is set without a callback.
   */
  protected void initTitleMiddle(String title,
      final DoSomeThing doSth) {
    if (!TextUtils.isEmpty(title)) {
      middleTv.setText(title);
    }
    if (doSth != null) {
      middleTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          doSth.doSometh();
        }
      });
    }
  }

  /**
   * Sets only text and listener; each is skipped when empty or null.
   */
  protected void initTitleRight(String title, final DoSomeThing doSth) {
    if (!TextUtils.isEmpty(title)) {
      rightTv.setText(title);
    }
    if (doSth != null) {
      rightTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          doSth.doSometh();
        }
      });
    }
  }

  protected void hideTitle() {
    rootView.findViewById(R.id.titleLl).setVisibility(View.GONE);
  }

  public void hideRight() {
    rootView.findViewById(R.id.rightTv).setVisibility(View.GONE);
  }

  public interface DoSomeThing {
    public void doSometh();
  }

  /**
   * The view is shown as is, without the title bar, and the title fields stay unset.
   */
  @Override
  public void setContentView(View view) {
    super.setContentView(view);
  }

  // Hide the soft keyboard when touching outside the focused input
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Checked only on ACTION_DOWN; the event is always dispatched afterwards.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (InputSoftUtil.isShouldHideInput(v, ev)) {
        InputSoftUtil.hideInputMethod(this,
            v);
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
