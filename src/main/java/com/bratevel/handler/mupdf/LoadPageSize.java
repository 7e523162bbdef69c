/*
 * Looks up the original width and height of pages through MuPDFCore in a SafeAsyncTask, keeps them
 * in a per-page cache and reports each result to the ILoadPageSize listener. taskArray marks pages
 * with a lookup in flight, so repeated requests for one page start only one task. getPointFByIndex
 * reads the cache only. clearData empties both arrays, and with recycle set also nulls them, after
 * which late results are dropped.
 */
package com.bratevel.handler.mupdf;

import android.graphics.PointF;
import android.util.SparseArray;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.view.mupdf.SafeAsyncTask;

public class LoadPageSize {
	private static final String TAG = LoadPageSize.class.getName();
	private final MuPDFCore core;
	/**存储所加载每页的原始宽度及高度*/
	private SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	/**
	 * Keys are pages with a pending task; the stored value is only a presence marker.
	 */
	private SparseArray<Integer> taskArray = new SparseArray<Integer>();
	private ILoadPageSize iload;
	public LoadPageSize(MuPDFCore core,ILoadPageSize iload){
		this.core = core;
		this.iload = iload;
	}
	private boolean ischeckTask(int position){
		if(taskArray.get(position)==null){
			return true;
		}
		return false;
	}
	public void loadNormalPageSize(int position) {
		if(ischeckTask(position)){
			if(taskArray==null){
				return;
			}
			// Marked before execute, so a second call for this page before the task finishes
			// starts nothing.
			taskArray.put(position, position);
			PageSizeTask pageTask = new PageSizeTask(position);
			pageTask.execute();
		}
	}
	class PageSizeTask extends SafeAsyncTask<Void, Void, PointF> {
		private int position;
		public PageSizeTask(int position) {
			this.position = position;
		}
		@Override
		protected PointF doInBackground(Void... params) {
			// Returns the cached size if present, otherwise asks the core; the result is null when
			// neither has it.
			return getCachePointF(position);
		}
		
		@Override
		protected void onPostExecute(PointF result) {
			if(taskArray==null||mPageSizes==null||isCancelled()){
				return;
			}
			mPageSizes.put(position, result);
			if(iload!=null){
				iload.notificationLoadComplete(position, result);
			}
			// Cleared only after the size is stored, so a later request for this page is answered
			// from mPageSizes.
			taskArray.remove(position);
		}

	}
	public PointF getPointFByIndex(int position){
		return mPageSizes.get(position);
	}
	private PointF getCachePointF(int position) {
		PointF pf = mPageSizes.get(position);

		if(pf!=null){
			return pf;
		}
		if (core != null) {
			pf = core.getPageSize(position);
		}
		return pf;
	}
	public void clearData(boolean recycle){
		taskArray.clear();
		mPageSizes.clear();
		if(recycle){
			taskArray = null;
			mPageSizes = null;
		}
	}
}
