/*
 * Downloads one URL at a time on an AsyncTask into a per-magazine temporary file, then copies it
 * to its final path. It reports the result twice: to an IDownListener with the saved path, and to
 * an IAsynTaskOnline with success or failure. startTask cancels any running download before
 * starting the next one, and cancelTask raises the shared isStop flag that the read loop polls.
 * The flag given at construction is passed back in both callbacks, and when it is 1 an already
 * saved file counts as done without a network request.
 */
package com.bratevel.online.down;

import android.os.AsyncTask;

import com.bratevel.common.log.Log;
import com.bratevel.common.util.ConstantUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskToOnline {

	private IAsynTaskOnline iTask;
	private AsyncTask<String, Void, Integer> downTask;
	/**
	 * Written by cancelTask on the caller's thread and read by the background read loop; reset to
	 * false when each new download begins.
	 */
	private boolean isStop = false;
	private int flag = -1;

	public AsyncTaskToOnline(IAsynTaskOnline iTask, int flag) {
		this.iTask = iTask;
		this.flag = flag;
		Log.e("mg", "AsyncTaskToOnline:  " + flag);
	}

	// 停止
	public void cancelTask() {

		if (downTask != null) {
			// Android does not call onPostExecute for a cancelled AsyncTask, so a cancelled
			// download never reaches completeTask.
			downTask.cancel(true);
			isStop = true;
		}
		downTask = null;

	}

	public void startTask(final IDownListener idown,final String magId,final OnlineDownManager.Data data) {
		cancelTask();

		downTask = new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				isStop = false;
				String url = params[0];

				String fromFile = ConstantUtil.getMagOnlineTempByUrl(magId, url);
				String toFile = ConstantUtil.getMagOnlineByUrl(magId, url);

				return downFile(url, fromFile, toFile,idown,data.page);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				if (iTask != null) {
					iTask.completeTask(result == 0, data,flag);
				}

			}

		};

		downTask.execute(data.url);
	}

	private int downFile(String url, String fromFile, String toFile,IDownListener idown,String page) {
		// With flag 1, an existing final file is reported as complete and counted as success; with
		// any other flag the file is fetched again.
		if (new File(toFile).exists() && flag == 1) {
			if (idown != null) {
				idown.downComplete(toFile, page, flag);
			}
			
			return 0;
		}

		BufferedInputStream bis = null;
		HttpURLConnection urlconnection = null;
		FileOutputStream fileOutputStream = null;
		try {
			// The whole body is buffered in memory and written to the temporary file in one call
			// after the read loop ends.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			urlconnection = (HttpURLConnection) new URL(url).openConnection();

			long picSize = urlconnection.getContentLength();
			long downSize = 0;
			// An unknown length (-1) passes this check. The later downSize < picSize test then never
			// fails.
			if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK && picSize != 0) {
				fileOutputStream = new FileOutputStream(fromFile);
				bis = new BufferedInputStream(urlconnection.getInputStream());
				int len = 0;

				while (!isStop && (len = bis.read(buf)) != -1) {
					baos.write(buf, 0, len);
					downSize = downSize + len;
				}
				fileOutputStream.write(baos.toByteArray());
				fileOutputStream.flush();
				bis.close();
				fileOutputStream.close();

				// Example: a 5000-byte response stopped after 3072 bytes gives downSize 3072 <
				// 5000, so the partial temporary file is removed and -1 is returned.
				if (isStop || downSize < picSize) {
					new File(fromFile).delete();
					return -1;
				}

				// Without a listener the download counts as success but stays at the temporary
				// path.
				if (idown == null) {
					return 0;
				}
				
				int save = ConstantUtil.copyFile(fromFile, toFile);

				if (save != -1) {
					new File(fromFile).delete();
					idown.downComplete(toFile, page,flag);
					return 0;
				} else {
					Log.e("mg", "error....");
					new File(toFile).delete();
					
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(fromFile).delete();
		} finally {
			try {
				if (bis != null) bis.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (urlconnection != null) {
				urlconnection.disconnect();
			}
		}
		// Reached on a non-200 response, a zero content length, a failed copy or an exception.
		return -1;
	}

	public interface IAsynTaskOnline {
		void completeTask(boolean isOk, OnlineDownManager.Data data,int flag);

	}
	
	public interface IDownListener {
		void downComplete(String path, String page, int flag);
	}
}
