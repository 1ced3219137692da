/*
 * Builds a list screen of functions that come from ".atb" package files in the directory given by
 * getAppSDcardPath(), plus items a subclass adds with setOtherItems. loadData parses each package
 * header into a DataItem, and setClassify flattens them into parent headers followed by sorted
 * children in the static MDynamicConfigs.mDataItemList, which DetailAdapter shows. checkAndDown
 * fetches the server's app list on a background HttpHandler and posts a result code to mHandler.
 * mHandler then downloads new or changed packages, deletes local packages the server no longer
 * lists, and reloads. Progress dialog 5 stays up until every download in hsDowningApp has reported
 * back.
 */
package com.ellaza.android.dynamic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class MDynamicListActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set when any server entry or local package has a version above the hard-coded client
	 * version; it is never cleared, so once true it stays true for the life of this activity.
	 */
	private boolean bExpiredSoft = false;												// 过期变量
	private String packName;
	private String mSdUnavailableMessage;
	private String mSdFreeSpaceMessage;
	private HttpHandler mHttpHandler;													// 联网请求
	/**
	 * Maps a parent menu id to its child items; rebuilt by each loadData call and read by
	 * setClassify.
	 */
	private HashMap<Integer, ArrayList<DataItem>> hmDataItem;							// 功能 HashMap
	/**
	 * Maps an item id to its item; handleMessage uses it to compare versions with the server list
	 * and to find the file path to overwrite or delete.
	 */
	private HashMap<Integer, DataItem> hmDataItemVersion;								// 版本 HashMap
	/**
	 * Entries parsed from the latest successful server list response; replaced only when that
	 * response has a positive count.
	 */
	private Vector<AppItem> vApps;														// 服务器返回应用数据
	/**
	 * Every icon decoded in loadData is kept here so onDestroy can recycle it; the list grows with
	 * each reload.
	 */
	private ArrayList<BitmapDrawable> mBitmapList = new ArrayList<BitmapDrawable>();	// 存放功能 Bitmap
	private LayoutInflater mInflater;													// Inflate
	private ListView lv_function_list;													// ListView
	/**
	 * Ids of packages whose download has started but whose callback has not yet run; result code 4
	 * closes the progress dialog only once this is empty.
	 */
	private HashSet<Integer> hsDowningApp = new HashSet<Integer>();						// 下载的 ID
	/**
	 * Items from setOtherItems, keyed by parent id; loadData copies them into hmDataItem before
	 * reading files, so they appear after the next load.
	 */
	private HashMap<Integer, ArrayList<DataItem>> hmOtherDataItem = new HashMap<Integer, ArrayList<DataItem>>();
	private HashMap<Integer, DataItem> hmOtherDataItemVersion = new HashMap<Integer, DataItem>();
	
	/**
	 * Looks a resource up by a name such as ":string/get_data_fail" prefixed with this package, so
	 * the class needs no generated R constants; the result is 0 when the name does not resolve.
	 */
	private int getResId(String str) {
		return getResources().getIdentifier(packName + str, null, null);
	}
	
	/** 处理下载结果和结果显示的 Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Result codes: 0 no response, 1 list received, 2 server reports the client expired, 3
			// fetch failed, 4 one package download finished.
			int resultCode = msg.arg1;
			if (resultCode == 0) {
				// 没有可用的功能
				try {
					// dismissDialog throws if dialog 5 was never shown, so every call is wrapped
					// and the exception ignored.
					dismissDialog(5);
				} catch (Exception e) {
				}
				Toast.makeText(MDynamicListActivity.this,
						getString(getResId(":string/moreservices_update_noresult")),
						2000).show();
			} else if (resultCode == 1) {
				// 有可用的功能
				// 判断是否需要下载新的功能
				boolean haveNewItem = false;			// 新功能
				boolean haveDeleteItem = false;			// 删除功能
				if (vApps != null && !vApps.isEmpty()) {
					for (AppItem item : vApps) {
						// 测试服务器的版本号是否高于本地软件的版本, 如果大于本地版本则不允许下载
						try {
							// Both versions become three ints and are compared field by field; for
							// example "V4.7.1" gives {4,7,1} against {4,6,10000}, the middle field
							// 7 > 6 wins, so the entry is skipped and the expired alert is shown
							// later.
							int[] version_id = getVersionInfo(item.version);
							int[] version_sw = getVersionInfo("V4.6.10000");
							if (version_id[0] > version_sw[0]
									|| (version_id[0] == version_sw[0] && version_id[1] > version_sw[1])
									|| (version_id[0] == version_sw[0]
											&& version_id[1] == version_sw[1] && version_id[2] > version_sw[2])) {
								bExpiredSoft = true;
								continue;
							}
						} catch (Exception e) {
						}
						// An unknown id means a new package saved under a fresh name, a known id
						// with a different version means overwriting its existing file, and a
						// matching version needs no download.
						DataItem di = null;
						if (hmDataItemVersion != null)
							di = hmDataItemVersion.get(Integer.valueOf(item.id));
						String filePath = null;
						if (di != null) {
							if (!di.version.equals(item.version)) {
								// 需要更新
								filePath = di.appPath;
							} else
								continue;
						}
						// A missing card or a shortage of space aborts the rest of the loop, so no
						// later packages and no deletions are handled in that pass.
						if (!checkSDCard()) {
							// 判断SD卡是否存在
							try {
								dismissDialog(5);
							} catch (Exception e) {
							}
							showAlert(mSdUnavailableMessage);
							return;
						}
						// checkFreeSpaceOfSD returns true when space is short, so this branch runs
						// when under 5 MB (5,242,880 bytes) are free.
						if (checkFreeSpaceOfSD(getAppSDcardPath(), 1024 * 1024 * 5)) {
							// 判断SD卡是否有足够空间
							try {
								dismissDialog(5);
							} catch (Exception e) {
							}
							showAlert(mSdFreeSpaceMessage);
							return;
						}
						// The id is recorded before the request starts, so the callback's removal
						// always finds it.
						hsDowningApp.add(Integer.valueOf(item.id));
						downApp(item, filePath);
						haveNewItem = true;
					}
				}
				
				// 判断是否需要删除本地多余的功能
				if (hmDataItemVersion != null && hmDataItemVersion.size() > 0) {
					if (vApps != null && !vApps.isEmpty()) {
						Iterator<Map.Entry<Integer, DataItem>> it = hmDataItemVersion
								.entrySet().iterator();
						Map.Entry<Integer, DataItem> entry;
						while (it.hasNext()) {
							entry = it.next();
							boolean isFind = false;			// 默认没有找到
							for (AppItem ai : vApps) {
								// Matching is by id only; a local id absent from every server
								// entry has its file deleted, which drops it from the next load.
								if (entry.getKey().intValue() == ai.id) {
									isFind = true;
									break;
								}
							}
							if (!isFind) {
								// 没有找到, 那么删除之
								File file = new File(entry.getValue().appPath);
								if (file.exists()) {
									file.delete();
									haveDeleteItem = true;
								}
							}
						}
						// 处理完多余的功能
					}
				}
				
				// With new downloads the dialog stays open; each download's code 4 message reloads
				// the list and closes the dialog after the last one.
				if (!haveNewItem && !haveDeleteItem) {
					try {
						dismissDialog(5);
					} catch (Exception e) {
					}
				} else if (!haveNewItem && haveDeleteItem) {
					try {
						dismissDialog(5);
					} catch (Exception e) {
					}
					// Only deletions happened, so the list is rebuilt at once instead of waiting
					// for a download callback.
					loadData();
				}
				if (bExpiredSoft) {
					// 有更新后的软件, 弹出对话框
					showExpiredAlert(getString(getResId(":string/dialog_message46")));
				} else {
					checkVersion();
				}
			} else if (resultCode == 2) {
				// 服务器返回软件已过期
				showExpiredAlert(getString(getResId(":string/dialog_message46")));
				try {
					dismissDialog(5);
				} catch (Exception e) {
				}
			} else if (resultCode == 3) {
				// 获取失败，请稍后重试
				try {
					dismissDialog(5);
				} catch (Exception e) {
				}
				Toast.makeText(MDynamicListActivity.this,
						getString(getResId(":string/get_data_fail")), Toast.LENGTH_LONG)
						.show();
			} else if (resultCode == 4) {
				// 一个功能下载完毕
				if (hsDowningApp == null || hsDowningApp.isEmpty()) {
					try {
						dismissDialog(5);
					} catch (Exception e) {
					}
				}
				loadData();// 从新加载数据
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		packName = getPackageName();
		final int resLayerMoreServices = getResId(":layout/layer_more_services");
		setContentView(resLayerMoreServices);
		mSdUnavailableMessage = getString(getResId(":string/sd_unavailable_fail"));
		mSdFreeSpaceMessage = getString(getResId(":string/sd_nospace_fail"));
		// Without mounted external storage the list view and inflater stay null and the activity
		// leaves through backActivity.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mInflater = LayoutInflater.from(this);
			lv_function_list = (ListView) findViewById(getResId(":id/lv_services_list"));

			// A first run with no packages shows an empty screen; onResume's refresh then fills it
			// from the server.
			if (haveAppFiles()) {
				loadData();
			}
		} else {
			Toast.makeText(MDynamicListActivity.this, mSdUnavailableMessage,
					2000).show();
			backActivity();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		// Putting null for a key in a SharedPreferences editor removes it, so these three stored
		// values are cleared on every entry to this screen.
		editor.putString("POI_ADDRESS", null);
		editor.putString("POI_LOCATION", null);
		editor.putString("POI_CITY", null);
		editor.commit();
	}
	
	/**
	 * 载入数据
	 */
	private void loadData() {
		// Fresh maps are built on each call, so packages deleted since the last load disappear and
		// items from setOtherItems are merged back in.
		hmDataItem = new HashMap<Integer, ArrayList<DataItem>>();
		hmDataItemVersion = new HashMap<Integer, DataItem>();
		if (hmOtherDataItem != null && hmOtherDataItem.size() > 0) {
			hmDataItem.putAll(hmOtherDataItem);
		}
		if (hmOtherDataItemVersion != null && hmOtherDataItemVersion.size() > 0) {
			hmDataItemVersion.putAll(hmOtherDataItemVersion);
		}
		File dir = new File(getAppSDcardPath());
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				// Each ".atb" file starts with a 4-byte length, 16 skipped bytes, a 4-byte version
				// length and the version text in a 16-byte slot, then a 4-byte id, four
				// length-prefixed blocks, a 4-byte intent offset and a 1-byte activity type.
				if (file.getName().toLowerCase().endsWith(".atb")) {
					// 找到后缀名是atb的文件
					RandomAccessFile raf = null;
					try {
						DataItem di = new DataItem();
						di.setAppPath(file.getPath());// 设置文件路径
						raf = new RandomAccessFile(file, "r");
						byte[] tmp4Byte = new byte[4];
						raf.read(tmp4Byte);
						int appLength = ByteArrayUtil.byte2Int(tmp4Byte);// 根据前4个字节判断文件大小
						// A length of 0 is accepted as unknown; any other value must equal the
						// real file size, or the file is treated as broken and deleted in the else
						// branch.
						if (appLength == 0 || appLength == file.length()) { // 前4个字节为0或等于文件大小
							raf.skipBytes(16); // 跳过16字节
							raf.read(tmp4Byte);
							int versionLength = ByteArrayUtil.byte2Int(tmp4Byte);
							if (versionLength > 100) {
								if (file.exists()) {
									file.delete();// 删除无效文件
								}
								continue;
							}
							byte[] versionByte = new byte[versionLength];
							raf.read(versionByte);
							String version = new String(versionByte, "UTF-8");// 读取出版本信息
							di.setVersion(version);// 设置到Data中去，备用

							// Moves past the rest of the 16-byte version slot; a 5-byte version
							// skips 11 bytes to land on the id.
							raf.skipBytes(16 - versionLength);
							raf.read(tmp4Byte);
							int id = ByteArrayUtil.byte2Int(tmp4Byte);// 读取出ID号
							di.setId(id);// 设置到Data中去，备用
							boolean bAailable = true;
							byte[] subByte;
							int iLen;
							int parentID = -1;
							// The four blocks are, in order, title text, icon image bytes, detail
							// text, and an extra block that may carry parent menu data.
							for (int i = 0; i < 4; i++) {
								raf.read(tmp4Byte);
								iLen = ByteArrayUtil.byte2Int(tmp4Byte);
								// A block length above 1 MB (1,048,576) marks the file as corrupt
								// so the whole file is deleted rather than allocating a huge
								// array.
								if (iLen > 1024 * 1024) {
									// 如果值大于1兆，说明数据不对
									bAailable = false;
									break;
								}
								subByte = new byte[iLen];
								raf.read(subByte);
								if (i == 0) {
									String title = new String(subByte, "UTF-8");
									di.setTitle(title);// 设置到Data中去，备用
								} else if (i == 1) {
									BitmapDrawable cbd = null;
									cbd = byteToDrawable(subByte);
									if (cbd != null) {
										di.setDrawable(cbd);// 设置到Data中去，备用
										if (mBitmapList != null)
											mBitmapList.add(cbd);
									}
								} else if (i == 2) {
									String detail = new String(subByte, "UTF-8");
									di.setDetail(detail);// 设置到Data中去，备用
								} else if (i == 3) {
									int startOffset = 0;
									byte[] tmpSubByte = new byte[4];
									System.arraycopy(subByte, startOffset,
											tmpSubByte, 0, 4);
									startOffset += 4;
									int titleId = ByteArrayUtil
											.byte2Int(tmpSubByte);
									// Extra block layout after the 200 marker: 4-byte parent id,
									// 1-byte sort key, 4-byte title length and title, 4-byte icon
									// length and icon; any other marker leaves parentID at -1.
									if (titleId == 200) {
										// 读取出的标识值为200时，后面是父菜单数据
										System.arraycopy(subByte, startOffset,
												tmpSubByte, 0, 4);
										startOffset += 4;
										parentID = ByteArrayUtil
												.byte2Int(tmpSubByte);
										byte tmpSortByte = subByte[startOffset];
										startOffset += 1;
										di.sort = tmpSortByte;
										di.parentID = parentID;
										System.arraycopy(subByte, startOffset,
												tmpSubByte, 0, 4);
										startOffset += 4;
										int kLength = ByteArrayUtil
												.byte2Int(tmpSubByte);
										// Titles of 100 bytes or more, and icons of 50 KB or more,
										// are skipped and not read; their length field is still
										// consumed so the offset is right for the next field.
										if (kLength > 0 && kLength < 100) {
											// 读出父菜单的标题
											byte[] gotoByte = new byte[kLength];
											System.arraycopy(subByte,
													startOffset, gotoByte, 0,
													kLength);
											startOffset += kLength;
											String str = new String(gotoByte,
													"UTF-8");
											di.parentTitle = str;// 此处得到父标题，
										}
										System.arraycopy(subByte, startOffset,
												tmpSubByte, 0, 4);
										startOffset += 4;
										int fLength = ByteArrayUtil
												.byte2Int(tmpSubByte);
										if (fLength > 0 && fLength < 50 * 1024) {
											// 读出父菜单的图片，最长是50K
											byte[] gotoByte = new byte[fLength];
											System.arraycopy(subByte,
													startOffset, gotoByte, 0,
													fLength);
											startOffset += fLength;
											di.parentIcon = ParamsManager
													.byteToDrawable(gotoByte);// 此处得到父图片，
										}
									}
								}
							}
							if (bAailable == false) {
								if (file.exists()) {
									file.delete();// 删除无效文件
								}
								continue;
							}
							raf.read(tmp4Byte);
							int activityOffset = ByteArrayUtil
									.byte2Int(tmp4Byte);
							di.setIntentOffset(activityOffset); // 设置到Data中去，备用
							byte activityType = raf.readByte();
							di.setActivityType(activityType);// 设置到Data中去，备用
							// A package without parent data is read fully but never added to
							// either map, so it neither shows nor takes part in version checks or
							// deletion.
							if (parentID != -1) {
								ArrayList<DataItem> vData = hmDataItem
										.get(Integer.valueOf(parentID));
								if (vData == null) {
									vData = new ArrayList<DataItem>();
									vData.add(di);
									hmDataItem.put(Integer.valueOf(parentID),
											vData);
								} else
									vData.add(di);
								hmDataItemVersion.put(
										Integer.valueOf(di.id), di);
							}
						} else {
							if (file.exists()) {
								file.delete();// 删除无效文件
							}
						}
					} catch (OutOfMemoryError e) {
						try {
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e2) {
						}
					} catch (Error e) {
						try {
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e2) {
						}
					} catch (Exception e) {
						try {
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e2) {
						}
					} finally {
						// Closing in finally also covers the continue statements inside the try,
						// which would otherwise leave the file open.
						try {
							if (raf != null)
								raf.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		// setClassify runs even when the directory is missing or empty, so the list view always
		// gets a new adapter.
		setClassify();
	}
	
	/**
	 * 建立功能分类集合
	 */
	private void setClassify() {
		// Resets the shared list first; if no items were loaded the adapter sees null and shows
		// zero rows.
		MDynamicConfigs.mDataItemList = null;
		if (hmDataItem != null && hmDataItem.size() > 0) {
			MDynamicConfigs.mDataItemList = new ArrayList<DataItem>();
			Iterator<Integer> iteratorListCls = hmDataItem.keySet().iterator();
			Integer nParentID;
			// One header per parent id, built from its first child's parentID and parentTitle, so
			// later children's parent titles are ignored.
			ArrayList<DataItem> alParent = new ArrayList<DataItem>();
			while (iteratorListCls.hasNext()) {
				nParentID = iteratorListCls.next();
				ArrayList<DataItem> alChar = hmDataItem.get(nParentID);
				if (alChar != null && alChar.size() > 0) {
					DataItem itemTemp = new DataItem();
					itemTemp.setId(alChar.get(0).parentID);
					itemTemp.setTitle(alChar.get(0).parentTitle);
					alParent.add(itemTemp);
				}
			}
			// 系统排序
			Collections.sort(alParent);
			for (int i=0; i<alParent.size(); i++) {
				DataItem dataItem = alParent.get(i);
				MDynamicConfigs.mDataItemList.add(dataItem);
				ArrayList<DataItem> alChar = hmDataItem.get(dataItem.id);
				boolean bAvaiableSize = false;
				if (alChar != null && alChar.size() > 0) {
					// 系统排序
					Collections.sort(alChar);
					for (int i2=0; i2<alChar.size(); i2++) {
						DataItem itemTemp = alChar.get(i2);
						int[] version_id = getVersionInfo(itemTemp.version);
						int[] version_sw = getVersionInfo("V4.6.10000");
						// Same three-field comparison as in handleMessage; children newer than the
						// client are left out of the list.
						if (version_id[0] > version_sw[0]
								|| (version_id[0] == version_sw[0] && version_id[1] > version_sw[1])
								|| (version_id[0] == version_sw[0]
										&& version_id[1] == version_sw[1] && version_id[2] > version_sw[2])) {
							// 过期的模块不显示
							continue;
						} else {
							bAvaiableSize = true;
							MDynamicConfigs.mDataItemList.add(itemTemp);
						}
					}
				}
				// A header whose children were all skipped is removed, so a group with only
				// too-new items does not appear.
				if (!bAvaiableSize) {
					MDynamicConfigs.mDataItemList.remove(dataItem);
				}
			}
		}
		lv_function_list.setAdapter(new DetailAdapter());
		lv_function_list.setOnItemClickListener(this);
	}
	
	/**
	 * 刷新
	 */
	private void refresh() {
		// When the subclass wants a network prompt, the fetch starts only after the user confirms
		// (dialog type 0).
		if (onAlertForNet()) {
			showAlert(getString(getResId(":string/dialog_message38")),
					0, null);
		} else {
			checkAndDown();
		}
	}
	
	/**
	 * 显示Alert
	 */
	private void showAlert(String word, final int type, final DataItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the search key keeps it from acting while the dialog is up; the other
				// alerts do the same.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		builder.setPositiveButton(getString(getResId(":string/button_text_ok")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (type) {
						case 0:
							checkAndDown();
							break;
						case 1:
							startConnectForNet();
							DataContainer.clearActivityId();// 清空意图数据池
							onSaveAndFinish(new DynamicData(
									item.activityType,
									item.id, item.appPath,
									item.intentOffset));
							break;
						}
					}
				});
		builder.setNegativeButton(getString(getResId(":string/button_text_cancel")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling leaves the screen only when there are no local packages,
						// since the list would otherwise stay empty.
						if (!haveAppFiles()) {
							backActivity();
						}
					}
				});
		builder.show();
	}
	
	/**
	 * 显示过期Alert
	 */
	private void showExpiredAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		builder.setPositiveButton(getString(getResId(":string/button_text_ok")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming the expired alert ends the activity through the subclass,
						// while cancelling takes the normal back path.
						onDestroyAndFinish();
					}
				});
		builder.setNegativeButton(getString(getResId(":string/button_text_cancel")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						backActivity();
					}
				});
		builder.show();
	}

	private void checkVersion() {
	}

	/** 检查并下载 */
	private void checkAndDown() {
		// Its return value is ignored; the request is made whatever it returns.
		startConnectForNet();
		mHttpHandler = createHttpConnection();
		mHttpHandler.setRequestType(0);
		mHttpHandler.setRequestMethod(0);
		mHttpHandler.setUseCache(false);
		// The client version is sent with the request, so the server can answer with the "expired"
		// reply that becomes result code 2.
		mHttpHandler.setRequestUrl(getAppListUrl()+
				"&version=" + "V4.6.10000");
		mHttpHandler.setHttpListener(new HttpConnectionListener() {
			public void downloadEnd(HttpHandler th, Object ojb) {
				ByteArrayInputStream fis = null;
				int iLen;
				// Stays 0 when the response is null; once a response exists it becomes 1 and only
				// the explicit expired or failed replies change it.
				int resultCode = 0;
				byte[] bytesbFind;
				if (ojb != null) {
					resultCode = 1;
					try {
						fis = new ByteArrayInputStream((byte[]) ojb);
						// The response starts with a 2-byte entry count; each entry is a 4-byte
						// version length and version, a 4-byte id, and a 4-byte URL length and
						// URL.
						bytesbFind = new byte[2];
						fis.read(bytesbFind);
						int bFind = ByteArrayUtil.byte2Int(bytesbFind);
						if (bFind > 0) {
							vApps = new Vector<AppItem>();
							byte[] readByte = new byte[4];
							for (int i=0; i<bFind; i++) {
								fis.read(readByte);
								iLen = ByteArrayUtil.byte2Int(readByte);
								String versionValue = "";
								// Versions of 100 bytes or more and URLs of 1024 bytes or more are
								// not read and stay empty, so the rest of that entry is then read
								// from the wrong position.
								if (iLen < 100) {
									byte[] version_Value = new byte[iLen];
									fis.read(version_Value);
									versionValue = new String(version_Value, "UTF-8");
								}
								fis.read(readByte);
								int idValue = ByteArrayUtil.byte2Int(readByte);
								fis.read(readByte);
								iLen = ByteArrayUtil.byte2Int(readByte);
								String urlValue = "";
								if (iLen < 1024) {
									byte[] url_value = new byte[iLen];
									fis.read(url_value);
									urlValue = new String(url_value, "UTF-8");
								}
								vApps.addElement(new AppItem(idValue, versionValue, urlValue));
							}
						} else if (bFind == 0) {
							bytesbFind = new byte[2];
							fis.read(bytesbFind);
							// 当为零的时候, 再读取一个数, 等于1则是过期的, 否则就是获取失败
							bFind = ByteArrayUtil.byte2Int(bytesbFind);
							if (bFind == 1) {
								resultCode = 2;
							} else {
								resultCode = 3;
							}
						}

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Posting through the handler moves the result to the UI thread; mHandler is null
				// after onDestroy, so late replies are dropped.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
			}
		});
		// The dialog is shown before execute so it is already up when the reply arrives.
		showDialog(5);
		mHttpHandler.execute();
	}
	
	private int[] getVersionInfo(String info) {
		// Strips any V or v, splits on dots and keeps up to three numbers, defaulting missing or
		// non-numeric parts to 0; "5.1" gives {5,1,0} and "" gives {0,0,0}.
		String[] versions = info.replace("V", "").replace("v", "").split("\\.");
		int[] version_id = new int[3];
		if (versions.length > 0)
			version_id[0] = str2Int(versions[0]);
		if (versions.length > 1)
			version_id[1] = str2Int(versions[1]);
		if (versions.length > 2)
			version_id[2] = str2Int(versions[2]);
		return version_id;
	}
	
	private int str2Int(String value) {
		int value_init = 0;
		try {
			// Non-numeric text and null both land in the catch and yield 0.
			value_init = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return value_init;
	}

	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		builder.setPositiveButton(getString(getResId(":string/button_text_ok")), null);
		builder.show();
	}

	/**
	 * Only the mounted state counts; a read-only card fails this check.
	 */
	private static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 下载功能数据包
	 */
	private void downApp(final AppItem item, String path) {
		try {
			final File file;
			// Creates the package directory on first download so the FileOutputStream below can
			// open its file.
			if (!new File(getAppSDcardPath()).exists()) {
				new File(getAppSDcardPath()).mkdirs();
			}
			if (path != null)
				file = new File(path);
			else
				file = new File(getAppSDcardPath() + "/" + item.id + ".atb");
			HttpHandler http = createHttpConnection();
			http.setRequestType(0);
			http.setRequestMethod(1);
			http.setUseCache(false);
			http.setRequestUrl(item.url);
			http.setHttpListener(new HttpConnectionListener() {
				public void downloadEnd(HttpHandler th, Object ojb) {
					if (ojb != null) {
						FileOutputStream out = null;
						try {
							byte[] bytes = (byte[]) ojb;
							// The file is written only after the whole body has arrived, so an
							// update overwrites the old package in one pass.
							out = new FileOutputStream(file);
							out.write(bytes, 0, bytes.length);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (out != null)
									out.close();
							} catch (Exception e) {
							}
						}
					}
					// Runs even when the response is null or the write failed, so the pending set
					// always shrinks and the dialog can close.
					hsDowningApp.remove(item.id);
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = 4;
						mHandler.sendMessage(msg);
					}
				}
			});
			showDialog(5);
			http.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 本地是否有可用的数据 */
	private boolean haveAppFiles() {
		boolean bHaveApp = false;
		File dir = new File(getAppSDcardPath());
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.getName().toLowerCase().endsWith(".atb")) {
					bHaveApp = true;
					break;
				}
			}
		}
		return bHaveApp;
	}
	
	/**
	 * One entry from the server list: package id, version string and download URL.
	 */
	private class AppItem {
		public int id;
		public String version;
		public String url;

		public AppItem(int _id, String _version, String _url) {
			this.id = _id;
			this.version = _version;
			this.url = _url;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(getResId(":string/dialog_message24")));
			progressDialog.setIndeterminate(true);
			// Dialog 5 is the shared progress dialog for both the list request and package
			// downloads.
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					boolean isConsumed = true;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back cancels only the list request held in mHttpHandler; package
						// downloads started by downApp are not stored and keep running.
						if (mHttpHandler != null) {
							mHttpHandler.cancel(true);
						}
						if (!haveAppFiles()) {
							// 返回
							backActivity();
						}
						// Returning false for back lets the default handling cancel the dialog
						// after the cleanup above.
						isConsumed = false;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					} else {
						isConsumed = false;
					}
					return isConsumed;
				}
			});
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		cleanDynamicData();								// 清空其他类里面的数据
		// Reads the adapter's de-duplicated list rather than the shared one, so the position
		// matches the row that was tapped.
		ArrayList<DataItem> shownList = ((DetailAdapter) adapterView.getAdapter()).mDataItemList;
		if (shownList != null && !shownList.isEmpty()) {
			if (shownList.size() > position) {
				final DataItem item = shownList.get(position);
				if (item != null) {
					// Header rows and items from setOtherItems have no package path and do nothing
					// when tapped.
					if (item.appPath == null || "".equals(item.appPath)) {
						return;
					}
					if (onAlertForNet()) {
						showAlert(getString(getResId(":string/dialog_message38")),
								1, item);
					} else {
						DataContainer.clearActivityId();// 清空意图数据池
						DynamicData data = new DynamicData(item.activityType,
								item.id, item.appPath, item.intentOffset);
						// 加入Intent
						Intent newIntent = new Intent();
						// The same launch data is put both into DynamicData and into the Intent
						// extras, keyed by these names.
						newIntent.putExtra("ACTIVITY_TYPE", item.activityType);
						newIntent.putExtra("APP_ID", item.id);
						newIntent.putExtra("APP_FILE_PATH",
								item.appPath);
						newIntent.putExtra(
								"NEW_ITEM_APPOFFSET",
								item.intentOffset);
						data.setIntent(newIntent);
						onSaveAndFinish(data);
					}
				}
			}
		}
	}
	
	/**
	 * 添加非数据包提供的功能项
	 */
	public void setOtherItems(int itemId, String itemTitle, String itemDetail, int sort, int parentId, String parentTitle, int iconId) {
		DataItem di = new DataItem();
		di.setAppPath(null);
		di.setVersion("");
		di.setId(itemId);
		di.setTitle(itemTitle);
		di.setDrawable(getResources().getDrawable(iconId));
		di.setDetail(itemDetail);
		di.sort = sort;
		di.parentID = parentId;
		di.parentTitle = parentTitle;
		di.parentIcon = null;
		// Items are grouped by parent id like parsed packages, so they can share a header with
		// downloaded functions.
		if (hmOtherDataItem.containsKey(Integer.valueOf(di.parentID))) {
			hmOtherDataItem.get(Integer.valueOf(di.parentID)).add(di);
		} else {
			ArrayList<DataItem> vData = new ArrayList<DataItem>();
			vData.add(di);
			hmOtherDataItem.put(Integer.valueOf(di.parentID),
					vData);
		}
		hmOtherDataItemVersion.put(Integer.valueOf(di.id), di);
	}
	
	/**
	 * 重写 onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh entry gets an icon only when the subclass returns a positive resource id.
		int iconRes = getMenuIconResId();
		MenuItem mi = menu.add(0, 0, 
				0, getResId(":string/menu_tmc_refresh"));
		if (iconRes > 0) {
			mi.setIcon(iconRes);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Menu item 0 is the only entry; it reruns the server check, with the network prompt
			// if the subclass requires it.
			refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed = true;
		// Back is always consumed here and routed to backActivity, bypassing the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		} else {
			dealed = super.onKeyDown(keyCode, event);
		}
		return dealed;
	}
	
	// 字节数组转换为Drawable对象
	private static final BitmapDrawable byteToDrawable(byte[] icon) {
		// 利用 BitmapFactory 将字节数组转换为图片
		try {
			// Returns null for bytes that do not decode or when memory runs out, and callers then
			// leave the item without an icon.
			Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length, null);
			if (bmp != null) {
				return new BitmapDrawable(bmp);
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The static flag makes the automatic server check happen once per process, not on every
		// resume.
		if (!MDynamicConfigs.bHaveFirstLoadApp) {
			MDynamicConfigs.bHaveFirstLoadApp = true;
			refresh();
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the handler first makes pending HTTP callbacks skip posting to this destroyed
		// activity.
		mHandler = null;
		if (mBitmapList != null) {
			// Detaches each drawable before recycling its bitmap, so no view keeps a callback to a
			// recycled image.
			for (int i=mBitmapList.size()-1; i>=0; i--) {
				try {
					BitmapDrawable bd = mBitmapList.get(i);
					if (bd != null) {
						bd.setCallback(null);
						Bitmap bp = bd.getBitmap();
						if (bp != null && !bp.isRecycled()) {
							bp.recycle();
						}
					}
				} catch (Exception e) {
				}
			}
			mBitmapList.clear();
		}
	}
	
	/**
	 * 检查剩余空间，不够存储mustSize时返回true
	 * 
	 * @param mustSize
	 *            单位为Byte
	 */
	private static boolean checkFreeSpaceOfSD(String filePath, long mustSize) {
		try {
			boolean haveEnoughBytes = false;
			StatFs sf = new StatFs(filePath);
			/* 获取单个数据块的大小(Byte) */
			long blockSize = sf.getBlockSize();
			/* 空闲的数据块的数量 */
			long freeBlocks = sf.getAvailableBlocks();
			long blockK = blockSize;
			long freeSd = (freeBlocks * blockK);// 单位Byte
			// Returns true when space is short and false when enough is free or StatFs fails; for
			// example 1,000 free blocks of 4,096 bytes give 4,096,000 < 5,242,880, so true.
			if (mustSize > freeSd) {
				haveEnoughBytes = true;
			}
			return haveEnoughBytes;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Appends one timestamped line, encoded in GBK, to a fixed file on external storage.
	 */
	private void writeDebug(String content) {
		long t = System.currentTimeMillis();
		SimpleDateFormat mSdfLog = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.S");
		OutputStream os = null;
		try {
			File fp = new File("/sdcard/mapbar/mapbar_htc.txt");
			os = new FileOutputStream(fp, true);
			StringBuilder sb = new StringBuilder();
			sb.append(mSdfLog.format(t)).append(" ");
			sb.append(content).append("\n");
			os.write(sb.toString().getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Shows the flattened list as rows of two kinds: child items with icon, title and detail, and
	 * text-only parent headers.
	 */
	private class DetailAdapter extends BaseAdapter {
		private int mCount = 0;
		public ArrayList<DataItem> mDataItemList = new ArrayList<DataItem>();

		private int listItemId1;
		private int listItemId2;
		private int viewId1;
		private int viewId2;
		private int viewId3;
		private int viewId4;

		/**
		 * Takes a snapshot of the shared list at creation, keeping only the first item with each
		 * title, so any later item with an equal title is dropped, even a header and a child that
		 * share one.
		 */
		public DetailAdapter() {
			if (MDynamicConfigs.mDataItemList != null) {
				for (DataItem inItem : MDynamicConfigs.mDataItemList) {
					System.out.println(inItem.title + " == " + checkIfin(inItem));
					if (!checkIfin(inItem)) {
						mDataItemList.add(inItem);
					}
				}
				mCount = mDataItemList.size();
				System.out.println("count "+ mCount);
			}
			listItemId1 = getResId(":layout/list_services_item");
			listItemId2 = getResId(":layout/more_service_item");
			viewId1 = getResId(":id/icon1");
			viewId2 = getResId(":id/text1");
			viewId3 = getResId(":id/text2");
			viewId4 = getResId(":id/moreservices_text1");
		}

		private boolean checkIfin(DataItem inItem) {
			for (DataItem useItem : mDataItemList) {
				// Titles are compared with equals, and two null titles count as equal.
				if (useItem.title == null ? inItem.title == null : useItem.title.equals(inItem.title)){
					return true;
				}
			}
			return false;
		}

		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			// Returns the position, not the item; onItemClick reads mDataItemList directly
			// instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}
		class ViewTextHolder{
			TextView item_text1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final DataItem di = mDataItemList.get(position);
			if (di != null) {
				// Rows with a parent id use the icon layout and rows with parentID -1 the
				// text-only one; getItemViewType uses the same test so recycled views always match
				// the holder type they carry.
				if (di.parentID != -1) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(listItemId1, null);
					holder = new ViewHolder();
					holder.icon1 = (ImageView) convertView
							.findViewById(viewId1);
					holder.item_text1 = (TextView) convertView
							.findViewById(viewId2);
					holder.item_text2 = (TextView) convertView
							.findViewById(viewId3);
					convertView.setTag(holder);
					}else{
						holder = (ViewHolder) convertView.getTag();
					}
				if (di.title != null && !"".equals(di.title)) {
					holder.item_text1.setText(di.title);
				}
				if (di.detail != null && !"".equals(di.detail)) {
					holder.item_text2.setText(di.detail);
				}
				if (di.iconImage != null) {
					holder.icon1
							.setImageDrawable(di.iconImage);
				}
				}else{
					ViewTextHolder tholder;
					if(convertView == null){
						convertView = mInflater.inflate(listItemId2, null);
						tholder = new ViewTextHolder();
						tholder.item_text1 = (TextView) convertView
								.findViewById(viewId4);
						convertView.setTag(tholder);
					}else{
						tholder = (ViewTextHolder) convertView.getTag();
					}
					if (di.title != null && !"".equals(di.title)) {
						tholder.item_text1.setText(di.title);
					}
				}
			} else {
				convertView = mInflater.inflate(listItemId1, null);
			}
			// The row's view id is set to its position.
			convertView.setId(position);
			return convertView;
		}
		
		/**
		 * 功能项为类型0，父菜单标题为类型1
		 */
		@Override
		public int getItemViewType(int position) {
			final DataItem di = mDataItemList.get(position);
			if(di.parentID != -1){
				return 0;
			}else{
				return 1;
			}
			
		}
		/**
		 * 有两种类型 0 1
		 */
		@Override
		public int getViewTypeCount() {
			// Must match the two values getItemViewType returns, or recycled views could be passed
			// to the wrong branch.
			return 2;
		}

	}
	
	// ----------------------------------------------------------------------------------------------------
	// 要求子类实现
	
	/** 按下菜单键后显示的菜单图标 */
	public abstract int getMenuIconResId();
	
	/** 进入 Activity 前清空静态意图数据 */
	public abstract void cleanDynamicData();

	/** 获取应用列表 URL */
	public abstract String getAppListUrl();
	
	/** 获取联网请求 */
	public abstract HttpHandler createHttpConnection();
	
	/** 请求联网前调用 */
	public abstract boolean startConnectForNet();
	
	/** 保存意图, 跳转 Activity, 并销毁自身 */
	public abstract boolean onSaveAndFinish(final DynamicData data);
	
	/** 销毁自身 */
	public abstract boolean onDestroyAndFinish();

	/** 返回时调用 */
	public abstract void backActivity();
	
	/** 是否需要弹出联网提示 */
	public abstract boolean onAlertForNet();

	/** 获取应用存储目录, 不带最后一个斜杠 */
	public abstract String getAppSDcardPath();

}
