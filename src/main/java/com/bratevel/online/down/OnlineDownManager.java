/*
 * Keeps two download queues for a magazine, one for thumbnails and one for text files, and runs
 * each through its own AsyncTaskToOnline so that one item of each kind downloads at a time.
 * addTask rebuilds both queues from the page list and skips items whose final file already exists.
 * doTask starts the head of each queue, and completeTask removes the finished item and starts the
 * next, forming one chain per queue.
 */
package com.bratevel.online.down;

import com.bratevel.common.bean.OnlieMagzineSubBean;
import com.bratevel.common.util.ConstantUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class OnlineDownManager implements AsyncTaskToOnline.IAsynTaskOnline {

	private AsyncTaskToOnline onlinePicTask;
	private AsyncTaskToOnline onlineFileTask;
	private AsyncTaskToOnline.IDownListener idown;

	private LinkedList<Data> picLists;
	private LinkedList<Data> fileLists;
	private String magId;

	public OnlineDownManager(AsyncTaskToOnline.IDownListener idown) {
		this.idown = idown;
		// Flag 0 marks the thumbnail task and flag 1 the file task; completeTask switches on the
		// same values, and only flag 1 skips files that are already saved.
		onlinePicTask = new AsyncTaskToOnline(this,0);
		onlineFileTask = new AsyncTaskToOnline(this,1);
	}

	/**
	 * 设置数据。
	 * 
	 * @param magId
	 */
	public void setData(List<OnlieMagzineSubBean> llist, String magId) {

		this.magId = magId;
		addTask(llist);
	}

	/**
	 * 添加到线程。
	 */
	public void addTask(List<OnlieMagzineSubBean> oml) {

		File file = null;
		Data params = null;
		String path = null;

		// Both queues are replaced, not appended to, so items still queued from an earlier call
		// are dropped.
		picLists = new LinkedList<Data>();
		fileLists = new LinkedList<Data>();

		for (OnlieMagzineSubBean osb : oml) {

			// 加如略缩图
			params = new Data();
			path = ConstantUtil.getMagOnlineByUrl(magId, osb.small_pic_url);
			file = new File(path);

			if (!file.exists()) {
				params.url = osb.small_pic_url;
				params.page = osb.page;
				picLists.add(params);
			}

			// 加入文件txt。
			params = new Data();
			path = ConstantUtil.getMagOnlineByUrl(magId, osb.file_url);
			file = new File(path);

			if (!file.exists()) {
				params.url = osb.file_url;
				params.page = osb.page;
				fileLists.add(params);
			}

		}

	}

	public void doTask() {
		doTaskPic();
		doTaskFile();
	}

	public void doTaskFile() {

		if (fileLists == null || fileLists.isEmpty()) {
			return;
		}
		// The head stays in the list while it downloads; completeTask removes it by identity,
		// since Data does not override equals.
		Data data = fileLists.getFirst();

		if (data == null) {
			return;
		}

		onlineFileTask.startTask(idown,magId,data);
	}

	public void doTaskPic() {

		if (picLists == null || picLists.isEmpty()) {
			return;
		}
		Data data = picLists.getFirst();

		if (data == null) {
			return;
		}

		onlinePicTask.startTask(idown,magId, data);
	}

	public class Data {

		String url;
		String page;

	}

	@Override
	public void completeTask(boolean isOk, Data data, int flag) {

		switch (flag) {
		case 0:
			// A failed item leaves the queue too, so the next one starts; it is queued again when
			// the reader next sets its data.
			picLists.remove(data);
			doTaskPic();
			break;

		case 1:
			fileLists.remove(data);
			doTaskFile();
			break;
		}

	}

	public void cancelAllTask() {

		if (picLists != null) {
			picLists.clear();
		}

		if (fileLists != null) {
			fileLists.clear();
		}
		
		onlinePicTask.cancelTask();
		onlineFileTask.cancelTask();
	}

}
