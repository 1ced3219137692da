/*
 * Lists service modules stored as ".atb" files in a directory the subclass supplies, grouped under
 * category headers, and launches the module the user picks. onCreate parses the local files
 * through loadData, which merges them with items registered by setOtherItems. setClassify then
 * builds the ordered header and child list in MDynamicConfigs.mDataItemList, which DetailAdapter
 * displays. A refresh runs when onResume finds MDynamicConfigs.bHaveFirstLoadApp false, or when
 * the menu item is chosen. checkAndDown fetches the server's app list and posts a result code to
 * mHandler, which downloads new or changed files via downApp, deletes local files the server no
 * longer lists, and reloads. Subclasses supply networking, paths, URLs and navigation through the
 * abstract methods.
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

import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class MDynamicNaviListActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * DetailAdapter uses this to inflate its row layouts.
	 */
	private LayoutInflater mInflater;

	private String mSdUnavailableMessage;
	/**
	 * Shown by mHandler when a new download would need more free space than the storage has.
	 */
	private String mSdFreeSpaceMessage;

	private ListView lv_function_list;

	/**
	 * Items grouped by category id (parentID), rebuilt on every loadData call and read by
	 * setClassify.
	 */
	private HashMap<Integer, ArrayList<DataItem>> hmDataItem;
	/**
	 * Items keyed by their own id; mHandler uses it to compare versions with the server, find the
	 * file to overwrite, and find files to delete.
	 */
	private HashMap<Integer, DataItem> hmDataItemVersion;
	private String packName;
	/**
	 * Set when any server entry needs a newer app version than "V4.6.10000"; it is only ever set
	 * to true, so once set it stays set for this activity.
	 */
	private boolean bExpiredSoft = false;
	/**
	 * Icons decoded from .atb files, kept so onDestroy can recycle their bitmaps.
	 */
	private ArrayList<BitmapDrawable> mBitmapList = new ArrayList<BitmapDrawable>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView or the call fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		packName = getPackageName();
		int contentViewId = getResId(":layout/layer_more_services");

		this.setContentView(contentViewId);

		mSdUnavailableMessage = getString(getResId(":string/sd_unavailable_fail"));
		mSdFreeSpaceMessage = getString(getResId(":string/sd_nospace_fail"));

		mInflater = LayoutInflater.from(this);

		lv_function_list = (ListView) this.findViewById(getResId(":id/lv_services_list"));

		// With no .atb files, loadData is skipped, so no adapter is set on the list until a later
		// loadData call runs.
		if (haveAppFiles()) {
			loadData();
		}
		// Clears three POI keys each time the screen is created; putString with null removes a
		// key.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("POI_ADDRESS", null);
        editor.putString("POI_LOCATION", null);
        editor.putString("POI_CITY", null);
        editor.commit();
	}
	
	/**
	 * Resolves a resource by name in this package. For example, ":layout/layer_more_services"
	 * becomes "<package>:layout/layer_more_services"; getIdentifier returns 0 when the name does
	 * not exist.
	 */
	private int getResId(String resName){
		return getResources().getIdentifier(packName + resName, null, null);
	}

	/**
	 * The header read here is: a 4-byte total length, 16 skipped bytes, a 4-byte version length,
	 * the version padded to 16 bytes, a 4-byte id, four length-prefixed fields, a 4-byte intent
	 * offset and a 1-byte activity type. Any file that fails a check or throws while being read is
	 * deleted from storage.
	 */
	private void loadData() {
		// Fresh maps on each call, so a reload after downloads or deletions drops the previous
		// state; items from setOtherItems are copied in first.
		hmDataItem = new HashMap<Integer, ArrayList<DataItem>>();
		hmDataItemVersion = new HashMap<Integer, DataItem>();
		if(hmOtherDataItem != null && hmOtherDataItem.size() > 0) {
			hmDataItem.putAll(hmOtherDataItem);
		}
		if(hmOtherDataItemVersion != null && hmOtherDataItemVersion.size() > 0) {
			hmDataItemVersion.putAll(hmOtherDataItemVersion);
		}
		File fPath = new File(getAppSDcardPath());
		File[] files = fPath.listFiles();
		if (files != null) {
			for (File f : files) {
				// The extension match ignores case, so ".ATB" files are parsed too.
				if (f.getName().toLowerCase().endsWith(".atb")) {
					RandomAccessFile raf = null;
					try {
						DataItem dataItem = new DataItem();
						dataItem.setAppPath(f.getPath());
						raf = new RandomAccessFile(f, "r");
						byte[] bytesLen = new byte[4];
						raf.read(bytesLen);
						int len = ByteArrayUtil.byte2Int(bytesLen);
						// A stored length of 0 skips this check; any other value must equal the
						// file size, or the file is deleted as truncated or corrupt.
						if (len != 0 && len != f.length()) {
							if (f.exists()) {
								f.delete();
							}
							continue;
						}
						raf.skipBytes(16);

						raf.read(bytesLen);
						int versionLength = ByteArrayUtil.byte2Int(bytesLen);
						// Version text longer than 100 bytes marks the file as bad. The skip below
						// keeps the version field 16 bytes wide: "V4.6.1" is 6 bytes, so 10 bytes
						// are skipped.
						if (versionLength > 100) {
							if (f.exists()) {
								f.delete();
							}
							continue;
						}
						byte[] version = new byte[versionLength];
						raf.read(version);
						String vstr = new String(version, "UTF-8");
						dataItem.setVersion(vstr);
						raf.skipBytes(16 - versionLength);

						raf.read(bytesLen);
						int id = ByteArrayUtil.byte2Int(bytesLen);
						dataItem.setId(id);

						// Cleared when any of the four fields claims more than 1 MB, which deletes
						// the file after the loop.
						boolean bAailable = true;
						int parentID = -1;
						// The four fields come in this order: title, icon image bytes, detail
						// text, and the category block.
						for (int i = 0; i < 4; i++) {
							raf.read(bytesLen);
							int strlen = ByteArrayUtil.byte2Int(bytesLen);
							if (strlen > 1024 * 1024) {
								bAailable = false;
								break;
							}
							byte[] valueName = new byte[strlen];
							raf.read(valueName);
							if (i == 0) {
								String title = new String(valueName, "UTF-8");
								dataItem.setTitle(title);
							} else if (i == 1) {
								// A null decode result leaves the item without an icon and does
								// not reject the file.
								BitmapDrawable bd = byteToDrawable(valueName);
								if(bd != null) {
									dataItem.setDrawable(bd);
									if(mBitmapList != null) {
										mBitmapList.add(bd);
									}
								}
							} else if (i == 2) {
								String detail = new String(valueName, "UTF-8");
								dataItem.setDetail(detail);
							} else if (i == 3) {// 分类信息：数据码、分类id、排序、分类名称长度及名称、分类图标长度及图标
								// Only when the block starts with 200 does it carry, in order: a
								// parent id, a 1-byte sort value, a length-prefixed title (kept if
								// 1 to 99 bytes) and a length-prefixed icon (kept if under 50 KB).
								int offset = 0;
								byte[] tmp4Byte = new byte[4];
								System.arraycopy(valueName, offset, tmp4Byte, 0, 4);
								offset += 4;
								int dataCode = ByteArrayUtil.byte2Int(tmp4Byte);
								if(dataCode == 200) {
									// dataCode == 200表示需要显示分类信息
									System.arraycopy(valueName, offset, tmp4Byte, 0, 4);
									offset += 4;
									parentID = ByteArrayUtil.byte2Int(tmp4Byte);
									dataItem.sort = valueName[offset];
									offset += 1;
									dataItem.parentID = parentID;
									System.arraycopy(valueName, offset, tmp4Byte, 0, 4);
									offset += 4;
									int nTileLen = ByteArrayUtil.byte2Int(tmp4Byte);
									if(nTileLen > 0 && nTileLen < 100) {
										byte[] tmpTile = new byte[nTileLen];
										System.arraycopy(valueName, offset, tmpTile, 0, nTileLen);
										offset += nTileLen;
										dataItem.parentTitle = new String(tmpTile, "UTF-8");
									}
									System.arraycopy(valueName, offset, tmp4Byte, 0, 4);
									offset += 4;
									int nLen = ByteArrayUtil.byte2Int(tmp4Byte);
									if(nLen > 0 && nLen < 50 * 1024) {
										byte[] tmpIcon = new byte[nLen];
										System.arraycopy(valueName, offset, tmpIcon, 0, nLen);
										offset += nLen;
										dataItem.parentIcon = ParamsManager.byteToDrawable(tmpIcon);
									}
								}
							}
						}

						if (!bAailable) {
							if (f.exists()) {
								f.delete();
							}
							continue;
						}
						// The intent offset and activity type are passed to DynamicData when the
						// item is launched.
						raf.read(bytesLen);
						int offset = ByteArrayUtil.byte2Int(bytesLen);
						dataItem.setIntentOffset(offset);
						byte bActivityType = raf.readByte();
						dataItem.setActivityType(bActivityType);

						// Only items whose category block set a parent id are stored, so files
						// without code 200 never appear in the list or in the version map.
						if (parentID != -1) {
							if (hmDataItem.containsKey(parentID)) {
								hmDataItem.get(parentID).add(dataItem);
							} else {
								ArrayList<DataItem> vData = new ArrayList<DataItem>();
								vData.add(dataItem);
								hmDataItem.put(parentID, vData);
							}
							hmDataItemVersion.put(dataItem.id, dataItem);
						}
					} catch (OutOfMemoryError e) {
						try {
							if (f.exists()) {
								f.delete();
							}
						} catch (Exception ex) {
						}
					} catch (Error e) {
						try {
							if (f.exists()) {
								f.delete();
							}
						} catch (Exception ex) {
						}
					} catch (Exception e) {
						try {
							if (f.exists()) {
								f.delete();
							}
						} catch (Exception ex) {
						}
					} finally {
						try {
							if (raf != null) {
								raf.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		}
		// Runs even when no file matched, so the list still shows items from setOtherItems.
		setClassify();
	}

	/**
	 * Builds a flat list of one header per category followed by its visible children. getView
	 * draws items whose parentID is -1 with the header layout.
	 */
	private void setClassify() {
		// Reset first so an empty map leaves no stale entries from an earlier load.
		MDynamicConfigs.mDataItemList = null;
		if (hmDataItem != null && hmDataItem.size() > 0) {
			MDynamicConfigs.mDataItemList = new ArrayList<DataItem>();
			Iterator<Integer> it = hmDataItem.keySet().iterator();
			ArrayList<DataItem> alParent = new ArrayList<DataItem>();
			while (it.hasNext()) {
				Integer key = it.next();
				ArrayList<DataItem> al = hmDataItem.get(key);
				if (al != null && al.size() > 0) {
					DataItem parent = new DataItem();
					// Each header takes the category id and title from the first child in that
					// category.
					parent.setId(al.get(0).parentID);
					parent.setTitle(al.get(0).parentTitle);
					alParent.add(parent);
				}
			}
			Collections.sort(alParent);
			for (int i = 0; i < alParent.size(); i++) {
				DataItem parent = alParent.get(i);
				MDynamicConfigs.mDataItemList.add(parent);
				ArrayList<DataItem> al = hmDataItem.get(parent.id);
				int nAvailable = 0;
				if (al != null && al.size() > 0) {
					Collections.sort(al);
					for (int j = 0; j < al.size(); j++) {
						DataItem item = al.get(j);
						// Hides items needing a newer app. For example, "V4.7.0" gives [4,7,0]
						// against [4,6,10000]: majors match and 7 > 6, so the item is hidden.
						// "V4.6.9999" is shown.
						int[] atbVersion = getVersionInfo(item.version);
						int[] softVersion = getVersionInfo("V4.6.10000");
						if (atbVersion[0] > softVersion[0]
								|| (atbVersion[0] == softVersion[0] && atbVersion[1] > softVersion[1])
								|| (atbVersion[0] == softVersion[0]
										&& atbVersion[1] == softVersion[1] && atbVersion[2] > softVersion[2])) {

						} else {
							nAvailable++;
							MDynamicConfigs.mDataItemList.add(item);
						}
					}
				}
				// A category whose children were all hidden loses its header again.
				if (nAvailable == 0) {
					MDynamicConfigs.mDataItemList.remove(parent);
				}
			}
		}
		// A new adapter takes a snapshot of the static list, so this must run after every change
		// to it.
		lv_function_list.setAdapter(new DetailAdapter());
		lv_function_list.setOnItemClickListener(this);
	}

	/**
	 * When the subclass asks for confirmation, the alert runs checkAndDown only after OK (type 0).
	 */
	private void refresh() {
		if (onAlertForNet()) {
			showAlert(getString(getResId(":string/dialog_message38")), 0, null);
		} else {
			checkAndDown();
		}
	}

	/**
	 * Type 0 starts the list download and type 1 launches the item, so item must be non-null for
	 * type 1. Cancel leaves the screen only when no .atb files exist.
	 */
	private void showAlert(String word, final int type, final DataItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MDynamicNaviListActivity.this);

		builder.setMessage(word);
		// The Search key is swallowed so it cannot act while the alert is open.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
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

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (type) {
						case 0:
							checkAndDown();
							break;
						case 1:
							startConnectForNet();
							DataContainer.clearActivityId();
							// Unlike the direct path in onItemClick, this DynamicData carries no
							// Intent extras.
							onSaveAndFinish(new DynamicData(item.activityType,
									item.id, item.appPath, item.intentOffset));
							break;
						}
					}
				});
		builder.setNegativeButton(getString(getResId(":string/button_text_cancel")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!haveAppFiles()) {
							backActivity();
						}
					}
				});

		builder.show();
	}

	/**
	 * OK calls onDestroyAndFinish and Cancel calls backActivity.
	 */
	private void showExpiredAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MDynamicNaviListActivity.this);

		builder.setMessage(word);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}

		});
		builder.setPositiveButton(getString(getResId(":string/button_text_ok")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						onDestroyAndFinish();
					}
				});
		builder.setNegativeButton(getString(getResId(":string/button_text_cancel")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						backActivity();
					}
				});

		builder.show();
	}

	private HttpHandler mHttpHandler;

	/**
	 * Filled by the app-list listener in checkAndDown and read by mHandler once code 1 arrives.
	 */
	private Vector<AppItem> vApps;

	/**
	 * Ids of downloads in flight; code 4 dismisses the progress dialog only once this set is
	 * empty.
	 */
	private HashSet<Integer> hsDowningApp = new HashSet<Integer>();

	/**
	 * Built-in entries registered by setOtherItems; only those registered before a loadData call
	 * are merged into that call.
	 */
	private HashMap<Integer, ArrayList<DataItem>> hmOtherDataItem = new HashMap<Integer, ArrayList<DataItem>>();
	private HashMap<Integer, DataItem> hmOtherDataItemVersion = new HashMap<Integer, DataItem>();

	/**
	 * Dispatches network results. Codes: 0 means no data; 1 means a list was parsed (a parse
	 * exception also reports 1); 2 and 3 mean the server listed no apps, with its flag set or
	 * unset; 4 means one download finished.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int resultCode = msg.arg1;
			if (resultCode == 0) { //没有返回结果
				try{
					dismissDialog(5);
				}catch(Exception e){}
				Toast.makeText(MDynamicNaviListActivity.this,
						getString(getResId(":string/moreservices_update_noresult")), 2000).show();
			} else if (resultCode == 1) { //有下载结果
				boolean bModified = false;
				if (vApps != null && !vApps.isEmpty()) {
					
					for (AppItem app : vApps) {
						try {
							// Applies the same version gate as setClassify; an entry needing a
							// newer app sets bExpiredSoft and is skipped.
							int[] atbVersion = getVersionInfo(app.version);
							int[] softVersion = getVersionInfo("V4.6.10000");
							if (atbVersion[0] > softVersion[0]
							    || (atbVersion[0] == softVersion[0] && atbVersion[1] > softVersion[1])
								|| (atbVersion[0] == softVersion[0]  && atbVersion[1] == softVersion[1]  && atbVersion[2] > softVersion[2])) {
								bExpiredSoft = true;
								continue;
							}
						} catch (Exception e) {
						}

						DataItem item = null;
						if (hmDataItemVersion != null) {
							item = hmDataItemVersion.get(app.id);
						}
						String savePath = null;
						// An entry already stored with the same version is skipped, and a changed
						// version overwrites the existing file. A new id first needs 5 MB free;
						// otherwise the alert shows and the return also skips the deletion pass.
						if (item != null) {
							if (item.version.equals(app.version)) {
								continue;
							} else {
								savePath = item.appPath;
							}
						} else {
							if (checkFreeSpaceOfSD(getAppSDcardPath(), 5 * 1024 * 1024)) {
								try{
									dismissDialog(5);
								}catch(Exception e){}
								showAlert(mSdFreeSpaceMessage);
								return;
							}
						}
						// Recorded before the download starts so the code 4 handler can tell when
						// the last one ends.
						hsDowningApp.add(app.id);
						downApp(app, savePath);
						bModified = true;
					}
				}

				boolean bDeleted = false;
				// Deletes local files whose ids the server no longer lists; built-in items have a
				// null appPath and are skipped.
				if (hmDataItemVersion != null && hmDataItemVersion.size() > 0 && vApps != null && !vApps.isEmpty()) {
					Iterator<Map.Entry<Integer, DataItem>> itLocal = hmDataItemVersion.entrySet().iterator();
					while (itLocal.hasNext()) {
						Map.Entry<Integer, DataItem> etLocal = itLocal.next();
						if (etLocal != null) {
							boolean bFind = false;
							for (AppItem app : vApps) {
								// The Integer key is unboxed, so this compares values rather than
								// references.
								if (etLocal.getKey() == app.id) {
									bFind = true;
									break;
								}
							}
							if (!bFind) {
								if (etLocal.getValue() != null && etLocal.getValue().appPath != null) {
									File f = new File(etLocal.getValue().appPath);
									if (f.exists()) {
										f.delete();
										bDeleted = true;
									}
								}
							}
						}
					}
				}
				// If downloads were started, the dialog stays up until their code 4 messages. If
				// files were only deleted, the list reloads now.
				if (!bModified && !bDeleted) {
					try{
						dismissDialog(5);
					}catch(Exception e){}
				} else if (!bModified && bDeleted) {
					try{
						dismissDialog(5);
					}catch(Exception e){}
					loadData();
				}

				if (bExpiredSoft) {
					showExpiredAlert(getString(getResId(":string/dialog_message46")));
				} else{
					checkVersion();
				}
			} else if (resultCode == 2) {
				showExpiredAlert(getString(getResId(":string/dialog_message46")));
				try{
					dismissDialog(5);
				}catch(Exception e){}
			} else if (resultCode == 3) {
				try{
					dismissDialog(5);
				}catch(Exception e){}
				Toast.makeText(MDynamicNaviListActivity.this,
						getString(getResId(":string/get_data_fail")), Toast.LENGTH_LONG).show();
			} else if (resultCode == 4) {
				if (hsDowningApp == null || hsDowningApp.isEmpty()) {
					try{
						dismissDialog(5);
					}catch(Exception e){}
				}
				loadData();
			}
		}
	};

	private void checkVersion() {
	}

	/**
	 * The request URL appends the app version. The response starts with a 2-byte count, and each
	 * entry holds a length-prefixed version (read if under 100 bytes), a 4-byte id and a
	 * length-prefixed URL (read if under 1024 bytes). A count of 0 is followed by a 2-byte flag.
	 */
	private void checkAndDown() {
		startConnectForNet();
		mHttpHandler = createHttpConnection();
		mHttpHandler.setRequestType(0);
		mHttpHandler.setRequestMethod(0);
		mHttpHandler.setUseCache(false);
		mHttpHandler.setRequestUrl(getAppListUrl() + "&version=" + "V4.6.10000");

		mHttpHandler.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler ht, Object data) {
				// Stays 0 when the request returned no data.
				int resultCode = 0;
				
				if (data != null) {
					resultCode = 1;
					try {
						ByteArrayInputStream fis = new ByteArrayInputStream((byte[]) data);
						byte[] bytes = new byte[2];
						fis.read(bytes);
						int availNum = ByteArrayUtil.byte2Int(bytes);
						if (availNum > 0) {
							vApps = new Vector<AppItem>();
							bytes = new byte[4];
							for (int i = 0; i < availNum; i++) {
								fis.read(bytes);
								int versionSize = ByteArrayUtil.byte2Int(bytes);
								String version = "";
								if (versionSize < 100) {
									byte[] versionBuf = new byte[versionSize];
									fis.read(versionBuf);
									version = new String(versionBuf, "UTF-8");
								}
								fis.read(bytes);
								int appID = ByteArrayUtil.byte2Int(bytes);

								fis.read(bytes);
								int urlSize = ByteArrayUtil.byte2Int(bytes);
								String url = "";
								if (urlSize < 1024) {
									byte[] urlBuf = new byte[urlSize];
									fis.read(urlBuf);
									url = new String(urlBuf, "UTF-8");
								}
								vApps.addElement(new AppItem(appID, version, url));
							}
						} else if (availNum == 0) {
							byte[] bytesbFind = new byte[2];
							fis.read(bytesbFind);
							if (ByteArrayUtil.byte2Int(bytesbFind) == 1) {
								resultCode = 2;
							} else {
								resultCode = 3;
							}
						}
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// mHandler is null after onDestroy, so late results are dropped.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
			}
		});
		// The dialog is shown before execute so every result path has a dialog to dismiss.
		showDialog(5);
		mHttpHandler.execute();
	}

	/**
	 * Removes every V or v and splits on dots; missing or non-numeric parts become 0. "V4.6.10000"
	 * gives [4,6,10000] and "v5" gives [5,0,0].
	 */
	private int[] getVersionInfo(String strVersion) {
		int[] vi = new int[3];
		strVersion = strVersion.replace("V", "");
		strVersion = strVersion.replace("v", "");
		String[] vs = strVersion.split("\\.");
		if (vs.length > 0) {
			vi[0] = str2Int(vs[0]);
		}
		if (vs.length > 1) {
			vi[1] = str2Int(vs[1]);
		}
		if (vs.length > 2) {
			vi[2] = str2Int(vs[2]);
		}
		return vi;
	}

	/**
	 * Returns 0 for null or unparsable text instead of throwing.
	 */
	private int str2Int(String value) {
		int i = 0;
		try {
			i = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * An informational alert with only an OK button that does nothing beyond closing it.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MDynamicNaviListActivity.this);

		builder.setMessage(msg);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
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

	private static boolean checkSDCards() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * One server entry: module id, required version and download URL.
	 */
	private class AppItem {
		public int id;
		public String version;
		public String url;

		public AppItem(int _id, String _version, String _url) {
			id = _id;
			version = _version;
			url = _url;
		}
	}

	/**
	 * Copies the static list at construction, so later changes need a new adapter; mCount is fixed
	 * then.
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

		public DetailAdapter() {
			if(MDynamicConfigs.mDataItemList != null) {
				for(DataItem inItem : MDynamicConfigs.mDataItemList) {
					// Keeps only the first item for each non-null title. Items with a null title
					// are always added.
					if(!checkIfin(inItem)) {
						mDataItemList.add(inItem);
					}
				}
				mCount = mDataItemList.size();
			}
			listItemId1 = getResId(":layout/list_services_item");
			listItemId2 = getResId(":layout/more_service_item");
			viewId1 = getResId(":id/icon1");
			viewId2 = getResId(":id/text1");
			viewId3 = getResId(":id/text2");
			viewId4 = getResId(":id/moreservices_text1");
		}
		
		private boolean checkIfin(DataItem inItem) {
			for(DataItem  useItem:mDataItemList) {
				if(useItem.title != null && useItem.title.equals(inItem.title)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataItem dataItem = mDataItemList.get(position);
			if (dataItem != null) {
				// Items with a parent are children drawn with an icon and two texts; the rest are
				// headers. getItemViewType keeps recycled views matched to the right holder type.
				if (dataItem.parentID != -1) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(listItemId1, null);
						holder = new ViewHolder();
						holder.icon1 = (ImageView) convertView.findViewById(viewId1);
						holder.item_text1 = (TextView) convertView
								.findViewById(viewId2);
						holder.item_text2 = (TextView) convertView
								.findViewById(viewId3);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					if (dataItem.title != null && !"".equals(dataItem.title)) {
						holder.item_text1.setText(dataItem.title);
					}
					if (dataItem.detail != null && !"".equals(dataItem.detail)) {
						holder.item_text2.setText(dataItem.detail);
					}
					if (dataItem.iconImage != null) {
						holder.icon1.setImageDrawable(dataItem.iconImage);
					}
				} else {
					ViewTextHolder tholder;
					if (convertView == null) {
						convertView = mInflater.inflate(listItemId2, null);
						tholder = new ViewTextHolder();
						tholder.item_text1 = (TextView) convertView
								.findViewById(viewId4);
						convertView.setTag(tholder);
					} else {
						tholder = (ViewTextHolder) convertView.getTag();
					}

					if (dataItem.title != null && !"".equals(dataItem.title)) {
						tholder.item_text1.setText(dataItem.title);
					}
				}

			} else {
				convertView = mInflater.inflate(listItemId1, null);
			}
			// The row view's id is set to its position.
			convertView.setId(position);
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			DataItem dataItem = mDataItemList.get(position);
			return (dataItem.parentID != -1) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class ViewHolder {
			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}

		class ViewTextHolder {
			TextView item_text1;
		}
	}

	/**
	 * Saves to the existing path when replacing a file, otherwise to "<dir>/<id>.atb", for example
	 * ".../12.atb" for id 12. Code 4 is posted even when data is null or the write fails, so the
	 * progress dialog can close.
	 */
	private void downApp(AppItem app, String savePath) {
		try {
			File dir = new File(getAppSDcardPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File targetFile = null;
			if (savePath != null) {
				targetFile = new File(savePath);
			} else {
				targetFile = new File(getAppSDcardPath() + "/" + app.id + ".atb");
			}
			
			HttpHandler http = createHttpConnection();
			http.setRequestType(0);
			http.setRequestMethod(1);
			http.setUseCache(false);
			http.setRequestUrl(app.url);

			final File f = targetFile;
			http.setHttpListener(new HttpConnectionListener() {

				@Override
				public void downloadEnd(HttpHandler ht, Object data) {

					if (data != null) {
						FileOutputStream fos = null;
						try {
							byte[] result = (byte[]) data;
							fos = new FileOutputStream(f);
							fos.write(result, 0, result.length);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
								}
							}
						}
					}
					hsDowningApp.remove(app.id);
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

	/**
	 * True when the directory holds at least one file ending in .atb, in any case; false when the
	 * directory cannot be listed.
	 */
	private boolean haveAppFiles() {
		File fPath = new File(getAppSDcardPath());
		File[] files = fPath.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().toLowerCase().endsWith(".atb")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 5:
			ProgressDialog dialog1 = new ProgressDialog(this);
			dialog1.setMessage(getString(getResId(":string/dialog_message24")));
			dialog1.setIndeterminate(true);
			dialog1.setCancelable(true);

			dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听按键
						if (mHttpHandler != null) {
							mHttpHandler.cancel(true);
						}
						if (!haveAppFiles()) {
							backActivity();
						}
						return false;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});

			dialog = dialog1;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Items with a file path launch their module. Headers and built-in items have no path, so
	 * their id goes to onOtherItemClick; for a header that id is the category id.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// Calls cleanDynamicData first, before any branch runs.
		cleanDynamicData();

		ArrayList<DataItem> shownList = ((DetailAdapter) adapter.getAdapter()).mDataItemList;
		if (shownList != null
				&& !shownList.isEmpty()) {
			if (shownList.size() > position) {
				DataItem item = shownList.get(position);

				if(item != null && item.appPath != null && !"".equals(item.appPath)) {
					if (onAlertForNet()) {
						showAlert(getString(getResId(":string/dialog_message38")), 1, item);
					} else {
						// The activity id is cleared before the new module's data is handed to
						// onSaveAndFinish.
						DataContainer.clearActivityId();
						DynamicData data = new DynamicData(item.activityType, item.id, item.appPath, item.intentOffset);
						Intent newIntent = new Intent();
						newIntent.putExtra("ACTIVITY_TYPE", item.activityType);
						newIntent.putExtra("APP_ID", item.id);
						newIntent.putExtra("APP_FILE_PATH", item.appPath);
						newIntent.putExtra("NEW_ITEM_APPOFFSET", item.intentOffset);
						data.setIntent(newIntent);
						onSaveAndFinish(data);
					}
				} else {
					onOtherItemClick(item.id);
				}
			}
		}
	}

	/**
	 * Registers a built-in item with no file. Its empty version parses to [0,0,0], so the version
	 * gate never hides it.
	 */
	public void setOtherItems(int appId, String title, String detail, int sort,
			int parentId, String parentTitle, int resid) {
		DataItem dataItem = new DataItem();
		dataItem.setAppPath(null);
		dataItem.setVersion("");
		dataItem.setId(appId);
		dataItem.setTitle(title);
		dataItem.setDrawable(getResources().getDrawable(resid));
		dataItem.setDetail(detail);
		dataItem.sort = sort;
		dataItem.parentID = parentId;
		dataItem.parentTitle = parentTitle;
		dataItem.parentIcon = null;

		if (hmOtherDataItem.containsKey(dataItem.parentID)) {
			hmOtherDataItem.get(dataItem.parentID).add(dataItem);
		} else {
			ArrayList<DataItem> vData = new ArrayList<DataItem>();
			vData.add(dataItem);
			hmOtherDataItem.put(dataItem.parentID, vData);
		}
		hmOtherDataItemVersion.put(dataItem.id, dataItem);
	}

	/**
	 * Menu item id 0 is refresh; the icon is set only when the subclass returns a positive
	 * resource id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int iconRes = getMenuIconResId();
		
		MenuItem mi = menu.add(0, 0, 0,
				getResId(":string/menu_tmc_refresh"));
		if(iconRes > 0) {
			mi.setIcon(iconRes);			
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			refresh();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back always goes through backActivity and is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * Returns null when the bytes do not decode or memory runs out.
	 */
	private static final BitmapDrawable byteToDrawable(byte[] ib) {
		try {
			Bitmap btImage = BitmapFactory.decodeByteArray(ib, 0, ib.length, null);
			if (btImage != null) {
				BitmapDrawable bd = new BitmapDrawable(btImage);
				return bd;
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e){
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

	/**
	 * The static flag limits the automatic refresh to its first run while the flag stays set.
	 */
	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * Clearing mHandler stops pending network callbacks from posting, and the loop recycles every
	 * icon bitmap decoded by loadData.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		if(mBitmapList != null) {
			for(int i = mBitmapList.size() - 1; i >=0; i--) {
				try{
					BitmapDrawable bd = mBitmapList.get(i);
					if(bd != null) {
						bd.setCallback(null);
						Bitmap bmp = bd.getBitmap();
						if(bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}
				}catch(Exception e){}
			}
			mBitmapList.clear();
		}
	}

	/**
	 * Returns true when space is insufficient. For example, 4096-byte blocks × 1000 free =
	 * 4,096,000 < 5,242,880, so it returns true. Any exception returns false, which is treated as
	 * enough space.
	 */
	private static boolean checkFreeSpaceOfSD(String path, long mustSize) {
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long avaialeBlock = stat.getAvailableBlocks();
			long freeSize = blockSize * avaialeBlock;
			if (mustSize > freeSize) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Hooks the subclass provides: a new HTTP handler for each request, cleanup, navigation, the
	 * list URL, network prompts, the storage directory and the handling of items without a file.
	 */
	public abstract HttpHandler createHttpConnection();
	public abstract void cleanDynamicData();
	public abstract void backActivity();
	public abstract String getAppListUrl();
	public abstract boolean startConnectForNet();
	public abstract boolean onDestroyAndFinish();
	public abstract boolean onSaveAndFinish(DynamicData data);
	public abstract boolean onAlertForNet();
	public abstract int getMenuIconResId();
	public abstract String getAppSDcardPath();
	public abstract void onOtherItemClick(int parentsetId);

}
