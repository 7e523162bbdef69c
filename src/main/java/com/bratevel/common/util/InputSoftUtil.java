/*
 * Helpers for hiding the soft keyboard when a touch falls outside the focused text field.
 */
package com.bratevel.common.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputSoftUtil {

	/** True when the focused view is an EditText and the touch lands outside it. */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (!(v instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// The box is the field's position in the window plus its size. x and y are used as the
		// event gives them, so the event has to be in the same window coordinates.
		float x = event.getX();
		float y = event.getY();
		return x < location[0] || x > location[0] + v.getWidth()
				|| y < location[1] || y > location[1] + v.getHeight();
	}

	public static void hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
