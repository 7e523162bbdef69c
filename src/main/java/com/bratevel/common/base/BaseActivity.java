/*
 * Wraps each screen's content in a shared root layout holding a title bar (left image, middle
 * text, right text) and a progress indicator. setContentView(int) and setMyContentView(View) put
 * the content into the root's container, display the root, then look up the title views. The
 * initTitle* setters, showProgress and hideProgress use these views, so they must be called after
 * one of the two wrapping methods. A touch outside the focused input hides the soft keyboard.
 */
package com.bratevel.common.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.common.util.InputSoftUtil;
import com.bratevel.magsdk.R;

public abstract class BaseActivity extends Activity {
  protected View rootView;
  protected TextView rightTv;
  protected TextView middleTv;
  protected ImageView leftIv;

  @Override
  public void setContentView(int layoutResID) {
    // A new root is inflated on each call, replacing any earlier one along with its title views.
    rootView = LayoutInflater.from(this).inflate(R.layout.bratevel_root_view,
        null);
    LinearLayout parantLl = (LinearLayout) rootView
        .findViewById(R.id.parantLl);
    parantLl.addView(LayoutInflater.from(this).inflate(layoutResID, null));
    // Resolves to the View overload, which goes straight to Activity, so this does not recurse.
    setContentView(rootView);
    // Must follow setting rootView, since the title views are looked up inside it.
    initTitle();
  }
  

  private void initTitle() {
    leftIv = (ImageView) rootView.findViewById(R.id.leftIv);
    middleTv = (TextView) rootView.findViewById(R.id.middleTv);
    rightTv = (TextView) rootView.findViewById(R.id.rightTv);
  }

  /**
   * A zero resource keeps the layout's own image; with a null callback the left icon finishes the
   * activity.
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
   * An empty or null title leaves the layout's text; with a null callback no listener is set.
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
   * Text, background and listener are applied independently; an empty title, a zero resId or a
   * null callback each leaves that part as it was.
   */
  protected void initTitleRight(String title, int resId,
      final DoSomeThing doSth) {
    if (!TextUtils.isEmpty(title)) {
      rightTv.setText(title);
    }
    if (resId != 0) {
      rightTv.setBackgroundResource(resId);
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

  /**
   * Requires rootView, so only works after the content has been wrapped.
   */
  protected void showProgress() {
    rootView.findViewById(R.id.at_base_pb).setVisibility(View.VISIBLE);
  }

  protected void hideProgress() {
    rootView.findViewById(R.id.at_base_pb).setVisibility(View.GONE);
  }

  /**
   * Passes the view to Activity unwrapped, so a subclass calling this directly gets no title bar
   * and the title fields stay unset.
   */
  @Override
  public void setContentView(View view) {
    super.setContentView(view);
  }

  /**
   * Same wrapping as setContentView(int), for a content view that was already built.
   */
  public void setMyContentView(View view) {
    rootView = LayoutInflater.from(this).inflate(R.layout.bratevel_root_view,
        null);
    LinearLayout parantLl = (LinearLayout) rootView
        .findViewById(R.id.parantLl);
    parantLl.addView(view);
    setContentView(rootView);
    initTitle();
  }

  /**
   * Callback used by the title bar click handlers.
   */
  public interface DoSomeThing {
    public void doSometh();
  }

  // Hide the soft keyboard when touching outside the focused input
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN is checked, once per gesture; the event is always passed on so views still
    // receive the touch.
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
