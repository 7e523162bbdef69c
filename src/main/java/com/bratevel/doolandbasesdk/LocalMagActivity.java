/*
 * Lists offline magazine issues from the local database in a grid, and lets the user sort them,
 * pause or resume downloads, open finished issues and delete selected ones. onResume reloads the
 * list in the current sort order and registers MyFileManagerImpl with the shared FileDownManager;
 * onPause unregisters it. Download callbacks are posted to myHandler and reach MagAdapter.
 * MagAdapter finds each row's progress view and button by tags made of the file id plus "pv" or
 * "dv". Edit mode is tracked twice, by isEditing in the activity and isEdit in the adapter, and
 * MagAdapter.openEdit flips both together. Deletion reads selectMap, runs on an AsyncTask, then
 * reloads the list.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.log.Log;
import com.bratevel.common.util.FileSizeUtil;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.common.util.PopupWindowUtilt;
import com.bratevel.common.util.PublicDialogUtil;
import com.bratevel.common.view.TextProgressView;
import com.bratevel.magsdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线期刊
 */
public class LocalMagActivity extends Activity {

	private GridView mGridView;

	private int normalColor;
	private int selectColor;
	private MagAdapter adapter;
	private DBHanlderDao dbDao;
	private List<OfflineMagSubBean> offLists;

	/**
	 * Keyed by adapter position, not file id, so an entry refers to whichever bean sits at that
	 * position in the current list; it is cleared on every edit toggle and after each deletion.
	 */
	private Map<Integer, OfflineMagSubBean> selectMap = new HashMap<Integer, OfflineMagSubBean>();// 选择的期刊

	private FileDownManager fManager;
	private MyFileManagerImpl fImpl;

	/**
	 * Created during construction, so posted runnables run on the thread that built the activity;
	 * download callbacks and delayed progress reads both go through it.
	 */
	public Handler myHandler = new Handler();
	private FileHandler fHandler;

	private TextView paixuTv;
	private TextView mFinishTv;
	private TextView mDeleteTv;
	/**
	 * Drives the toolbar labels in btnState and changeText; it must flip together with
	 * MagAdapter.isEdit, which openEdit ensures.
	 */
	private boolean isEditing = false; // 当前是否处于编辑状态
	/**
	 * Sort key passed to the database query: 0 for the time button, 1 for the yuedu button, 2 for
	 * the name button; starts at 0.
	 */
	private int order = 0;

	private LayoutInflater inflater;
	private PopupWindow orderPWindow;
	/**
	 * Stays true for 100 ms after the popup is dismissed, so a tap on the sort button that itself
	 * dismissed the popup only closes it instead of reopening it.
	 */
	private boolean isOrderPwShowing; // 排序布局是否正在显示

	private Activity act;

	private PublicDialogUtil deleteDialog;
	private PopupWindowUtilt loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		inflater = LayoutInflater.from(act);
		setContentView(R.layout.bratevel_activity_periodical);
		initView();
		initData();
	}

	/**
	 * Reloading here picks up changes made while another screen was in front, such as reads or
	 * downloads. The listener is attached only while the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		flushData();
		fManager.setIFileDownManager(fImpl);
	}

	/**
	 * Replaces the adapter's list with a fresh query; selectMap is not touched here, so any
	 * positions stored in it keep pointing at the same index in the new list.
	 */
	private void flushData() {
		offLists = dbDao.getOffmagzineLists(order);
		adapter.setOfflineMagSubBean(offLists);

	}

	/**
	 * Clearing the listener stops callbacks from reaching this adapter while the activity is in
	 * the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		fManager.setIFileDownManager(null);
	}

	/**
	 * Dispatches by view id: back finishes, the right button toggles edit mode, the second button
	 * deletes, and the sort label opens the sort popup.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.at_local_left) {// 返回
			finish();
		} else if (viewId == R.id.at_local_right) {// 编辑或完成
			adapter.openEdit();
		} else if (viewId == R.id.at_local_second) {//选择删除
			// Nothing is selected, so no confirmation is shown.
			if (selectMap.isEmpty())
				return;
			deleteDialog.showDialog("确定要删除？", new PublicDialogUtil.OkClick() {

				@Override
				public void okClick() {
					doDeleteTask();
				}
			});
		} else if (viewId == R.id.at_local_paixu_tv) {//排序
			showOrderPw();
		}

	}

	private Handler handler = new Handler();

	/**
	 * Acts as a toggle: a call while the popup is shown only dismisses it. Otherwise a new
	 * PopupWindow is built on each call.
	 */
	private void showOrderPw() {
		if (isOrderPwShowing) {
			orderPWindow.dismiss();
			return;
		}
		isOrderPwShowing = true;

		// Full width and wrapped height, anchored under the sort label; the transparent background
		// lets an outside touch dismiss it.
		orderPWindow = new PopupWindow(act);
		View view = inflater.inflate(R.layout.bratevel_view_loacal_paixu, null);
		view.findViewById(R.id.view_time_tv).setOnClickListener(
				new OrderViewClick());
		view.findViewById(R.id.view_yuedu_tv).setOnClickListener(
				new OrderViewClick());

		view.findViewById(R.id.view_name_tv).setOnClickListener(
				new OrderViewClick());

		orderPWindow.setContentView(view);
		orderPWindow.setOutsideTouchable(true);
		orderPWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		orderPWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bratevel_transparent));
		orderPWindow.showAsDropDown(paixuTv, 0, 0);
		orderPWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.postDelayed(new Runnable() {
					public void run() {
						isOrderPwShowing = false;
					}
				}, 100);
			}
		});
	}

	/**
	 * Maps the three sort buttons to order 0, 1 and 2, closes the popup and requeries at once; an
	 * id that matches none leaves order unchanged but still reloads.
	 */
	class OrderViewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.view_time_tv) {
				order = 0;
			} else if (viewId == R.id.view_yuedu_tv) {
				order = 1;
			} else if (viewId == R.id.view_name_tv) {
				order = 2;
			}
			orderPWindow.dismiss();
			flushData();
		}
	}

	/**
	 * Called once from initView; later label changes come from MagAdapter.changeText.
	 */
	private void btnState() {
		if (isEditing) {
			mFinishTv.setText(getString(R.string.finish));
			mDeleteTv.setVisibility(View.VISIBLE);
		} else {
			mFinishTv.setText(getString(R.string.edit));
			mDeleteTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after initView because it sets mGridView's adapter again and needs the adapter and
	 * grid to exist; the colours it loads are used by every getView and doEdit call.
	 */
	private void initData() {
		normalColor = getResources().getColor(R.color.white);
		selectColor = getResources().getColor(R.color.list_comment_line);
		dbDao = DBHanlderDao.getInstance(act);
		fHandler = new FileHandler();
		fManager = FileDownManager.getInstance();
		fImpl = new MyFileManagerImpl();
		deleteDialog = new PublicDialogUtil(act);
		loadDialog = new PopupWindowUtilt(act);
		mGridView.setAdapter(adapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.at_periodical_gv);
		adapter = new MagAdapter(this);
		mGridView.setAdapter(adapter);

		paixuTv = (TextView) findViewById(R.id.at_local_paixu_tv);
		mFinishTv = (TextView) findViewById(R.id.at_local_right);
		mDeleteTv = (TextView) findViewById(R.id.at_local_second);
		btnState();
	}

	/**
	 * Shows the loading popup, deletes in the background, then hides the popup and reloads the
	 * list on the main thread; the task is kept in deleteTask.
	 */
	private void doDeleteTask() {
		deleteTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadDialog.showLoadingPw();
			}

			@Override
			protected Void doInBackground(Void... params) {
				deleteOfflineMagzines();
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadDialog.hideLoadingPw();
				flushData();
			}
		};
		deleteTask.execute();
	}

	AsyncTask<Void, Void, Void> deleteTask;

	/**
	 * 删除离线杂志
	 */
	public void deleteOfflineMagzines() {
		// Ids are gathered first so the database rows can be removed in one call after the files
		// are gone.
		List<String> magIdLs = new ArrayList<String>();
		for (OfflineMagSubBean osb : selectMap.values()) {
			magIdLs.add(osb.getFileId());
		}

		for (OfflineMagSubBean osb : selectMap.values()) {
			// Unfinished downloads are dropped from the manager's queue and cancelled before their
			// files are deleted.
			if (osb.getState() != FileDownManager.DOWN_OVER) {

				fManager.removeListTask(osb.getFileId());
				fManager.cancelTask(osb.getFileId());
			}

			// Deletes the whole parent directory of the stored path, not only the file.
			File file = new File(osb.getPath());
			fHandler.delete(file.getParent());
		}
		// Two or more ids use the batch delete, exactly one uses the single delete, and an empty
		// selection makes no database call.
		if (magIdLs.size() > 1) {
			dbDao.deleteMultipleOfflineMagSubBean(magIdLs);
		} else if (magIdLs.size() == 1) {
			dbDao.deleteOfflineMagSubBeanById(magIdLs.get(0));
		}
		// Cleared so stale positions do not stay selected after the list is reloaded.
		selectMap.clear();
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class GridHolder {
		ImageView picIv;
		public ImageView twTagIv;
		TextView titleTv;
		TextProgressView progressView;
		ImageView checkIv;
		ImageView downIv;
		View bgView;
	}

	/**
	 * Binds OfflineMagSubBean rows and handles taps. It reads and writes the activity's selectMap,
	 * colours and text views directly, so it works only as this activity's inner class.
	 */
	public class MagAdapter extends BaseAdapter {
		private List<OfflineMagSubBean> isbLists;
		/**
		 * Toggled only by openEdit; shows the checkboxes and makes taps select instead of download
		 * or open.
		 */
		private boolean isEdit = false;
		/**
		 * Shared by all rows; each delayed progress read writes its result here before applying it
		 * to its own row.
		 */
		private int progress = 0;

		public MagAdapter(Context context) {
		}

		public void setOfflineMagSubBean(List<OfflineMagSubBean> isbLists) {
			this.isbLists = isbLists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list, before the first flushData, counts as empty.
			return isbLists == null ? 0 : isbLists.size();
		}

		@Override
		public OfflineMagSubBean getItem(int position) {
			return isbLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Progress and button views are tagged with the file id plus "pv" or "dv" so
		 * flushProgress, changeStatus and showError can find a visible row by file id alone.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			final GridHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.bratevel_grid_local_info_item_view, null);
				holder = new GridHolder();
				holder.twTagIv = (ImageView) view
						.findViewById(R.id.item_pic_twtag_iv);
				holder.picIv = (ImageView) view
						.findViewById(R.id.grid_local_info_item_pic_iv);
				holder.titleTv = (TextView) view
						.findViewById(R.id.grid_local_info_item_title_tv);
				holder.progressView = (TextProgressView) view
						.findViewById(R.id.grid_local_info_item_progress_view);

				holder.checkIv = (ImageView) view
						.findViewById(R.id.grid_local_info_item_check_iv);
				holder.downIv = (ImageView) view
						.findViewById(R.id.grid_local_info_item_down_iv);
				holder.bgView = view.findViewById(R.id.grid_local_info_item_mail);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GridHolder) view.getTag();
				// A recycled row loses its old tags before rebinding, so a lookup by the previous
				// file id cannot reach a view that now shows another issue.
				holder.progressView.setTag(null);
				holder.downIv.setTag(null);
			}
			// The checkbox and background are reset first, then set from selectMap, because a
			// recycled row may carry the state of another position.
			holder.checkIv
					.setImageResource(R.drawable.bratevel_checkbox_uncheck);
			if (isEdit) {
				holder.checkIv.setVisibility(View.VISIBLE);
				if (selectMap.containsKey(position)) {
					holder.checkIv
							.setImageResource(R.drawable.bratevel_checkbox_checked);
				}
			} else {
				holder.checkIv.setVisibility(View.GONE);
			}
			holder.bgView.setBackgroundColor(normalColor);
			if (selectMap.containsKey(position)) {
				holder.bgView.setBackgroundColor(selectColor);
			}
			final OfflineMagSubBean msb = getItem(position);
			
			// File ids starting with "tw" get the tag badge and open in a different activity in
			// gotoReader.
			if (msb.getFileId().startsWith("tw")) {
				holder.twTagIv.setVisibility(View.VISIBLE);
			} else {
				holder.twTagIv.setVisibility(View.GONE);
			}
			holder.titleTv.setText(msb.getTitle());
			holder.progressView.setTag(msb.getFileId() + "pv");
			holder.downIv.setTag(msb.getFileId() + "dv");
			holder.progressView.setProgress(0);
			// For unfinished items, progress is read 200 ms later from the bytes on disk against
			// the expected file size, then applied to the holder captured here.
			if (msb.getState() != FileDownManager.DOWN_OVER) {
				Log.e("mg", "position:" + position + "==>"
						+ progress);
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						long curr = FileSizeUtil.getFileSizes(msb.getPath());
						progress = FileSizeUtil.getProgress(curr,
								msb.getFileSize());
						Log.w("mg", "postDelayed  position:" + position + "==>"
								+ progress);
						holder.progressView.setProgress(progress);
					}
				}, 200);
			}
			// Paused rows show the download icon and running ones show the pause icon; a tap on
			// the row switches between the two in doEdit.
			if (msb.getState() == FileDownManager.DOWN_PAUSE) { // 未下载
				holder.progressView.setVisibility(View.VISIBLE);
				holder.downIv
						.setImageResource(R.drawable.bratevel_iv_download);
				holder.downIv.setVisibility(View.VISIBLE);
				
			} else if (msb.getState() == FileDownManager.DOWN_ING) { // 下载中
				holder.progressView.setVisibility(View.VISIBLE);
				holder.downIv.setImageResource(R.drawable.bratevel_iv_pause);
				holder.downIv.setVisibility(View.VISIBLE);
			} else { // 已下载
				
				// Finished rows hide the button entirely.
				holder.downIv.setVisibility(View.GONE);
				boolean flag = false;
				// Assumes three columns per grid row. A downloaded item hides its progress view
				// with INVISIBLE if any other item in the same row is not downloaded, so the row
				// keeps its height; otherwise it uses GONE. For example, position 4 gives column 1,
				// so positions 3 and 5 are checked.
				int column = position % 3;
				if (column == 0) {
					if (position + 1 < getCount()
							&& getItem(position + 1).getState() != FileDownManager.DOWN_OVER) {
						flag = true;
					} else if (position + 2 < getCount()
							&& getItem(position + 2).getState() != FileDownManager.DOWN_OVER) {
						flag = true;
					}

				} else if (column == 1) {
					// column 1 or 2 means position is at least 1 or 2, so these backward lookups
					// stay in range.
					if (getItem(position - 1).getState() != FileDownManager.DOWN_OVER) {
						flag = true;
					} else if (position + 1 < getCount()
							&& getItem(position + 1).getState() != FileDownManager.DOWN_OVER) {
						flag = true;

					}
				} else if (column == 2) {
					if (getItem(position - 1).getState() != FileDownManager.DOWN_OVER) {
						flag = true;
					} else if (getItem(position - 2).getState() != FileDownManager.DOWN_OVER) {
						flag = true;
					}
				}
				if (flag) {
					holder.progressView.setVisibility(View.INVISIBLE);
				} else {
					holder.progressView.setVisibility(View.GONE);
				}

			}
			BitmapLoadUtil.display(holder.picIv, msb.getThumbnailURL());
			// Listeners are rebound on every call so position, holder and bean match the current
			// binding.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doEdit(position, holder, msb);
				}

			});
			// A long press toggles edit mode, just like the right toolbar button.
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					openEdit();
					return true;
				}
			});
			return view;
		}

		/**
		 * In edit mode, toggles the row's selection and updates the row directly without
		 * rebinding. Otherwise it moves DOWN_ING to DOWN_PAUSE (cancelling the task) or DOWN_PAUSE
		 * to DOWN_ING (starting it), updating both the bean and the database. Any other state
		 * records the read time and opens the reader.
		 */
		protected void doEdit(int position, GridHolder holder,
				final OfflineMagSubBean osb) {
			if (isEdit) {
				if (selectMap.containsKey(position)) {
					holder.bgView.setBackgroundColor(normalColor);
					selectMap.remove(position);
					holder.checkIv
							.setImageResource(R.drawable.bratevel_checkbox_uncheck);
				} else {
					holder.bgView.setBackgroundColor(selectColor);
					selectMap.put(position, osb);
					holder.checkIv
							.setImageResource(R.drawable.bratevel_checkbox_checked);
				}
			} else {
				if (osb.getState() == FileDownManager.DOWN_ING) { // 下载中
					osb.setState(FileDownManager.DOWN_PAUSE);
					dbDao.updateOfflineMagSubeanById(osb.getFileId(), FileDownManager.DOWN_PAUSE);
					fManager.cancelTask(osb.getFileId());
					holder.downIv
							.setImageResource(R.drawable.bratevel_iv_download);
				} else if (osb.getState() == FileDownManager.DOWN_PAUSE) { // 未下载
					osb.setState(FileDownManager.DOWN_ING);
					dbDao.updateOfflineMagSubeanById(osb.getFileId(), FileDownManager.DOWN_ING);
					fManager.startTask(osb.getFileId());
					holder.downIv.setImageResource(R.drawable.bratevel_iv_pause);
				} else {
					// The read time is stored as milliseconds turned into a string, for example
					// "1700000000000".
					dbDao.updateReadTime(osb.getFileId(),
							System.currentTimeMillis() + "");
					gotoReader(osb);
				}
			}
		}

		/**
		 * Flips the adapter flag, updates the toolbar through changeText, then rebinds every
		 * visible row so checkboxes appear or disappear.
		 */
		protected void openEdit() {
			isEdit = !isEdit;
			changeText();
			notifyDataSetChanged();
		}

		/**
		 * Does nothing unless the issue is DOWN_OVER; "tw" ids open the tw activity with just the
		 * id, and the rest open the PDF reader with id, title, path and thumbnail.
		 */
		public void gotoReader(OfflineMagSubBean osb) {
			if (osb.getState() == FileDownManager.DOWN_OVER) {
				if (osb.getFileId().startsWith("tw")) {
					OpenTargetActivityUtils
							.openTwOfflineActivity(act, osb.getFileId());
				} else {
					OpenTargetActivityUtils.openReaderPdfActivity(act, 
							osb.getFileId(), osb.getTitle(), osb.getPath(),
							osb.getThumbnailURL());
				}
			}
		}

		/**
		 * A key whose row is off screen finds no view, and the update is dropped; the next bind
		 * reads progress from disk again.
		 */
		public void flushProgress(int progress, String key) {
			TextProgressView progressView = (TextProgressView) mGridView
					.findViewWithTag(key + "pv");
			if (progressView != null) {

				progressView.setProgress(progress);
			}
		}

		/**
		 * Any status other than DOWN_ING or DOWN_PAUSE is treated as finished; the progress view
		 * becomes INVISIBLE, keeping its space.
		 */
		public void changeStatus(String key, int status) {
			TextProgressView progressView = (TextProgressView) mGridView
					.findViewWithTag(key + "pv");
			ImageView downIv = (ImageView) mGridView.findViewWithTag(key + "dv");
			// If the row is not on screen, only the in-memory bean state changes; the row shows it
			// when it is bound again.
			updateListOfflineState(key, status);
			if (progressView == null || downIv == null) {

			} else {
				if (status == FileDownManager.DOWN_ING) { // 下载中
					downIv.setImageResource(R.drawable.bratevel_iv_pause);
				} else if (status == FileDownManager.DOWN_PAUSE) { // 未下载
					downIv.setImageResource(R.drawable.bratevel_iv_download);
				} else { // 已下载
					progressView.setVisibility(View.INVISIBLE);
					downIv.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Sets the bean to DOWN_PAUSE and shows the download icon, so a tap will start the
		 * download again.
		 */
		public void showError(String key) {
			ImageView downIv = (ImageView) mGridView.findViewWithTag(key + "dv");
			// The bean is reset to state 0 whether or not its row is visible.
			updateListOfflineState(key, FileDownManager.DOWN_PAUSE);
			if (downIv != null) {
				downIv.setImageResource(R.drawable.bratevel_iv_download);
			}

		}

		/**
		 * Updates only the first bean whose file id matches; an unknown key changes nothing.
		 */
		public void updateListOfflineState(String key, int state) {
			for (OfflineMagSubBean osb : isbLists) {
				if (osb.getFileId().equals(key)) {
					osb.setState(state);
					break;
				}
			}
		}

		/**
		 * Clears the selection on every toggle, then sets labels and the sort button from the old
		 * isEditing value before flipping it; entering edit mode shows Finish and Delete and hides
		 * sorting.
		 */
		public void changeText() {
			selectMap.clear();
			if (isEditing) {
				mFinishTv.setText(getString(R.string.edit));
				mDeleteTv.setVisibility(View.GONE);
				paixuTv.setVisibility(View.VISIBLE);
			} else {
				mFinishTv.setText(getString(R.string.finish));
				mDeleteTv.setVisibility(View.VISIBLE);
				paixuTv.setVisibility(View.GONE);
			}
			isEditing = !isEditing;
		}
	}

	/**
	 * Receives download-manager callbacks while registered in onResume, and passes each one to the
	 * adapter through myHandler.
	 */
	private class MyFileManagerImpl implements FileDownManager.IFileDownManager {

		@Override
		public void getProgress(final String key, final int progress,
				String tsize) {

			// The adapter touches views, so the update is posted to myHandler instead of run on
			// the calling thread.
			myHandler.post(new Runnable() {
				public void run() {
					adapter.flushProgress(progress, key);
				}
			});
			Log.i("mg", "progress:" + progress);
		}

		@Override
		public void changeStatus(final String key, final int status) {
			myHandler.post(new Runnable() {
				public void run() {
					adapter.changeStatus(key, status);
				}
			});

		}

		@Override
		public void loadError(final String key, String tsize) {
			myHandler.post(new Runnable() {
				public void run() {
					adapter.showError(key);
				}
			});
		}
	}

}
