/*
 * Only inflates the category layout. Passing false keeps the view from being attached to the
 * container, since the fragment manager adds it itself.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.magsdk.R;

/**
 * The category tab: seven buttons, whose taps MainFragmentActivity.onClick handles.
 */
public class CategoryFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bratevel_fragment_category, container, false);
	}
}
