/*
 * Connects the download manager to the offline-magazine table at startup. It first registers a
 * completion listener whose callbacks write each status change into the database. It then
 * re-queues every unfinished row as a paused, resumable task that does not start until something
 * marks it wanted.
 */
package com.bratevel.common.download;

import android.content.Context;

import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.db.DBHanlderDao;

import java.util.List;

/**
 * 监听下载初始化等
 */
public class DownloadWatch {
	
	private static FileDownManager fManager;
	private static DBHanlderDao dbDao;
	

	public static void init(Context context) {
		fManager = FileDownManager.getInstance();
		dbDao = DBHanlderDao.getInstance(context);
		initData();
		handlerLoadTask(context);
	}

	// 处理加载数据
	private static void handlerLoadTask(Context context) {
		List<OfflineMagSubBean> osbs = dbDao.getDownLoadOffmagLists();
		for (OfflineMagSubBean osb : osbs) {
			int status = osb.getState();
			// Finished rows and rows never started are skipped. Paused, downloading and waiting
			// rows all count as interrupted, and their rows are stored as paused.
			if (status != FileDownManager.DOWN_OVER && status != FileDownManager.DOWN_NONE) {
				dbDao.updateOfflineMagSubeanById(osb.getFileId(), FileDownManager.DOWN_PAUSE);
				FileDownLoad task = new FileDownLoad(context, osb.getFileId(), osb.getUrl(), osb.getPath(), true, 30);
				// With the wanted flag false, the manager's queue scan skips this task until
				// startTask(id) or startAllTask sets the flag back.
				task.setIsNeedDown(false);
				fManager.addNormalTask(task);
			}
		}
	}

	
	//下载完成监听
	private static void initData() {
		// Every callback writes the given state into the row whose id equals the task key;
		// downSucceed always writes DOWN_OVER.
		fManager.setIFileDownManagerComplate(new FileDownManager.IFileDownManagerComplate() {

			@Override
			public void downSucceed(String id) {
				dbDao.updateOfflineMagSubeanById(id, FileDownManager.DOWN_OVER);
			}

			@Override
			public void changeStatus(String id, int status) {
				dbDao.updateOfflineMagSubeanById(id, status);
			}

			@Override
			public void updateStopStatus(String id, int status) {
				dbDao.updateOfflineMagSubeanById(id, status);
			}

			@Override
			public void updateStartStatus(String id, int status) {
				dbDao.updateOfflineMagSubeanById(id, status);
			}
		});
	}

}
