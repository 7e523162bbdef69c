/*
 * Builds page thumbnails of a MuPDF document for a TwoWayView, with one item per page that the
 * core counts. getView reuses rows through ViewHolder and sizes each preview from the Point given
 * to getPreviewPoint. A row is twice as wide when LoadPreviewBmp reports two-page display. It then
 * shows a cached bitmap or asks the loader to load one. notificationLoadComplete draws a finished
 * bitmap into whichever view shows that position. Nothing is resized or drawn while no preview
 * size has been set.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.log.Log;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFPVPageBean;
import com.bratevel.magsdk.R;

public class PDFPreviewPagerAdapter extends BaseAdapter {

	private static final String TAG = PDFPreviewPagerAdapter.class
			.getSimpleName();

	public static class ViewHolder {
		public int position = 0;
		public PDFPreviewView preview = null;
		TextView previewPageNumber = null;
		LinearLayout previewPageLinearLayout = null;

		ViewHolder(View view) {
			preview = (PDFPreviewView) view.findViewById(R.id.preview_pager_bm_pv);
			previewPageNumber = (TextView) view
					.findViewById(R.id.preview_pager_num_tv);
			previewPageLinearLayout = (LinearLayout) view
					.findViewById(R.id.preview_pager_main_ll);
		}
	}

	private Context mContext;
	private MuPDFCore mCore;
	private TwoWayView mTwov;
	private LoadPreviewBmp lbmp;
	private Point mPreviewSize;
	private LayoutInflater inflater;
	private int currentlyViewing;
	public PDFPreviewPagerAdapter(Context context, MuPDFCore core,
			LoadPreviewBmp lbmps, TwoWayView lv) {
		mContext = context;
		mCore = core;
		this.lbmp = lbmps;
		mTwov = lv;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCore == null ? 0 : mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bratevel_preview_pager_item_layout,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (lbmp.getDisplayPages()) {// 如果判断为跨页的情况下
			// These are single-width items in two-page display; for example, with 10 single pages,
			// positions 0 and 5 are single width and positions 1 to 4 are double width.
			if (position == 0 || position == lbmp.countSinglePages() / 2) {// 如果position为第0页或者最后一页的话按单页处理
				if(mPreviewSize!=null)
					holder.preview.setLayoutParams(new LinearLayout.LayoutParams(
								mPreviewSize.x, mPreviewSize.y));
			} else {// 如果不是第0页或者最后一页的话按双页处理
				if(mPreviewSize!=null)
					holder.preview.setLayoutParams(new LinearLayout.LayoutParams(
								mPreviewSize.x * 2, mPreviewSize.y));
			}
		} else {
			if(mPreviewSize!=null)
				holder.preview.setLayoutParams(new LinearLayout.LayoutParams(
							mPreviewSize.x, mPreviewSize.y));
		}

		// The position tag lets notificationLoadComplete find this view later and check that a
		// recycled holder still shows the same page.
		holder.preview.setTag(position);
		holder.previewPageLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		// Clearing the bitmap stops a reused row from showing the previous page's thumbnail while
		// the new one loads.
		holder.preview.setPreviewPDFPVBmp(null, null);
		PDFPVPageBean pb = lbmp.getBitmapByIndex(position, false);
		if (pb == null) {
			lbmp.loadBmp(position, holder);
		} else {
			if(mPreviewSize!=null){
				// Without a preview size the row stays blank even when the bitmap is already
				// cached.
				notificationLoadComplete(position, pb, holder);	
			}
		}
		holder.previewPageNumber.setText(String.valueOf(position + 1));
		// Only the row that matches the position set by setCurrentlyViewing gets the selected
		// background; all other rows are reset to transparent.
		if (getCurrentlyViewing() == position) {
			holder.previewPageLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.thumbnail_selected_background));
		} else {
			holder.previewPageLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void notificationLoadComplete(int position,PDFPVPageBean pb,Object holderObject){
		if(mPreviewSize!=null){	
			ViewHolder holder=(ViewHolder)holderObject;
			RectF pageRt = getPageRectF(mPreviewSize);
			// A landscape bean spans two pages, so the rect doubles in width; for example, a
			// 100x140 preview becomes 0,0,200,140.
			if (pb.isIslandscape()) {
				pageRt = getPageRectF(pageRt);
			}
			// The view now tagged with this position is preferred, because the holder may
			// meanwhile have been recycled for another position; it is used only while it still
			// shows this position.
			PDFPreviewView pdfv=(PDFPreviewView)mTwov.findViewWithTag(position);
			if(pdfv!=null){
				pdfv.setPreviewPDFPVBmp(pb, pageRt);
			}else if(holder!=null&&Integer.valueOf(position).equals(holder.preview.getTag())){
				holder.preview.setPreviewPDFPVBmp(pb, pageRt);
			}
		}
	}

	/**
	 * The Point object itself is kept, so later changes to it also change the sizes used in
	 * getView and notificationLoadComplete.
	 */
	public void getPreviewPoint(Point point) {
		mPreviewSize = point;

		Log.e("ViewHolder", "point:  " + mPreviewSize);

	}

	/**
	 * 获取双页缩略图RectF
	 */
	public RectF getPageRectF(RectF size) {
		RectF rt = new RectF();
		// right and bottom are used as width and height, which holds for the origin-based rects
		// built by the Point overload.
		rt.set(0, 0, size.right * 2, size.bottom);
		return rt;
	}

	
	/**
	 * 获取单页缩略图RectF
	 */
	public RectF getPageRectF(Point size) {
		Log.e("ViewHolder", "getPageRectF: " + size);
		RectF rt = new RectF();
		rt.set(0, 0, size.x, size.y);
		return rt;
	}

	public int getCurrentlyViewing() {
		return currentlyViewing;
	}

	public void setCurrentlyViewing(int currentlyViewing) {
		this.currentlyViewing = currentlyViewing;
		// Rebinding the visible rows moves the highlight to the new position.
		notifyDataSetChanged();
	}

	public void loadPreview(int page){
		// Passes no holder, so no particular row is targeted for this load.
		lbmp.loadBmp(page, null);
	}

}
