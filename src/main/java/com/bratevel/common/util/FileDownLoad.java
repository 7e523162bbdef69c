/*
 * Downloads one URL to a local file on a worker thread and reports progress through an
 * IFileDownLoad listener. run picks one of two paths: a whole-file download that buffers the body
 * in memory and writes it at the end, or a resumable one that appends to the existing file using
 * an HTTP Range request. Both paths report the start, each change of whole percent, and then
 * either an error or completion. A fully received file goes through decryptPTPFile before
 * completion is reported. The volatile isStop flag is shared between threads: cancelTask sets it
 * to end the read loop, and every download sets it again when it finishes.
 */
package com.bratevel.common.util;

import android.content.Context;

import com.android.bratevel.AndroidCode;
import com.bratevel.common.des.DES;
import com.bratevel.common.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FileDownLoad implements Runnable{

	/**
	 * Callbacks, in order: prepareTask once when a download starts, getprogress each time the
	 * whole percent changes, then either loaderror with the exception message or complateTask; all
	 * are called on the downloading thread.
	 */
	interface IFileDownLoad{
		void prepareTask(FileDownLoad down,String key);
		void getprogress(String key,int progress,String size);
		void complateTask(FileDownLoad down);
		void loaderror(FileDownLoad down,String msg);
	}
	private String key;
	private String fileName;
	private boolean isResume;
	/**
	 * Seconds; used for both the connect and the read timeout.
	 */
	private int timeOut;
	/**
	 * Volatile so that a cancelTask call from another thread is seen by the read loop that polls
	 * it.
	 */
	private volatile boolean isStop=false;
	private IFileDownLoad idown;
	private String url;
	/**
	 * Cleared by cancelTask and by a failed download; read back only through getNeedDown.
	 */
	private boolean isNeedDown=true;
	/**
	 * 1 while run is executing, 0 otherwise; read through isNotDoTaskIng.
	 */
	private int doTaskIng=0;

	/**
	 * Resets the flags so a new task starts as running and wanted. The url is stored only after
	 * passing through DES.decryptDES, and every request uses that result.
	 */
	public FileDownLoad(Context mContext,String key,String url,String fileName,boolean isResume,int timeOut) {
		this.mContext=mContext;
		this.key=key;
		this.fileName=fileName;
		this.isResume=isResume;
		this.timeOut=timeOut;
		setIsStop(false);
		setIsNeedDown(true);
		doTaskIng=0;
		this.url=DES.decryptDES(url);
		Log.e("mg", "fileName:   "+fileName+"   url:"+this.url);
	}

	/**
	 * Ends an active read loop once its current read returns; the download then keeps what it has,
	 * but neither calls decryptPTPFile nor reports completion.
	 */
	public void cancelTask(){
		setIsStop(true);
		setIsNeedDown(false);
	}
	
	public void setIFileDownLoad(IFileDownLoad idown){
		this.idown=idown;
	}

	public void setIsNeedDown(boolean b){
		isNeedDown=b;
	}
	
	public void setIsStop(boolean isStop){
		this.isStop=isStop;
	}
	
	public boolean getNeedDown() {
		return isNeedDown;
	}

	/**
	 * True until cancelTask is called or a download finishes, since both set isStop.
	 */
	public boolean getTaskStatus(){
		return !isStop;
	}

	public String getKey() {
		return key;
	}
	private Context mContext;
    
	public boolean isNotDoTaskIng(){
		if(doTaskIng==0){
			return true;
		}
		return false;
	}
	
	@Override
	public void run() {
		// doTaskIng brackets the whole download, so isNotDoTaskIng reports false meanwhile;
		// ConstantUtil.creatFile runs before either path opens fileName.
		doTaskIng=1;
		ConstantUtil.creatFile(fileName);
		if(isResume){
			downResumeFile();
		}else{
			downNormalFile();
		}
		doTaskIng=0;
	}
	
	/**
	 * Reads the whole body into memory, then writes it to fileName in one go after the loop, so
	 * the file is replaced even when the loop was stopped early. With a Content-Length of 3145728,
	 * after 1048576 bytes the progress is 33 and the size 1.0M/3.0M; progress is reported only
	 * when that integer changes.
	 */
	public void downNormalFile(){
		startTask();
		HttpURLConnection httpConnection=null;
		long fileLength=0;
		long downSize=0;
		boolean decode=false;
		BufferedInputStream bis=null;
		FileOutputStream fileOutputStream = null;
		try {
			ByteArrayOutputStream baos=new ByteArrayOutputStream(); 
			// 1 MB read buffer; the ByteArrayOutputStream grows to the full body size.
			byte[] buf = new byte[1024*1024];
			httpConnection = getHttpURLConnection(url);
			// When the length is unknown (-1), progress values come out negative and any finished
			// read passes the downSize >= fileLength check.
			fileLength = httpConnection.getContentLength();
			downSize = 0;
			int progress = 0,tprogress=-1;
			String tsize=null;
			fileOutputStream = new FileOutputStream(fileName);
			bis = new BufferedInputStream(httpConnection.getInputStream());

			int len = 0;
			while (!isStop && (len = bis.read(buf)) != -1) {
				baos.write(buf, 0, len);
				downSize += len;
				progress = getProgress(downSize, fileLength);
				tsize=transitionSize(downSize,fileLength);
				if (progress != tprogress) {
					loadprogress(this.key, progress,tsize);
					tprogress=progress;
				}
			}
			// Decryption and completion both need at least the announced byte count; a stopped
			// download returns at the isStop check before either.
			if(downSize>=fileLength){
				decode=true;
			}
			fileOutputStream.write(baos.toByteArray());
			fileOutputStream.flush();
			bis.close();
			fileOutputStream.close();
			// a cancelled download is neither decrypted nor reported as complete
			if(isStop){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
			// a failed download is neither decrypted nor reported as complete
			return;
		}finally{
			if(httpConnection!=null){
				httpConnection.disconnect();
			}
			closeStreams(bis, fileOutputStream);
			// Marks the task as no longer running, whether it succeeded, failed or was cancelled.
			isStop=true;
		}
		if(decode){
			this.decryptPTPFile(this.key);
		}
		if(fileLength<=downSize){
			complateTask();
		}
	}
	
	/**
	 * Besides notifying the listener, clears isNeedDown, as cancelTask does.
	 */
	private void loaderror(String msg){
		if(idown!=null){
			idown.loaderror(this,msg);
		}
		setIsNeedDown(false);
	}

	private void complateTask(){
		 if(idown!=null){
			 idown.complateTask(this);
		 }
	}
	
	private void loadprogress(String key,int progress,String size){
		 if(idown!=null){
			 idown.getprogress(key, progress,size);
		 }
	}
	
	private void startTask(){
		if(idown!=null){
			idown.prepareTask(this,key);
		}
	}
	
	/**
	 * Continues from the current length of fileName by requesting bytes=N- and writing at offset
	 * N. With 2097152 bytes on disk and a 206 reply of 1048576 bytes, fileLength becomes 3145728,
	 * downSize starts at 2097152 and the first report is 66.
	 */
	public void downResumeFile(){
		startTask();
		HttpURLConnection httpConnection=null;
		InputStream input =null;
		byte[] buffer =null;
		RandomAccessFile accessFile = null;
		long fileLength=0;
		long downSize=0;
		boolean decode=false;
		try {
			accessFile= new RandomAccessFile(new File(fileName),"rw");
			long fileStart=accessFile.length();
			accessFile.seek(fileStart);
			Log.e("mg", "fileStart : "+fileStart);
			httpConnection = getHttpURLConnection(url);
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			String sProperty = "bytes="+fileStart+"-";
			// Set before getInputStream, which opens the connection; request headers can't be
			// changed after that.
			httpConnection.setRequestProperty("RANGE", sProperty);
			buffer = new byte[1024*1024];
			input = httpConnection.getInputStream();
			// A server that ignores the range sends the whole file, which then replaces the part on
			// disk instead of following it.
			if(httpConnection.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL){
				fileStart=0;
				accessFile.seek(0);
			}
			// The Content-Length of a 206 reply covers only the remainder, so the bytes already on
			// disk are added back.
			fileLength=httpConnection.getContentLength()+fileStart;
			int len = 0,progress=0;
			downSize=fileStart;
			int tprogress=-1;
			String tsize=null;
			// This fails only when the server reports no length (-1). The rest of the body is then
			// read to its end, and 100 is reported.
			if(fileStart<=fileLength){
				while (!isStop && (len = input.read(buffer)) != -1) {
					accessFile.write(buffer, 0, len);
					downSize += len;
					progress = getProgress(downSize, fileLength);
					tsize=transitionSize(downSize,fileLength);
					// Stops reading once more bytes arrive than the announced total, such as at
					// 101 percent, without reporting that value.
					if(progress>100){
						break;
					}
					if (progress != tprogress) {
						loadprogress(this.key, progress,tsize);
						tprogress=progress;
					}
				}
				if(downSize>=fileLength){
					decode=true;
				}
				Log.e("mg", "stop...progress"+progress);
			}else{
				while (!isStop && (len = input.read(buffer)) != -1) {
					accessFile.write(buffer, 0, len);
					downSize += len;
				}
				fileLength=downSize;
				decode=true;
				tsize=transitionSize(fileLength,fileLength);
				loadprogress(this.key, 100,tsize);
			}
			input.close();
			accessFile.close();
			// a cancelled download is neither decrypted nor reported as complete
			if(isStop){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
			// a failed download is neither decrypted nor reported as complete
			return;
		}finally{
			if(httpConnection!=null){
				httpConnection.disconnect();
			}
			closeStreams(input, accessFile);
			isStop=true;
		}
		Log.w("mg", "decode :  "+decode);
		if(decode){
			this.decryptPTPFile(this.key);
		}
		if(fileLength<=downSize){
			complateTask();
		}
		Log.w("mg", "thread..over");
	}

	/**
	 * Runs after the explicit closes as well as after an exception; Closeable makes a second close
	 * have no effect.
	 */
	private static void closeStreams(java.io.Closeable in, java.io.Closeable out){
		try {
			if(in!=null) in.close();
			if(out!=null) out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes its path from ConstantUtil.getFileNamePath(id), not from the fileName field, and uses
	 * the device id from CommonBaseUtil.getUdid; with no id it does nothing. The result of
	 * code.optp is only logged, so an outcome here never reaches the listener.
	 */
	private void decryptPTPFile(String id) {
		String fileName=ConstantUtil.getFileNamePath(id);
		AndroidCode code = AndroidCode.getInstance();
		long k=0;
		String key=CommonBaseUtil.getUdid(mContext);
		String prd,pbd;
		if(key!=null){
			prd = code.os(key);
			pbd = code.gs();
			k=code.optp(fileName, pbd, prd);
			Log.e("mg", "flag  : "+k+" key:  "+prd);
		}
	}

    /**
     * Reports progress 0 to 99 with sizes such as 0.5, sleeping key*200 ms per step, so key must
     * parse as an integer or loaderror is called. Key 3 gives 600 ms steps, about a minute in all;
     * completion is reported only if step 99 is reached without a stop.
     */
    public void testDown(){
    	startTask();
    	int tmp=0;
    	try {
			if (isStop) {
				return;
			}
			for (int i = 0; i < 100; i++) {
				loadprogress(this.key, i,i/100.0f+"");
				Thread.sleep(Integer.valueOf(this.key)*200);
				if(isStop){
					break;
				}
				tmp=i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
		}finally{
			isStop=true;
		}
    	if(tmp==99){
    		complateTask();
    	}
		Log.w("mg", "thread..over");
	}
	
	/**
	 * Truncates the float ratio to a whole percent: 1048576 of 3145728 gives 33.33, so 33.
	 */
	private int getProgress(long downSize, long fileLength) {
		return (int) (1f * downSize / fileLength * 100);
	}
	/**
	 * timeOut is in seconds and both timeouts take milliseconds; 0 means no timeout for
	 * HttpURLConnection.
	 */
	private HttpURLConnection getHttpURLConnection(String url)throws Exception {
		HttpURLConnection httpConnect=null;
		httpConnect= (HttpURLConnection) new URL(url).openConnection();
		httpConnect.setConnectTimeout(timeOut*1000);
		httpConnect.setReadTimeout(timeOut*1000);
		return httpConnect;
	}
	
	/**
	 * For example, (1048576, 3145728) gives 1.0M/3.0M.
	 */
	public String transitionSize(long curr,long total){
		return FileSizeUtil.transitionSize(curr, total);
	}
	
	 /**
	  * Picks the unit by powers of 1024: 512 gives 512.0 B, 1536 gives 1.5 K and 3145728 gives 3.0
	  * M.
	  */
	 public String FormetFileSize(long fileS) {
		if (fileS == 0) {
			return "0.0 K";
		}
		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString = "";
		
		if (fileS < 1024) {
			fileSizeString =df.format((double) fileS) + " B";
		} else if (fileS < 1048576) {
			fileSizeString =df.format((double) fileS / 1024) + " K";
		} else if (fileS < 1073741824) {
			fileSizeString =df.format((double) fileS / 1048576) + " M";
		} else {
			fileSizeString =df.format((double) fileS / 1073741824) + " G";
		}
		return fileSizeString;
	 }
}
