/*
 * Schedules FileDownLoad tasks on a shared thread pool as a singleton. downLists keeps every known
 * task in insertion order, and downMaps holds the tasks handed to the pool, keyed by task key,
 * capped at doMaxTask. Tasks report back through the IFileDownLoad methods. Completion, error or
 * cancel frees the task's slot, and startTask() then picks the first queued task that is wanted
 * and not mid-run. State changes go to two optional listeners, one of which also receives progress
 * and errors.
 */
package com.bratevel.common.download;

import android.util.Log;

import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class FileDownManager implements FileDownLoad.IFileDownLoad {
	/**
	 * DownloadWatch stores these codes in the database, so changing a value changes the meaning of
	 * saved rows.
	 */
	public static final int DOWN_NONE = -1;//默认状态
	public static final int DOWN_PAUSE = 0;//已经停止下载
	public static final int DOWN_ING = 1;//正在下载
	public static final int DOWN_OVER = 2;//下载完成
	public static final int DOWN_WAIT = 3;//等待下载

	public interface IFileDownManager {
		/**
		 * 下载进度
		 * 
		 * @param id
		 * @param progress
		 * @param size
		 */
		public void getProgress(String id, int progress, String size);

		/**
		 * 状态改变
		 * 
		 * @param state
		 *            下载状态
		 * @param id
		 *            key
		 */
		public void changeStatus(String id, int state);

		/**
		 * 加载错误时调用
		 */
		public void loadError(String id, String error);
	}

	public interface IFileDownManagerComplate {
		/**
		 * 下载完成
		 */
		public void downSucceed(String id);

		public void changeStatus(String id, int state);

		public void updateStopStatus(String id, int status);

		public void updateStartStatus(String id, int status);

	}

	// 下载队列
	private static LinkedList<FileDownLoad> downLists;
	// 当前下载
	private static Map<String, FileDownLoad> downMaps;
	// 最大同时下载数
	private int doMaxTask = 2;
	// 线程池
	private ThreadPoolExecutor executorService;

	private static FileDownManager fManager;

	public static FileDownManager getInstance() {
		log();
		if (fManager == null) {
			fManager = new FileDownManager();
		}
		return fManager;
	}

	public static void log() {
		Log.e("msg", "downList.size" + (downLists == null ? "null" : downLists.size()));
	}

	/**
	 * 注销全部下载项
	 */
	public void onDestroy() {
		// 暂停
		stopAllTask();
		downLists.clear();
		downMaps.clear();
		executorService = null;
		fManager = null;
	}

	private IFileDownManager imanager;

	public void setIFileDownManager(IFileDownManager newmanager) {
		imanager = newmanager;
		Log.e("mg", "setIFileDownManager  imanager..." + newmanager);
	}

	private IFileDownManagerComplate icomplate;

	public void setIFileDownManagerComplate(IFileDownManagerComplate mcomplate) {
		icomplate = mcomplate;
	}

	private FileDownManager() {
		executorService = ThreadPoolExecutorUtil.getThreadPoolExecutor();
		downLists = new LinkedList<FileDownLoad>();
		downMaps = new HashMap<>();
	}


	/**
	 * The result is DOWN_ING when running, DOWN_WAIT when queued and wanted, and DOWN_PAUSE
	 * otherwise.
	 */
	public int getTaskStatus(FileDownLoad task){
		if (downMaps.containsKey(task.getKey())) {
			return DOWN_ING;
		}else{
			if(task.getNeedDown()) return DOWN_WAIT;
			else return DOWN_PAUSE;
		}
	}
	
	/**
	 * 当前线程已满或该线程以加入数组中中
	 * 
	 * @return
	 */
	private synchronized boolean checkTask(FileDownLoad task) {
		// A true result means "do not start": either the slots are full or this key is already
		// registered.
		if (downMaps.size() < doMaxTask && !downMaps.containsKey(task.getKey())) { // 下载线程是否已满
			return false;
		} else {
			Log.e("mg", "???:" + downMaps.containsKey(task.getKey()) + downMaps.size() + "   kkkk   " + task.getKey());
			return true;
		}
	}

	public synchronized void startTask(FileDownLoad task) {
		if (checkTask(task)) {
			return;
		}
		// The task is registered before execute, so later checks count it even while the pool
		// still has it queued. A task whose cancelled run is still executing is not handed to the
		// pool again: that run sees the cleared stop flag and goes on.
		downMaps.put(task.getKey(), task);
		task.setIFileDownLoad(this);
		task.setIsStop(false);
		if (task.isNotDoTaskIng()) {
			doTask(task);
		}
	}

	/**
	 * Refills a freed slot with the first wanted, idle task in list order.
	 */
	private void startTask() {
		FileDownLoad fd = getFileDownLoad();
		if (fd != null) {
			startTask(fd);
		}
	}

	/**
	 * 需要下载
	 */
	public synchronized void startAllTask() {
		// Each task that is not running is marked waiting and wanted, and then a start is
		// attempted. Once both slots fill, the remaining tasks stay wanted and start later as
		// slots free.
		if (downLists.isEmpty()) {
			return;
		}
		Iterator<FileDownLoad> list = downLists.iterator();
		while (list.hasNext()) {
			// 已经加入数组中则跳过
			FileDownLoad fd = list.next();
			if (checkTaskStart(fd.getKey())) {
				continue;
			}
			if (icomplate != null) {
				icomplate.updateStartStatus(fd.getKey(), DOWN_WAIT);
			}
			fd.setIsNeedDown(true);

			startTask(fd);
		}
	}

	private boolean checkTaskStart(String key) {
		if (downMaps.containsKey(key)) {
			return true;
		}
		return false;
	}

	/**
	 * 移除所有任务
	 */
	public void removeAllTask() {
		stopAllTask();
		downLists.clear();
	}

	/**
	 * 取消所有任务
	 */
	public synchronized void stopAllTask() {
		// Only listed tasks get the paused status, and cancelAllTask then stops whatever is in the
		// map. An empty list returns before the map is touched.
		if (downLists.isEmpty()) {
			return;
		}
		Iterator<FileDownLoad> list = downLists.iterator();
		while (list.hasNext()) {
			FileDownLoad fd = list.next();
			fd.setIsNeedDown(false);
			if (icomplate != null) {
				icomplate.updateStopStatus(fd.getKey(), DOWN_PAUSE);
			}
		}
		cancelAllTask();
	}

	public void addNormalTask(FileDownLoad task) {
		// Queues without starting; addTask queues and then tries to start at once. The list
		// accepts duplicate keys.
		downLists.add(task);
		Log.e("mg", "addNormalTask : " + downLists.size());
	}

	public void addTask(FileDownLoad task) {
		downLists.add(task);
		startTask(task);
	}

	public void deleteTask(String id) {
		// Removing from the list first keeps the refill inside cancelTask from picking this same
		// task again.
		removeListTask(id);
		cancelTask(id);
	}

	/**
	 * A running task is stopped and unhooked, so its late callbacks reach nothing, and its slot is
	 * freed and refilled at once. A task that is only queued is just marked unwanted.
	 */
	public synchronized void cancelTask(String key) {
		FileDownLoad down = downMaps.get(key);
		if (down != null) {
			down.cancelTask();
			down.setIFileDownLoad(null);
			removeMapTask(key);
			startTask();
		} else {
			FileDownLoad fd = getFileDownLoad(key);
			if (fd != null) {
				fd.setIsNeedDown(false);
			}
		}
	}

	/**
	 * 需要下载
	 * 
	 * @param id
	 */
	public void startTask(String id) {
		FileDownLoad down = getFileDownLoad(id);
		if (down != null) {
			down.setIsNeedDown(true);
			startTask(down);
		}
	}

	// 进入线程池
	private void doTask(Runnable run) {
		executorService.execute(run);
	}

	private void cancelAllTask() {
		if (downMaps.isEmpty()) {
			return;
		}
		Collection<FileDownLoad> collect = downMaps.values();
		Iterator<FileDownLoad> iterator = collect.iterator();
		while (iterator.hasNext()) {
			FileDownLoad dl = iterator.next();
			dl.cancelTask();
			dl.setIFileDownLoad(null);
		}
		// Cleared after the loop instead of during iteration, which avoids modifying the map while
		// iterating its values.
		downMaps.clear();
	}

	/**
	 * 任务是否需要下载
	 * 
	 * @param key
	 * @return
	 */
	public boolean checkIsDown(String key) {
		// Gates progress forwarding, so only registered, wanted tasks report progress.
		if (downMaps.containsKey(key)) {
			FileDownLoad fd = downMaps.get(key);
			if (fd.getNeedDown()) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void prepareTask(FileDownLoad fd,String id) {
		// Called from the worker at the start of a run. The task is already in the map then, so
		// the flag is normally DOWN_ING.
		int flag =getTaskStatus(fd);
		if (imanager != null) {
			imanager.changeStatus(id, flag);
		}
		if (icomplate != null) {
			icomplate.changeStatus(id, flag);
		}
	}

	@Override
	public void getprogress(String id, int progress, String tsize) {
		if (imanager != null && checkIsDown(id)) {
			imanager.getProgress(id, progress, tsize);
		}
	}

	@Override
	public synchronized void complateTask(FileDownLoad fd) {
		String key = fd.getKey();
		if (icomplate != null) {
			icomplate.downSucceed(key);
		}
		if (imanager != null) {
			imanager.changeStatus(key, DOWN_OVER);
		}
		removeListTask(fd);
		removeMapTask(fd.getKey());
		startTask();
	}

	@Override
	public synchronized void loaderror(FileDownLoad fd,String tsize) {
		Log.e("mg", "loaderror:  "+tsize);
		if (icomplate != null) {
			icomplate.changeStatus(fd.getKey(), DOWN_PAUSE);
		}
		if (imanager != null) {
			imanager.loadError(fd.getKey(), tsize);
		}
		cancelTask(fd.getKey());
	}

	private FileDownLoad getFileDownLoad() {
		Iterator<FileDownLoad> itore = downLists.iterator();
		while (itore.hasNext()) {
			FileDownLoad fd = itore.next();
			// A task whose cancelled run has not yet returned is skipped here.
			if (fd.getNeedDown() && fd.isNotDoTaskIng()) {
				return fd;
			}
		}
		return null;
	}

	/**
	 * 是否可以下载
	 * 
	 * @return
	 */
	public boolean getStartDown() {
		// True when a slot is free; it does not check whether any waiting task exists.
		int size = 0;
		if (downMaps != null) {
			size = downMaps.size();
		}
		if (size < doMaxTask) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param fd
	 */
	public synchronized void removeListTask(FileDownLoad fd) {
		downLists.remove(fd);
	}

	public synchronized void removeMapTask(String key) {
		downMaps.remove(key);
	}

	/**
	 * 移除任务
	 * 
	 * @param key
	 */
	public synchronized void removeListTask(String key) {
		// Only the first task with this key is removed.
		FileDownLoad tfd = getFileDownLoad(key);
		if (tfd != null) {
			removeListTask(tfd);
		}
	}

	/**
	 * 获取任务
	 * 
	 * @param key
	 * @return
	 */
	public synchronized FileDownLoad getFileDownLoad(String key) {
		Iterator<FileDownLoad> itor = downLists.iterator();
		while (itor.hasNext()) {
			FileDownLoad fd = itor.next();
			if (fd.getKey().equals(key)) {
				return fd;
			}
		}
		return null;
	}
}
