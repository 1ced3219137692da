/*
 * Keeps static, shared state for offline map data files: a list built from .mvf and .down files on
 * local storage and a list read from a server response, which are merged to decide for each local
 * file whether it needs no update, is marked paused, or needs an upgrade. Local scanning and the
 * server request run concurrently, and whichever finishes last performs the merge and refreshes
 * the management screen. Downloads run in DownloadThread instances attached to list entries, at
 * most three at once, with the rest queued. Pause and upgrade counters are rebuilt on each merge
 * and read by the activities.
 */
package com.ellaza.android.pad.rsfmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ellaza.android.common.MVFDescription;
import com.ellaza.android.maps.vector.local.MVFReader;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.mapbarmap.DebugManager;
import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.ResultContainer;
import com.ellaza.android.pad.mapbarmap.RsfManageActivity;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class RsfManager {

	private static final String charset = "UTF-8";
	/**
	 * File names of entries that had a running thread when stopAllDownload ran; merge restarts
	 * matching entries while isRefresh is set.
	 */
	public static ArrayList<String> downloadingItemWhenRefresh;

	private static MapViewActivity mvActivity;

	static RsfManageActivity rsfActivity;

	static ArrayList<RsfObject> mServerList = null;

	static ArrayList<RsfObject> mLocalList = null;

	/**
	 * Last state reported by the list request's state listener, exposed through getHttpState.
	 */
	private static int mHttpState = 0;

	/**
	 * Number of local entries the last merge found older than the server copy; a non-zero value
	 * triggers the upgrade dialog.
	 */
	private static int mUpgradeTask = 0;

	/**
	 * Paused entries: raised by stopDownload and merge, lowered when startDownload resumes a
	 * flag-4 entry, reset to zero at the start of merge.
	 */
	private static int mPauseTask = 0;

	static boolean mLocalDataLoading = false;

	static boolean mServerDataLoading = false;

	private static boolean mMerging = false;

	public static boolean isRefresh = false;

	public synchronized static int getPauseTaskCount() {
		return mPauseTask;
	}

	public synchronized static void addPauseTask() {
		mPauseTask++;
	}

	public synchronized static void removePauseTask() {
		mPauseTask--;
	}

	public synchronized static int getUpgradeTaskCount() {
		return mUpgradeTask;
	}

	public synchronized static void addUpgradeTask() {
		mUpgradeTask++;
	}

	public synchronized static void removeUpgradeTask() {
		mUpgradeTask--;
	}

	/**
	 * Resets counters, loading guards and both lists; the activity references, mMerging, isRefresh
	 * and downloadingItemWhenRefresh are left as they are.
	 */
	public static void destory() {
		mHttpState = 0;
		mUpgradeTask = 0;
		mPauseTask = 0;
		mLocalDataLoading = false;
		mServerDataLoading = false;
		if (mServerList != null) {
			mServerList.clear();
			mServerList = null;
		}
		if (mLocalList != null) {
			mLocalList.clear();
			mLocalList = null;
		}
	}

	/**
	 * Also hands the activity to every thread already attached to a local entry, so running
	 * downloads report to the current instance.
	 */
	public static void setMapViewActivity(MapViewActivity mapViewActivity) {
		mvActivity = mapViewActivity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null && obj.getThread() != null) {
					obj.getThread().setMapViewActivity(mapViewActivity);
				}
			}
		}
	}

	public static int getHttpState() {
		return mHttpState;
	}

	public static ArrayList<RsfObject> getLocalDatas() {
		return mLocalList;
	}

	public static void setLocalDatas(ArrayList<RsfObject> datas) {
		mLocalList = datas;
	}

	public static ArrayList<RsfObject> getServerDatas() {
		return mServerList;
	}

	public static void setServerDatas(ArrayList<RsfObject> datas) {
		mServerList = datas;
	}

	/**
	 * Same propagation as setMapViewActivity, but for the management screen held by each running
	 * thread.
	 */
	public static void setRsfActivity(RsfManageActivity activity) {
		rsfActivity = activity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null && obj.getThread() != null) {
					obj.getThread().setActivity(activity);
				}
			}
		}
	}

	/**
	 * Detaches the thread from the entry in both directions after killing it, so a later
	 * startDownload builds a fresh thread; the entry is set to flag 4 and counted as paused even
	 * when it had no thread.
	 */
	public static void stopDownload(RsfObject obj) {
		DebugManager.println("RsfManager",
				"stopDownload " + obj.getFileName() + "-" + obj.getThread());
		DownloadThread thread = obj.getThread();
		if (thread != null) {
			thread.kill();
			thread.setRsfObject(null);
			obj.setThread(null);
		}
		obj.setFlag(4);
		addPauseTask();
	}

	/**
	 * Only entries that currently own a thread are recorded and stopped, so merge can restart
	 * exactly those when isRefresh is set.
	 */
	public static void stopAllDownload() {
		if (downloadingItemWhenRefresh == null) {
			downloadingItemWhenRefresh = new ArrayList<String>();
		} else {
			downloadingItemWhenRefresh.clear();
		}
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null && obj.getThread() != null) {
					downloadingItemWhenRefresh.add(obj.getFileName());
					stopDownload(obj);
				}
			}
		}
	}

	/**
	 * Returns true when nothing needs queuing: null input, a flag other than 0, 2 or 4, or a
	 * thread was started. Returns false only when the entry was put into the waiting state because
	 * three entries already have flag 1.
	 */
	public synchronized static boolean startDownload(RsfObject obj,
			boolean bAlert) {
		if (obj == null) {
			return true;
		}
		if (obj.getFlag() != 0
				&& obj.getFlag() != 2
				&& obj.getFlag() != 4) {
			return true;
		}
		DebugManager.println("RsfManager", "start download " + obj.getFileName());
		// Active downloads are counted by flag 1, which this method sets just before starting a
		// thread.
		int aliveThreadCount = 0;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				RsfObject o = mLocalList.get(i);
				if (o != null && o.getFlag() == 1) {
					aliveThreadCount++;
				}
			}
		}
		DebugManager.println("RsfManager", "aliveThreadCount="
				+ aliveThreadCount);
		// 最多下载任务数为3
		if (obj.getFlag() == 4) {
			removePauseTask();
		}
		if (aliveThreadCount < 3) { // 不进入等待状态
			obj.setThread(null);
			obj.setFlag(1);
			DownloadThread thread = new DownloadThread(mvActivity, rsfActivity,
					obj);
			obj.setThread(thread);
			thread.start();
			return true;
		} else {
			// 进入等待状态
			if (obj.getFlag() != 2) {
				obj.setFlag(2);
			}
			if (rsfActivity != null && bAlert) {
				String content = "最多下载任务数为3个," + obj.getTitle() + "下载处于等待中";
				// The toast is only shown when a management screen is attached and the caller
				// asked for an alert; queued starts from merge and startAnother pass false.
				Toast.makeText(rsfActivity, content, 2000).show();
			}
			return false;
		}
	}

	/**
	 * Starts only the first entry found with flag 2; synchronized on the same class monitor as
	 * startDownload, so the count of active entries cannot change in between.
	 */
	public synchronized static void startAnother() {
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null && obj.getFlag() == 2) {
					startDownload(obj, false);
					return;
				}
			}
		}
	}

	/**
	 * Returns at once if a scan is already running; the scan itself runs on a separate named
	 * thread.
	 */
	public static void loadLocalData(final Context context, final File path,
			final boolean showUpgradeDialog) {
		if (mLocalDataLoading) {
			return;
		}
		mLocalDataLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (path.exists()) {
						File[] children = path
								.listFiles(new FilenameFilter() {
									@Override
									public boolean accept(File dir,
											String filename) {
										return filename.toLowerCase().endsWith(
												".mvf")
												|| filename.toLowerCase()
														.endsWith(".down");
									}
								});
						if (children != null && children.length > 0) {
							ArrayList<RsfObject> list = new ArrayList<RsfObject>();
							for (int i = 0; i < children.length; i++) {
								File file = children[i];
								// An .mvf file is skipped when the same path with .down in place
								// of .mvf exists, so each map file is listed only once.
								if (file.getName().endsWith(".mvf")) {
									File downFile = new File(file
											.getAbsolutePath().replace(".mvf",
													".down"));
									if (downFile.exists()) {
										continue;
									}
								}
								RsfObject obj = null;
								// A file whose description cannot be read is left out of the list
								// instead of aborting the scan.
								try {
									obj = getInfo(file);
								} catch (Exception e) {
								}
								if (obj == null) {
									continue;
								}
								list.add(obj);
							}
							// mLocalList is replaced only by a non-empty result; an empty folder
							// keeps the previous list.
							if (list != null && !list.isEmpty()) {
								Collections.sort(list);
								mLocalList = list;
							}
						}
					} else {
						path.mkdirs();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				boolean doMerge;
				// Clearing this flag and reading the other one under the class lock decides who
				// merges. For example, if the scan ends while the server request is still loading,
				// doMerge is false here, and the server callback later sees the scan finished and
				// merges.
				synchronized (RsfManager.class) {
					mLocalDataLoading = false;
					doMerge = mServerDataLoading == false;
				}
				if (doMerge) {
					merge(context, mLocalList, mServerList, showUpgradeDialog);
					if (rsfActivity != null) {
						rsfActivity.setupList();
					}
				}
			}
		}, "LocalDataThread").start();
	}

	/**
	 * 通知地图程序重新加载
	 */
	public static void notifyMapReload() {
		// Asks the service named by this action to reload the map; without an attached map
		// activity nothing is sent.
		if (mvActivity != null) {
			Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
			in.putExtra("reloadMap", true);
			mvActivity.startService(in);
		}
	}

	/**
	 * Returns at once if a request is already in flight; the result arrives in the downloadEnd
	 * callback.
	 */
	public static void loadDataFromServer(final Context context,
			final boolean showUpgradeDialog) {
		if (mServerDataLoading) {
			return;
		}
		mServerDataLoading = true;
		HttpHandler http = new MapHttpHandler(context, 0, 0, false);
		// The screen size and current time are sent as query parameters, so each request string
		// differs.
		String url = "http://datamobile.example/map/mvf/getMvfList.jsp?prj=common&w="
				+ ResultContainer.screenWidth + "&h="
				+ ResultContainer.screenHeight + "&t="
				+ System.currentTimeMillis();
		http.setRequestUrl(url);
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
				mHttpState = state;
			}
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// With null data or a parse failure, mServerList stays as it was, but the loading
				// flag is still cleared and a merge may still run.
				if (data != null) {
					try {
						ArrayList<RsfObject> list = new ArrayList<RsfObject>();

						ByteArrayInputStream fis = new ByteArrayInputStream(
								(byte[]) data);
						byte[] bytes2 = new byte[2];
						byte[] bytes4 = new byte[4];

						// Layout: a 2-byte entry count, then per entry a 2-byte length and that
						// many bytes holding three strings, each a 2-byte length plus UTF-8 bytes,
						// followed by three 4-byte integers for size, version and code.
						fis.read(bytes2);
						int rsfCount = ByteArrayUtil.byte2Int(bytes2);
						for (int i = 0; i < rsfCount; i++) {
							fis.read(bytes2);
							int itemSize = ByteArrayUtil.byte2Int(bytes2);
							byte[] itemBytes = new byte[itemSize];
							fis.read(itemBytes);
							// Example: with string lengths 4, 10 and 8, the name ends at offset 6,
							// the URL at 18 and the file name at 28, and the three integers fill
							// 28 to 40.
							int offset = 0;
							System.arraycopy(itemBytes, offset, bytes2, 0, 2);
							offset += 2;
							int size1 = ByteArrayUtil.byte2Int(bytes2);
							byte[] bs1 = new byte[size1];
							System.arraycopy(itemBytes, offset, bs1, 0, size1);
							offset += size1;
							String cityName = new String(bs1, "UTF-8");

							System.arraycopy(itemBytes, offset, bytes2, 0, 2);
							offset += 2;
							int size2 = ByteArrayUtil.byte2Int(bytes2);
							byte[] bs2 = new byte[size2];
							System.arraycopy(itemBytes, offset, bs2, 0, size2);
							offset += size2;
							String downloadUrl = new String(bs2, "UTF-8");

							System.arraycopy(itemBytes, offset, bytes2, 0, 2);
							offset += 2;
							int size3 = ByteArrayUtil.byte2Int(bytes2);
							byte[] bs3 = new byte[size3];
							System.arraycopy(itemBytes, offset, bs3, 0, size3);
							offset += size3;
							String fileName = new String(bs3, "UTF-8");

							System.arraycopy(itemBytes, offset, bytes4, 0, 4);
							offset += 4;
							int fileSize = ByteArrayUtil.byte2Int(bytes4);
							System.arraycopy(itemBytes, offset, bytes4, 0, 4);
							offset += 4;
							int version = ByteArrayUtil.byte2Int(bytes4);
							System.arraycopy(itemBytes, offset, bytes4, 0, 4);
							offset += 4;
							int fileCode = ByteArrayUtil.byte2Int(bytes4);

							RsfObject obj = new RsfObject();
							obj.setTitle(cityName);
							obj.setDownloadUrl(downloadUrl);
							obj.setFileName(fileName);
							obj.setFileSize(fileSize);
							obj.setVersion(version);
							obj.setFileCode(fileCode);

							list.add(obj);
						}
						if (list != null && !list.isEmpty()) {
							Collections.sort(list);
							mServerList = list;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				boolean doMerge;
				synchronized (RsfManager.class) {
					mServerDataLoading = false;
					doMerge = mLocalDataLoading == false;
				}
				if (doMerge) {
					merge(context, mLocalList, mServerList, showUpgradeDialog);
					if (rsfActivity != null) {
						rsfActivity.setupList();
					}
				}
			}
		});
		http.execute();
	}

	/**
	 * Pairs each local entry with at most one server entry and copies server details into the
	 * local entry; the mMerging flag makes a call that arrives during a merge return without doing
	 * anything.
	 */
	static void merge(Context context, ArrayList<RsfObject> localList,
			ArrayList<RsfObject> serverList, boolean showUpgradeDialog) {
		if (mMerging) {
			return;
		}
		mMerging = true;
		// Both counters are reset directly and rebuilt below from the entries this merge
		// classifies.
		mPauseTask = 0;
		mUpgradeTask = 0;
		if (localList != null && !localList.isEmpty() && serverList != null
				&& !serverList.isEmpty()) {
			try {
				for (int i = 0; i < localList.size(); i++) {
					RsfObject localObj = localList.get(i);
					if (localObj == null || localObj.getLocalFileName() == null) {
						continue;
					}
					// Names are compared after removing .mvf, .down and every 0, 1 and 2
					// character; for example "abc12.down" and "abc20.mvf" both become "abc" and
					// match.
					String localName = localObj.getLocalFileName()
							.replace(".mvf", "").replace(".down", "")
							.replace("0", "").replace("1", "")
							.replace("2", "");
					for (int j = 0; j < serverList.size(); j++) {
						RsfObject serverObj = serverList.get(j);
						if (serverObj == null || serverObj.getFileName() == null) {
							continue;
						}
						String serverName = serverObj.getFileName()
								.replace(".mvf", "").replace(".down", "")
								.replace("0", "").replace("1", "")
								.replace("2", "");
						if (localName.equals(serverName) == false) {
							continue;
						}
						// A .down entry has no version from getInfo, so it adopts the server
						// version here and then falls into the equal-version branch, where only
						// its size decides the outcome.
						if (localObj.getLocalVersion() == 0) {
							localObj.setLocalVersion(serverObj.getVersion());
						}
						if (localObj.getFileCode() == 0) {
							localObj.setFileCode(serverObj.getFileCode());
						}
						if (localObj.getLocalVersion() >= serverObj
								.getVersion()) {
							// Local size at least the server size means the file is complete; a
							// smaller file is marked flag 4 and counted as paused instead.
							if (localObj.getLocalFileSize() >= serverObj
									.getFileSize()) {
								// 无需更新
								localObj.setFileName(serverObj.getFileName());
								localObj.setDownloadUrl(serverObj
										.getDownloadUrl());
								localObj.setFileSize(localObj
										.getLocalFileSize());
								localObj.setTitle(serverObj.getTitle());
								localObj.setVersion(localObj.getLocalVersion());
								localObj.setFlag(3);
								if (localObj.getLocalFileName().endsWith(
										".down")) {
									File oldFile = new File(
											"/sdcard/mapbar/local/china/",
											localObj.getLocalFileName());
									File newFile = new File(
											"/sdcard/mapbar/local/china/",
											serverObj.getFileName());
									// The rename target is built from the server file name, so it
									// is only used when its canonical path stays inside the data
									// folder.
									if (isInsideFolder(new File(
											"/sdcard/mapbar/local/china/"),
											newFile)) {
										if (newFile.exists()) {
											newFile.delete();
										}
										oldFile.renameTo(newFile);
										localObj.setLocalFileName(serverObj
												.getFileName());
										notifyMapReload();
									}
								}
							} else {
								localObj.setFileName(serverObj.getFileName());
								localObj.setDownloadUrl(serverObj
										.getDownloadUrl());
								localObj.setFileSize(serverObj.getFileSize());
								localObj.setTitle(serverObj.getTitle());
								localObj.setVersion(serverObj.getVersion());
								localObj.setFlag(4);
								addPauseTask();
								// Entries whose file name was recorded by stopAllDownload are
								// started again; since the flag was just set to 4, startDownload
								// accepts them.
								if (isRefresh && downloadingItemWhenRefresh != null) {
									for (int k = 0; k < downloadingItemWhenRefresh
											.size(); k++) {
										if (localObj.getFileName().equals(
												downloadingItemWhenRefresh
														.get(k))) {
											startDownload(localObj, false);
										}
									}
								}
							}
						} else if (localObj.getLocalVersion() < serverObj
								.getVersion()) {
							// 需要更新
							localObj.setFileName(serverObj.getFileName());
							localObj.setDownloadUrl(serverObj.getDownloadUrl());
							localObj.setFileSize(serverObj.getFileSize());
							localObj.setTitle(serverObj.getTitle());
							localObj.setVersion(serverObj.getVersion());
							localObj.setFlag(0);
							addUpgradeTask();
							if (isWifiConnected(context)) {
								long mustSize = serverObj.getFileSize();
								// A download starts only when storage is mounted and has more free
								// space than the server file size; local version and size are set
								// beforehand.
								if (checkSdAvailable() && checkFreeSpace("/sdcard/mapbar/local/china/", mustSize)) {
									localObj.setLocalVersion(serverObj
											.getVersion());
									localObj.setLocalFileSize(0);
									startDownload(localObj, false);
								}
							}
						}
						// The matched server entry is removed so it cannot pair with another local
						// entry; because callers pass mServerList itself, the shared list shrinks
						// to entries without a local counterpart.
						serverList.remove(j);
						break;
					}
				}
				isRefresh = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (mUpgradeTask > 0 && showUpgradeDialog) {
			if (mvActivity != null) {
				mvActivity.showUpgradeLocalDataDialog();
			}
		}
		mMerging = false;
	}

	/**
	 * Reads name and size for every file; version, code and title come from the map file
	 * description only for non-.down files, so .down entries keep version 0 and no title.
	 */
	public static RsfObject getInfo(File file) {
		RsfObject obj = new RsfObject();
		obj.setLocalFileName(file.getName());
		obj.setLocalFileSize(file.length());
		if (file.getName().endsWith(".down") == false) {
			MVFDescription mvf = MVFReader.getDescription(file.toString());
			obj.setLocalVersion(mvf.getVersion());
			obj.setFileCode(mvf.getVersion()); // 将版本号用作文件code
			obj.setTitle(mvf.getName());
		}
		return obj;
	}

	/**
	 * 检测sd卡是否可用
	 */
	public static boolean checkSdAvailable() {
		boolean ret = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return ret;
	}

	/**
	 * 检测sd剩余空间是否足够下载
	 * 
	 * @param path
	 *            下载到本地的路径
	 * @param mustSize
	 *            所需的空间大小
	 * @return true空间足够false空间不够
	 */
	public static boolean checkFreeSpace(String path, long mustSize) {
		try {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			long freeSize = availableBlocks * blockSize;
			DebugManager.println("RsfManager", "mustSize=" + mustSize
					+ "; freeSize=" + freeSize);
			if (mustSize < freeSize) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private static boolean isWifiConnected(Context context) {
		return false;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling folder whose name starts with the same text
			// from matching, and canonical paths resolve ".." segments before the prefix test; an
			// IOException counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			return false;
		}
	}

	private static int bytes2Int(byte[] bytes) {
		return bytes2Int(bytes, 0, bytes.length);
	}

	private static int bytes2Int(byte[] bytes, final int offset, final int len) {
		int value = 0;
		for (int i = len - 1; i >= 0; i--) {
			int b = bytes[offset + i] & 0xff;
			value |= b << ((len - 1 - i) * 8);
		}
		return value;
	}

}
