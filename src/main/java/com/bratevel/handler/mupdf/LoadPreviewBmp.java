/*
 * Builds preview thumbnails for single pages or two-page spreads, drawing on three sources in
 * turn: an in-memory weak map, JPEG files named by page index under previewcache in the core's
 * file directory, and rendering through MuPDFCore. loadBmp starts one BitmapWorkerTask per
 * position. The task fixes the preview size, fills in missing pages and hands a PDFPVPageBean to
 * ILoadBitmap. getBitmapByIndex is the synchronous path: it reads only memory or files and never
 * renders. mPreviewSize is shared by all paths, and rendering cannot happen until it is set.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class LoadPreviewBmp {
	private static final String TAG = LoadPreviewBmp.class.getName();
	/**
	 * Pixel size of each preview. It is set once, either by the first task from page 0's aspect
	 * ratio or from the first cached bitmap found.
	 */
	private Point mPreviewSize;
	private SparseArray<BitmapWorkerTask> taskArray = new SparseArray<BitmapWorkerTask>();
	private MuPDFCore mCore;
	/**
	 * Preview height in pixels; the width is derived from it.
	 */
	private int size;
	/**
	 * Entries can disappear at any time; the files under mPath are the lasting cache. The map is
	 * read and written by the main thread and the loading tasks.
	 */
	private Map<Integer, Bitmap> mBitmapCache = Collections.synchronizedMap(new WeakHashMap<Integer, Bitmap>());
	private String mPath;
	private ILoadBitmap iload;

	public LoadPreviewBmp(MuPDFCore core, ILoadBitmap iload, int size) {
		mCore = core;
		this.iload = iload;
		this.size = size;
		//缓存的预览图文件路径
		mPath = mCore.getFileDirectory() + "/previewcache/";
		File mCacheDirectory = new File(mPath);
		if (!mCacheDirectory.exists()) {
			mCacheDirectory.mkdirs();
		}
	}
	public String getPath(){
		return mPath;
	}
	/**加载位图
	 * @param position 当前位置
	 * @param obj 自定义对象
	 * */
	public void loadBmp(int position,Object obj) {
		// A position whose task is still listed in taskArray is not loaded again.
		if (ischeckTask(position)) {
			BitmapWorkerTask task = new BitmapWorkerTask(position,obj);
			taskArray.put(position, task);
			task.execute();
		}
	}
	private boolean ischeckTask(int position) {
		if (taskArray.get(position) == null) {
			return true;
		}
		return false;
	}

	public boolean getDisplayPages() {
		if (mCore.getDisplayPages() == 2) {
			return true;
		}
		return false;
	}

	public int countSinglePages() {
		return mCore.countSinglePages();
	}

	/**
	 * Entries stay in taskArray after cancel(true), so loadBmp does not restart these positions.
	 */
	public void cancelTask() {
		if (taskArray == null)
			return;
		int num = taskArray.size();
		for (int i = 0; i < num; i++) {
			BitmapWorkerTask task = taskArray.valueAt(i);
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	/**
	 * Maps a display position to pages. Single-page mode or position 0 uses page = position. In
	 * two-page mode, position countSinglePages/2 is the last spread and holds only page
	 * position*2-1. Any other position uses pages position*2-1 and position*2. Example with 10
	 * pages in two-page mode: position 3 gives pages 5 and 6, and position 5 gives page 9 alone.
	 * Returns null if any page needed is unavailable.
	 */
	public synchronized PDFPVPageBean getBitmapByIndex(int position,
			boolean isFile) {
		PDFPVPageBean bh = new PDFPVPageBean();
		Bitmap bmp = null;
		int drawPage;
		if (mCore.getDisplayPages() == 1 || position == 0) {
			bmp = handlerBitmap(position, isFile);
			if (bmp == null) {
				return null;
			}
			bh.setLeftBh(bmp);
		} else if (mCore.getDisplayPages() == 2
				&& mCore.countSinglePages() / 2 == position) {
			bmp = handlerBitmap((position * 2 - 1), isFile);
			if (bmp == null) {
				return null;
			}
			bh.setLeftBh(bmp);
		} else {
			bh.setIslandscape(mCore.getDisplayPages() == 2);
			drawPage = position == 0 ? 0 : position * 2 - 1;
			Bitmap leftBm = handlerBitmap(drawPage, isFile);
			Bitmap rightBm = handlerBitmap(drawPage + 1, isFile);
			if (leftBm == null || rightBm == null) {
				return null;
			}
			bh.setLeftBh(leftBm);
			bh.setRightBh(rightBm);
		}
		return bh;
	}
	/**
	 * Uses the same page mapping through getCachedBitmap, which may render. Here the single-page
	 * branches store a null bitmap instead of returning null.
	 */
	private PDFPVPageBean getCacheBitmapByIndex(int position) {
		PDFPVPageBean bh = new PDFPVPageBean();
		Bitmap bmp = null;
		int drawPage;
		if (mCore.getDisplayPages() == 1 || position == 0) {
			bmp = getCachedBitmap(position);
			bh.setLeftBh(bmp);
		} else if (mCore.getDisplayPages() == 2
				&& mCore.countSinglePages() / 2 == position) {
			bmp = getCachedBitmap((position * 2 - 1));
			bh.setLeftBh(bmp);
		} else {
			bh.setIslandscape(mCore.getDisplayPages() == 2);
			drawPage = position == 0 ? 0 : position * 2 - 1;
			Bitmap leftBm = getCachedBitmap(drawPage);
			Bitmap rightBm = getCachedBitmap(drawPage + 1);
			if (leftBm == null || rightBm == null) {
				return null;
			}
			bh.setLeftBh(leftBm);
			bh.setRightBh(rightBm);
		}
		return bh;
	}

	class BitmapWorkerTask extends AsyncTask<Integer, Void, PDFPVPageBean> {
		private int position;
		private Object obj;

		public BitmapWorkerTask(int position,Object obj) {
			this.position = position;
			this.obj = obj;
		}

		@Override
		protected PDFPVPageBean doInBackground(Integer... params) {
			// Example: page 0 is 600 by 800 and size is 200, so scale is 1.333 and the preview is
			// 150 by 200.
			if(mPreviewSize == null){
				mPreviewSize = new Point();
				int padding = size;
				if(mCore!=null){
					// This local shadows the field; padding already holds the field's value.
					final PointF size = mCore.getSinglePageSize(0);
					float scale = size.y/size.x;
					mPreviewSize.x = (int)(padding/scale);
					mPreviewSize.y = padding;
					if(iload!=null){
						iload.getPreviewPoint(mPreviewSize);
					}
				}
			}
			return getCacheBitmapByIndex(position);
		}

		@Override
		protected void onPostExecute(PDFPVPageBean result) {
			if (taskArray == null || mBitmapCache == null)
				return;
			if (isCancelled()) {
				return;

			}
			// The marker is removed even when result is null, so a later loadBmp retries this
			// position.
			taskArray.remove(position);
			if (iload != null && result != null) {
				iload.notificationLoadComplete(position, result, obj);
			}
		}

	}

	/**
	 * Memory or file only, never renders.
	 */
	private Bitmap handlerBitmap(int position, boolean isFile) {
		return getBitmapBool(position,isFile,false);
	}
	/**
	 * Memory, then file, then rendering.
	 */
	private Bitmap getCachedBitmap(int position) {
		return getBitmapBool(position,true,true);
	}
	/**
	 * isFile allows reading the file, and isLoad allows rendering when both memory and file miss.
	 * An undecodable file throws into the catch that deletes it, so a later call renders it again.
	 */
	private Bitmap getBitmapBool(int position,boolean isFile,boolean isLoad){
		Bitmap bitmap = null;
		try {
			if(mBitmapCache==null){
				return bitmap;
			}
			bitmap = mBitmapCache.get(position);
			if (bitmap != null) {
				// The first bitmap seen fixes the preview size if no task has done so.
				if(mPreviewSize==null){
					mPreviewSize = new Point();
					mPreviewSize.x = bitmap.getWidth();
					mPreviewSize.y = bitmap.getHeight();
					if(iload!=null){
						iload.getPreviewPoint(mPreviewSize);
					}
				}
				return bitmap;
			}
			if (!isFile) {
				return null;
			}
			// For example, page 7 is stored as previewcache/7.
			String mCachedBitmapFilePath = mPath + position;
			File mCachedBitmapFile = new File(mCachedBitmapFilePath);
			try {
				if (mCachedBitmapFile.exists()&& mCachedBitmapFile.canRead()) {
					bitmap = BitmapFactory.decodeFile(mCachedBitmapFilePath);
					if (bitmap == null) {
						throw new IllegalStateException("undecodable " + mCachedBitmapFilePath);
					}
					mBitmapCache.put(position, bitmap);
					if (mPreviewSize == null) {
						mPreviewSize = new Point();
						mPreviewSize.x = bitmap.getWidth();
						mPreviewSize.y = bitmap.getHeight();
						if (iload != null) {
							iload.getPreviewPoint(mPreviewSize);
						}
					}
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mCachedBitmapFile.delete();
				bitmap = null;
			} catch (Error e) {
				// An Error such as OutOfMemoryError is logged, but the file is kept.
				e.printStackTrace();
			}
			// Rendering needs mPreviewSize; without it the method returns null.
			if(isLoad&&bitmap == null&&mPreviewSize!=null){
				if(mCore==null){
					return bitmap;
				}
				bitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.ARGB_8888);
				mCore.drawSinglePage(position, bitmap, mPreviewSize.x, mPreviewSize.y);
				try (FileOutputStream out = new FileOutputStream(mCachedBitmapFile)) {
					// JPEG quality 95. If writing fails, the file is deleted and the rendered
					// bitmap is still returned, though not put in the map.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
					if (mBitmapCache != null) {
						mBitmapCache.put(position, bitmap);
					}
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					mCachedBitmapFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * With recycle set, the nulled fields make late tasks drop their results and make
	 * getBitmapBool return null.
	 */
	public void clearData(boolean recycle){
		taskArray.clear();
		mBitmapCache.clear();
		if(recycle){
			taskArray = null;
			mBitmapCache = null;
		}
	}
}
