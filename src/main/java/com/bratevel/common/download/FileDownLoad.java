/*
 * Downloads one file over HTTP on a pool thread and then unzips or decrypts it. run picks one of
 * two modes from the resume flag. The normal mode buffers the whole body in memory, while the
 * resume mode appends to the existing file through a Range request. Each step is reported to an
 * IFileDownLoad listener: prepare at start, progress whenever the whole percent changes, error,
 * and completion. Another thread ends the read loop through the volatile stop flag. doTaskIng
 * marks a run in progress, so the manager does not hand a task that is still running to the pool
 * again.
 */
package com.bratevel.common.download;

import android.content.Context;
import android.util.Log;

import com.android.bratevel.AndroidCode;
import com.bratevel.common.des.DES;
import com.bratevel.common.handler.ZipFileHandler;
import com.bratevel.common.util.CommonBaseUtil;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.common.util.FileSizeUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FileDownLoad implements Runnable {

	public interface IFileDownLoad {
		/**
		 * 准备下载
		 */
		public void prepareTask(FileDownLoad fd,String id);

		/**
		 * 进度
		 * 
		 * @param id
		 * @param progress
		 * @param size
		 */
		public void getprogress(String id, int progress, String size);

		/**
		 * 下载完成
		 */
		public void complateTask(FileDownLoad fd);

		/**
		 * 下载失败
		 */
		public void loaderror(FileDownLoad fd,String error);
	}

	private IFileDownLoad idown;

	/**
	 * Written by the manager's thread and read by the worker's loop. Every download method sets it
	 * to true when it exits.
	 */
	private volatile boolean isStop = false;
	/**
	 * The manager only picks queued tasks whose flag is true. Errors and cancels clear it.
	 */
	private boolean isNeedDown = true;
	/**
	 * Task id; a "tw" prefix selects unzipping instead of decryption after the download.
	 */
	private String key;
	private String fileName;
	private String url;
	private boolean isResume;
	private int timeOut;
	
	private Context mContext;
	
	//是否有任务开始
	private volatile int doTaskIng=0;

	/**
	 * @param id
	 * @param url
	 *            加密的下载地址
	 * @param name
	 *            文件路径
	 * @param isRe
	 *            是否为断点
	 * @param timout
	 *            超时时间（秒）
	 */
	public FileDownLoad(Context context,String id, String url, String name,
			boolean isRe, int timout) {
		mContext=context;
		key = id;
		fileName = name;
		isResume = isRe;
		timeOut = timout;
		setIsStop(false);
		setIsNeedDown(true);
		doTaskIng=0;
		// Only this constructor decrypts the url; the three-argument one uses it as given.
		this.url=DES.decryptDES(url);
		Log.e("mg", "fileName:   "+fileName+"   url:"+this.url);
	}

	/**
	 * Plain, non-resume download with the fixed key "001" and a 40-second timeout.
	 */
	public FileDownLoad(Context context,String url, String name) {
		mContext=context;
		key = "001";
		fileName =name;
		isResume = false;
		timeOut =40;
		setIsStop(false);
		setIsNeedDown(true);
		doTaskIng=0;
		this.url=url;
	}

	/**
	 * Stops the read loop at its next check and marks the task unwanted, so queue scans skip it.
	 */
	public void cancelTask() {
		setIsStop(true);
		setIsNeedDown(false);
	}

	public void setIFileDownLoad(IFileDownLoad down) {
		idown = down;
	}
	public void setIsNeedDown(boolean is){
		isNeedDown=is;
	}
	public void setIsStop(boolean is){
		isStop=is;
	}
	public boolean getNeedDown(){
		return isNeedDown;
	}
	public boolean getTaskStatus(){
		return !isStop;
	}
	public String getKey(){
		return key;
	}
	public boolean isNotDoTaskIng(){
		if(this.doTaskIng==0){
			return true;
		}
		return false;
	}
	public void run(){
		doTaskIng=1;
		ConstantUtil.creatFile(fileName);
		 if(isResume){
			downResumeFile();
		 }else{
			 downNormalFile();
		 }
		 // Cleared only after the download method returns, so a cancelled run that is still
		 // reading keeps the manager from resubmitting the task.
		 doTaskIng=0;
	}

	/**
	 * 测试下载
	 */
	public void testDown() {
		// Simulated download with no network. Each of 100 steps sleeps key × 200 ms, so key "3"
		// waits 600 ms per step. A non-numeric key throws and is reported through loaderror.
		// Completion is reported only when the loop reached step 99.
		startTask();
		int tmp=0;
		try {
			if (isStop) {
				return;
			}

			for (int i = 0; i < 100; i++) {
				loadprogress(key, i, i / 100F + "");
				Thread.sleep(Integer.valueOf(key) * 200);
				if (isStop) {
					break;
				}
				tmp=i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
		} finally {
			isStop = true;
		}
		if(tmp==99) complateTask();
		Log.w("mg", "thread..over");
	}

	/**
	 * 一般下载
	 */
	public void downNormalFile() {
		startTask();
		HttpURLConnection httpConnection = null;
		long fileLength = 0l;
		long downSize = 0l;
		boolean decode=false;
		BufferedInputStream bis = null;
		FileOutputStream fileOutputStream = null;
		try {
			// The body is held in memory and written to the file in one call after the loop. A
			// stopped download therefore still writes the part it read.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 1024]; // 1m
			int progress = 0;
			httpConnection = getHttpURLConnection(url);
			// This is -1 when the server sends no length. Then every percentage is negative and
			// the downSize >= fileLength test passes for any body.
			fileLength = httpConnection.getContentLength();

			// 先输出到内存中，再写入到文件中
			fileOutputStream = new FileOutputStream(fileName);
			bis = new BufferedInputStream(httpConnection.getInputStream());
			int len = 0;
			int tprogress=-1;
			String tsize=null;
			while (!isStop && (len = bis.read(buf)) != -1) {
				baos.write(buf, 0, len);
				downSize += len;
				// Example: 3 MB of 12 MB gives 25. Listeners hear only changes of the integer
				// percent.
				progress = getProgress(downSize, fileLength);
				tsize=transitionSize(downSize, fileLength);
				if(progress!=tprogress){
					loadprogress(key, progress, tsize);
					tprogress=progress;
				}
			}
			if (downSize >= fileLength) {
				decode=true;
			} 
			fileOutputStream.write(baos.toByteArray()); // 将内存中数据输出到文件中
			fileOutputStream.flush();
			bis.close();
			fileOutputStream.close();
			if (isStop) {
				return;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
			// a failed download is neither decrypted nor reported as complete
			return;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			closeStreams(bis, fileOutputStream);
			// This runs on every exit, including the early returns. A task cannot run again until
			// setIsStop(false) is called, which the manager's startTask does.
			isStop = true;
		}
		
		if(decode){
			decryptPTPFile(key);
		}
		if (fileLength <= downSize) {
			complateTask();
		}
		
		
	}

	/**
	 * Besides reporting, it marks the task unwanted so the manager's queue scan skips it.
	 */
	private void loaderror(String message) {
		if (idown != null) {
			idown.loaderror(this,message);
		}
		setIsNeedDown(false);
	}

	/**
	 * 完成下载
	 */
	private void complateTask() {
		if (idown != null) {
			idown.complateTask(this);
		}
	}

	private void loadprogress(String id, int progress, String size) {
		if (idown != null) {
			idown.getprogress(id, progress, size);
		}
	}

	private void startTask() {
		if (idown != null) {
			idown.prepareTask(this,key);
		}
	}

	/**
	 * 断点下载
	 */
	public void downResumeFile() {
		startTask();
		HttpURLConnection httpConnection = null;
		InputStream input = null;
		byte[] buffer = null;
		RandomAccessFile accessFile = null;
		long fileLength = 0l;
		long downSize = 0l;
		boolean decode=false;
		String tsize=null;
		long fileStart=0l;
		try {
			// Opening with "rw" keeps the existing bytes, and the current length is the resume
			// offset. For example, 4,194,304 bytes on disk produces the request range
			// "bytes=4194304-".
			accessFile = new RandomAccessFile(new File(fileName), "rw");
			fileStart = accessFile.length();
			accessFile.seek(fileStart);
			
			
			Log.e("mg", "fileStart : "+fileStart);
			httpConnection = getHttpURLConnection(url);
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			 String sProperty = "bytes=" + fileStart + "-";
			 httpConnection.setRequestProperty("RANGE", sProperty);
		   
			buffer = new byte[1024 * 1024]; // 1m
			input = httpConnection.getInputStream();
			// A server that ignores the range sends the whole file, which then replaces the part on
			// disk instead of following it.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				fileStart = 0;
				accessFile.seek(0);
			}
			// A partial response reports only the remaining length, so adding the offset gives the
			// full size. For example, 4 MB on disk plus 6 MB remaining gives a 10 MB total.
			fileLength = httpConnection.getContentLength() + fileStart;
			int len = 0;
			int progress = 0;
			downSize = fileStart;

			int tprogress=-1;
			// If the length is unknown, getContentLength gives -1 and the total falls below
			// fileStart. The else branch then reads to the end of the body and reports 100.
			if (fileStart <= fileLength) {
				while (!isStop && (len = input.read(buffer)) != -1) {
					accessFile.write(buffer, 0, len);
					 downSize =downSize+ len;
					progress = getProgress(downSize, fileLength);
					tsize=transitionSize(downSize, fileLength);
					// A value over 100 means the server sent more than the computed total, so
					// reading stops there.
					if(progress>100){
						break;
					}
					if(progress!=tprogress){
						loadprogress(key, progress, tsize);
						tprogress=progress;
					}
				}
				if (downSize >= fileLength) {
					decode = true;
				} else if (!isStop) {
					// A short body is reported as an error whose text is the size string, not a
					// message. A pause is not an error.
					loaderror(tsize);
				}

				Log.e("mg", "stop...progress" + progress);
			} else {
				while (!isStop && (len = input.read(buffer)) != -1) {
					accessFile.write(buffer, 0, len);
					downSize = downSize + len;
				}
				// With no announced length, the bytes actually written become the total, so
				// completion is always reported.
				fileLength = downSize;
				decode = true;
				 tsize=transitionSize(fileLength, fileLength);
				loadprogress(key, 100, tsize);
			}

			input.close();
			accessFile.close();
			if (isStop) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(tsize);
			// a failed download is neither decrypted nor reported as complete
			return;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			closeStreams(input, accessFile);
			isStop = true;
		}
		Log.w("mg", "decode :  "+decode);
		// A stopped or failed task has returned already, so only a full, unstopped transfer reaches
		// decryption.
		if (decode)	decryptPTPFile(key);
		if (fileLength <= downSize) complateTask();

		Log.w("mg", "thread..over");
	
	}

	/**
	 * Close failures are printed, not thrown, so cleanup in finally cannot replace the method's
	 * outcome.
	 */
	private static void closeStreams(java.io.Closeable in, java.io.Closeable out) {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any id without the "tw" prefix has its file passed to code.optp with values from code.os and
	 * code.gs. The code.os value is built from the device id, and nothing is done when
	 * CommonBaseUtil returns no device id. The local key shadows the task key field.
	 */
	private void decryptPTPFile(String id) {
		if(id.startsWith("tw")){
			handlerTwDecryPt(id);
			return;
		}
		
		AndroidCode code = AndroidCode.getInstance();
		String devId,devTime,key=null;

		devId = CommonBaseUtil.getUdid(mContext);
		if (devId != null) {
			key=code.os(devId);
			devTime=code.gs();
			long k=code.optp(fileName, devTime, key);
			Log.e("mg", "flag  : "+k);
		}
		
	}

	private void handlerTwDecryPt(String id) {
		ZipFileHandler.unZip(fileName, ConstantUtil.getTwUnzipPath(id));
	}

	/**
	 * Computed in float and truncated. For example, 1,536 of 2,048 bytes gives 75. With a zero
	 * total, any bytes read give an infinite float, which the int cast turns into
	 * Integer.MAX_VALUE.
	 */
	private int getProgress(long downSize, long fileLength) {
		return (int) (downSize * 1.0f / fileLength * 100.0f);
	}

	private HttpURLConnection getHttpURLConnection(String urls) throws Exception {
		HttpURLConnection httpConnect = (HttpURLConnection) new URL(urls).openConnection();

		// The timeout is in seconds and applies to both connect and read; 30 becomes 30,000 ms.
		httpConnect.setConnectTimeout(timeOut * 1000);
		httpConnect.setReadTimeout(timeOut * 1000);
		return httpConnect;
	}
	
	
	public String transitionSize(long curr,long total){
		return FileSizeUtil.transitionSize(curr, total);
	}
	
	/**
	 * Uses binary units with one decimal. 1,536 gives "1.5 K" and 500 gives "500.0 B", while zero
	 * returns the fixed text "0.0 K".
	 */
	public String FormetFileSize(long fileS) {// 文件大小的长度，格式转为K,M等
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = "";
        if (fileS == 0) {
            return "0.0 K";
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " G";
        }
        return fileSizeString;
    }

}
