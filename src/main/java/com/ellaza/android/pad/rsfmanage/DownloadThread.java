/*
 * Downloads one resource file over HTTP into a partial file under a fixed SD card folder, resumes
 * from that file's length when it already exists, and renames it to its final name once the
 * declared size is reached. run makes repeated attempts, waits between failed ones, and stores
 * progress in the RsfObject. When the whole percent changes it asks RsfManageActivity to refresh
 * its list. At the end it sets the object's flag, clears its thread, asks RsfManager to start
 * another task and notifies whichever activities are attached. kill sets a volatile flag that the
 * read loop checks, and a killed run leaves the loop as a success.
 */
package com.ellaza.android.pad.rsfmanage;

import android.content.Intent;

import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.RsfManageActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/** 
 * 用于下载资源的线程，处理现在线程的网络操作及写入本地操作。
 */
public class DownloadThread extends Thread {
	/**
	 * Milliseconds slept after a failed attempt before the next one.
	 */
	private static final int RETRY_DELAY_TIME = 10000;
	/**
	 * failedTimes goes up by one after every attempt and is reset to zero on each chunk read, so
	 * the loop gives up only after three attempts in a row that read nothing; an attempt that
	 * reads data always allows another.
	 */
	private static final int RETRY_TIMES = 3;
	private MapViewActivity mvActivity;
	/**
	 * 用于更新进度的RsfManageActivity对象
	 */
	private RsfManageActivity rsfActivity;
	/**
	 * 当前下载线程对应的RsfObject对象
	 */
	private RsfObject mRsfObject;
	/**
	 * 是否有杀线程
	 */
	private volatile boolean killThread;

	public DownloadThread(MapViewActivity MapViewActivity,RsfManageActivity activity, RsfObject obj) {
		mvActivity = MapViewActivity;
		rsfActivity = activity;
		mRsfObject = obj;
		killThread = false;
	}
	
	/**
	 * No activities are attached here; the setters can add them before start.
	 */
	public DownloadThread( RsfObject rsfObj) {
		this(null, null, rsfObj);
	}

	/**
	 * 由外部调用来终止线程
	 */
	public void kill() {
		// Checked before each read and again before each write, so the thread stops between 1 KB
		// chunks, never in the middle of one.
		killThread = true;
	}

	public void setRsfObject(RsfObject rsf) {
		mRsfObject = rsf;
	}
	
	public void setMapViewActivity(MapViewActivity MapViewActivity){
		mvActivity = MapViewActivity;
	}

	public void setActivity(RsfManageActivity activity) {
		rsfActivity = activity;
	}

	public void run() {
		final File RSF_FLODER = new File("/sdcard/mapbar/local/china/");
		// 出错提示信息
		String shortMsg = null;
		// 下载中的本地文件
		File rsf = null;
		// 保存网络流
		InputStream is = null;
		// 文件流
		RandomAccessFile raf = null;
		// 需要下载的文件大小
		long rsfSize = 0;
		long preSize = 0l;
		long completeSize = 0l;
		boolean bSuccess = false;
		if (mRsfObject != null) {
			rsfSize = mRsfObject.getFileSize();
		}
		int failedTimes = 0;
		do {
			try {
				if (!RSF_FLODER.exists())
					RSF_FLODER.mkdirs();

				// Reset on each attempt so a retry takes its resume offset from the file on disk.
				completeSize = 0;
				preSize = 0;
				// This partial file is renamed to getFileName() only after a complete download.
				String localName = mRsfObject.getDownloadFileName();
				mRsfObject.setLocalFileName(localName);
				rsf = new File(RSF_FLODER, localName);
				if (rsf.exists()) {
					completeSize = rsf.length();
				}

				URL url = new URL(mRsfObject.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The Range header is sent only when a partial file exists, and the seek below
				// appends at that same offset when the server answers with partial content.
				if (completeSize > 0) {
					// 本地已有部分文件，进行续传
					conn.setRequestProperty("User-Agent", "NetFox");
					conn.setRequestProperty("RANGE", "bytes=" + completeSize
							+ "-");
				}
				conn.setRequestProperty("Keep-Alive", "300");
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				is = conn.getInputStream();

				raf = new RandomAccessFile(rsf, "rw");
				// The server ignored the Range request and sent the whole body, so the partial
				// file is truncated and written from offset 0 instead of being appended to.
				if (completeSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// 服务器未续传，返回完整内容，从头写入
					completeSize = 0;
					raf.setLength(0);
				}
				raf.seek(completeSize);

				int length = 0;
				// 每次读比较少的内存，最大1K
				byte[] buffer = new byte[1024];
				while (!killThread && (length = is.read(buffer)) > 0) {
					preSize = completeSize;
					if (!killThread) {
						// 如果读得互联网数据了，则要往文件中写。不然可能会有数据丢失，也不能写一半！
						raf.write(buffer, 0, length);
						completeSize = completeSize + length;
						if (mRsfObject != null) {
							mRsfObject.setLocalFileSize(completeSize);
						}
						// 进度条数据更改，不用频繁地更改，进度不一样时才更改列表，去获取进度！
						if (rsfActivity != null
								&& (int) (100 * completeSize / rsfSize) > (int) (100 * preSize / rsfSize)) {
							rsfActivity.updateList();
						}
					}
					failedTimes = 0;
				}
				// 网络流读完,正常结束；未终止且不足声明大小时按失败处理
				bSuccess = killThread || completeSize >= rsfSize;
				// A stream that ends below the declared size without a kill counts as an
				// interrupted attempt and leads to another try.
				if (!bSuccess) {
					shortMsg = "中断";
				}
			}catch (SocketException e) {
				shortMsg = "网络连接失败";
				bSuccess = false;
			}catch (SocketTimeoutException e) {
				shortMsg = "网络连接超时";
				bSuccess = false;
			}catch (Exception e) {
				e.printStackTrace();
				shortMsg = "异常";
				bSuccess = false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception ee) {
				}
			}

			// 重试次数已满则放弃
			failedTimes++;
			if (failedTimes >= RETRY_TIMES) {
				break;
			} else {
				// Successful attempts end the loop at once, so the delay applies only before a
				// retry.
				if (!bSuccess) {
					// 延迟一些，再进行
					try {
						DownloadThread.sleep(RETRY_DELAY_TIME);
					} catch (Exception e) {
					}
				}
			}
		} while (!bSuccess);

		try {
			if (bSuccess) {
				// A killed, incomplete download leaves the loop as a success but fails this size
				// check, so its partial file stays on disk for a later resume and no flag or
				// callback changes.
				if (rsf != null && mRsfObject != null
						&& rsf.length() >= rsfSize) {
					// 只在下载完成后,才去执行此步骤!
					File finalRsf = new File(RSF_FLODER, mRsfObject.getFileName());
					// Any old file with the final name is removed so the rename has a free target.
					if (finalRsf.exists()) {
						finalRsf.delete();
					}
					// 重命名
					rsf.renameTo(finalRsf);
					mRsfObject.setLocalFileName(mRsfObject.getFileName());
					mRsfObject.setThread(null);
					mRsfObject.setFlag(3);

					RsfManager.startAnother();
					//发送短信通知已完成
					if(mvActivity != null){
						// The completion notice goes to a service started by action string, with
						// showMsg and msg extras.
						Intent smsAttentionService = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
						smsAttentionService.putExtra("showMsg", true);
						smsAttentionService.putExtra("msg",mRsfObject.getTitle()+"数据下载完毕");
						mvActivity.startService(smsAttentionService);
					}
					if (rsfActivity != null) {
						// 通知rsfActivity下载完成
						rsfActivity.onDownloadFinish(mRsfObject);
					}
				}
			}else{
				//下载失败
				mRsfObject.setThread(null);
				mRsfObject.setFlag(4);
				
				//已暂停的任务数增加
				RsfManager.addPauseTask();
				// A failure records a paused task before RsfManager is asked to start another.
				RsfManager.startAnother();
				//发送短信通知下载失败
				if(mvActivity != null){
					Intent smsAttentionService = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
					smsAttentionService.putExtra("showMsg", true);
					// shortMsg holds the reason set by the last failed attempt.
					smsAttentionService.putExtra("msg",mRsfObject.getTitle()+"数据下载"+shortMsg+"，请稍候再试");
					mvActivity.startService(smsAttentionService);
				}
				if (rsfActivity != null) {
					rsfActivity.onDownloadError(mRsfObject, shortMsg);
				}
			}
		}catch (Exception e) {
			// Errors while reporting the result are only printed; the thread then ends.
			e.printStackTrace();
		}
	}

}
