/*
 * Shows a dialog with a grid of share targets and sends the chosen one on to a share path.
 * showShareChooseDialog builds a new Dialog each call and gives a ShareGridAdapter the url, image
 * path, title and text. Tapping a cell cancels the dialog, calls the subclass's choose() hook,
 * then runs openShare with that cell's numeric tag. openShare sends tags 102 and 103 to
 * WeiXinShareUtil and tags 100 and 101 to ShareEditActivity; it does nothing for any other tag.
 * The dialog field is shared, so cancel() and the cell clicks need a prior show.
 */
package com.bratevel.share_library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.magsdk.R;

/**
 * 
 * description:分享弹出dialog<p>
 *
 */
public abstract class ShareChooseDialog {

	private Context mContext;

	/**
	 * Stays null until showShareChooseDialog runs; cancel() and the grid clicks dereference it.
	 */
	private Dialog dialog;

	public ShareChooseDialog(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 展示分享的dialog
	 */
	public void showShareChooseDialog(final String weburl,final String imageLocalPath,
			final String title, final String content) {

		// A new Dialog replaces the reference on each call, so cancel() only reaches the most
		// recently shown one.
		dialog = new Dialog(mContext, R.style.commondialog);

		LayoutInflater inflater = dialog.getLayoutInflater();

		View convertView = inflater.inflate(R.layout.share_dialog_choose, null);

		ImageView closeIv = (ImageView) convertView
				.findViewById(R.id.dialog_share_choose_close_iv);

		// 给关闭按钮添加点击事件
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		ShareMyGridView mGridView = (ShareMyGridView) convertView
				.findViewById(R.id.dialog_share_choose_gridview);

		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// A transparent selector means a tapped cell shows no highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The adapter keeps the four share values, so each cell's click can hand them to
		// openShare.
		mGridView.setAdapter(new ShareGridAdapter(weburl,imageLocalPath,title,content));

		dialog.setContentView(convertView);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 
	 * description:gridView的适配器<p>
	 *
	 */
	class ShareGridAdapter extends BaseAdapter {

		private String weburl;
		
		private String imagePath;
		
		private String title;
		
		private String content;
		
		public ShareGridAdapter(String weburl,String imageLocalPath,String title,String content) {
			
			this.weburl = weburl;
			this.imagePath = imageLocalPath;
			this.title = title;
			this.content = content;
		}
		
		/**
		 * titleArray, picResId, eventTag and tags are read by the same position, e.g. position 1
		 * gives "朋友圈", ic_share_friend, "WXSceneTimeline" and tag 103. getCount returns
		 * titleArray's length of 3, so only the first three eventTag entries are ever read.
		 */
		private String[] titleArray = { "微信", "朋友圈", "新浪微博" };

		private int[] picResId = { R.drawable.ic_share_weixin,
				R.drawable.ic_share_friend,R.drawable.ic_share_sina };

		private String[] eventTag = { "WXSceneSession", "WXSceneTimeline",
				"Weico", "qq", "TecentWeico" };

		private int[] tags = { 102, 103, 100 };

		
		@Override
		public int getCount() {
			return titleArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;

			// A recycled row already has its ViewHolder in its tag, which avoids new inflation and
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.share_item_choose, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.item_share_choose_tv);
				viewHolder.picIv = (ImageView) convertView
						.findViewById(R.id.item_share_choose_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.titleTv.setText(titleArray[position]);
			viewHolder.picIv.setImageResource(picResId[position]);

			// The listener is set on every bind, because a recycled row may now stand for a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog closes before the callback and the share start, so the share
					// screen or WeChat opens with the dialog gone.
					dialog.cancel();
					choose(position, eventTag[position]);
					openShare(mContext, weburl, imagePath, title, content, tags[position]);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {

		TextView titleTv;

		ImageView picIv;
	}

	/**
	 * 打开新tag，分享到新浪，微信，朋友圈
	 * 
	 * @param context
	 * @param weburl 分享地址
	 * @param tag 102微信，103朋友圈，100新浪微博，101腾讯微博
	 */
	public static void openShare(Context context ,String weburl,String imageLocalPath,String title,String content,int tag){
		// 102 is a WeChat friend and 103 is the timeline, both sent through WeiXinShareUtil; 100
		// and 101 open the editing screen.
		if(102 == tag
				||103 == tag){
			new WeiXinShareUtil(context).shareToWeixin(title, imageLocalPath, weburl, content, tag);
		}else if(100 == tag
				||101 == tag){
		
			// ShareEditActivity reads these extra keys. The context must be an Activity, or the
			// later cast throws ClassCastException.
			Intent intent = new Intent(context,ShareEditActivity.class );
			intent.putExtra("weburl", weburl);
			intent.putExtra("imageurl", imageLocalPath);
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			intent.putExtra("tag", tag);
			
			((Activity)context).startActivity(intent);
		}
	}
	
	/**
	 * 选中某一项，调用子类的回调
	 * 
	 * @param position
	 */
	public abstract void choose(int position, String eventTag);

	// 取消
	public void cancel() {
		// Throws NullPointerException if called before showShareChooseDialog has set the dialog.
		dialog.cancel();
	}

}
