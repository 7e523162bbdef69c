/*
 * Shows a confirm dialog with a message and ok and cancel buttons, and calls the given OkClick
 * when ok is pressed.
 */
package com.bratevel.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratevel.magsdk.R;

public class PublicDialogUtil implements View.OnClickListener{

	public interface OkClick{
		public void okClick();
	}
	
	private Activity act;
	private OkClick okClick;
	private Dialog dialog;

	public PublicDialogUtil(Activity act)
	{
		this.act = act;
	}

	/**
	 * Builds a new Dialog on every call and replaces the stored okClick, so onClick acts on the
	 * most recent dialog.
	 */
	public void showDialog(String content,OkClick okClick)
	{		 
		this.okClick=okClick;
		dialog = new Dialog(act, R.style.commondialog);
		View view = LayoutInflater.from(act).inflate(R.layout.bratevel_view_public_dialog, null);
		TextView contentTv = (TextView) view.findViewById(R.id.commondialog_tipmsg);

		view.findViewById(R.id.commondialog_ok).setOnClickListener(this);
		view.findViewById(R.id.commondialog_cancel).setOnClickListener(this);

		contentTv.setText(content);

		dialog.show();
		dialog.setContentView(view);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ok dismisses the dialog and then calls back only when a listener was given; cancel
		// closes it without calling okClick.
		if (id == R.id.commondialog_ok) {
			if(okClick!=null){
				dialog.dismiss();
				okClick.okClick();
			}
		} else if (id == R.id.commondialog_cancel) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
