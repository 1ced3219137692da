/*
 * Builds and runs an Android screen from a binary description file, whose path and record offset
 * come from the launching intent. onCreate opens the file read-only and reads the screen record
 * through initIntent, then builds the view tree, loads resources, registers actions and applies
 * conditional view parameters. User events and calls from JavaScript look up a per-view MAction
 * and run a chain of action records through analysisAction, which can run JavaScript in a WebView,
 * load data or close the screen. Every reader shares one RandomAccessFile and seeks before it
 * reads. Per-screen data lives in DataContainer under the key mAtbId + mActivityId, and UI work
 * from other threads is posted to mWebHandler.
 */
package com.ellaza.android.dynamic;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.ads.AdView;
import com.ellaza.android.dynamic.res.MDrawable;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.net.HttpConnection;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Subclasses supply the platform-specific parts through the abstract methods: HTTP connections,
 * server address, layout and string resource ids, location data and navigation through
 * onStartActivity, onFinishAndBack, onSaveDynamicData and cleanDynamicData. Everything else is
 * driven by the shared description file.
 */
public abstract class MDynamicActivity extends MSubActivity implements MDynamicInterface, View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, MActivityInterface {
	/**
	 * Screen id read from the file record. It stays -1 until initIntent reads it, and it is added
	 * to mAtbId to form the DataContainer key used throughout.
	 */
	private int mActivityId = -1;

	/**
	 * Path of the description file, taken from APP_FILE_PATH. It is passed on in the intents that
	 * startNewActivity and setTurnAndFinish build.
	 */
	private String appFile = null;

	private LayoutInflater mInflater;

	/**
	 * Display size in pixels, refreshed on create and on every configuration change. imageURL
	 * scales images by the smaller of the two divided by 320.
	 */
	private int mAppWidth;
	private int mAppHeight;

	/**
	 * Maps a view id, or a menu item id, to the MAction holding the action offsets for each event
	 * slot. setAction fills it and every event handler reads it. recycle sets it to null.
	 */
	private Hashtable<Integer, MAction> mHtActions = new Hashtable<Integer, MAction>();

	/**
	 * Emptied in recycle, which cleans every MTermDataInfo in each vector before dropping the
	 * table.
	 */
	private Hashtable<Integer, Vector<MTermDataInfo>> mHtTermDatas = new Hashtable<Integer, Vector<MTermDataInfo>>();

	/**
	 * Offset of the options-menu section, read from the screen header. mPrepareMenuOffset stays -1
	 * here, and analysisAction ignores a negative offset, so the prepare step does nothing unless
	 * it is set elsewhere.
	 */
	private int mMenuOffset = -1;
	private int mPrepareMenuOffset = -1;
	/**
	 * File offset of this screen's record, from NEW_ITEM_APPOFFSET. It is reported as
	 * ITEM_ACTIVITY_OFFSET in intents built for other screens, and it serves as the current offset
	 * outside a tab.
	 */
	private int appInitOffset = -1;

	/**
	 * Application id from APP_ID. It is taken only when positive and otherwise stays -1.
	 */
	private int mAtbId = -1;

	/**
	 * Current term data, set by the date picker and by onReturnValue. parseValue's source type 3
	 * reads from it.
	 */
	private MTermDataInfo mTermDataInfo;

	/**
	 * Row of the last item click or item-view click. parseValue reads this row of the result list
	 * for data model 1.
	 */
	private int mListPosition;
	/**
	 * Offset of the action to run when a value comes back. Only a value above zero triggers
	 * onReturnValue, and after a run it is set to -1 so the action runs once.
	 */
	private int mActionOffset = 0;

	/**
	 * The single handle on the description file that every reader shares. Each reader seeks to an
	 * absolute offset first, because any other reader may have moved the pointer.
	 */
	private RandomAccessFile viewRandomFile;

	/**
	 * isFinish lets back() call onFinishAndBack once, since nothing shown resets it. isBackKey
	 * blocks a second back key while backActivity is still running.
	 */
	private boolean isFinish = false;
	private boolean isBackKey = false;

	/**
	 * Set while the network confirmation dialog is showing, so repeated requests do not stack
	 * dialogs.
	 */
	private boolean isShowDialog = false;

	private ProgressDialog mProgressDialog;

	private MWebDataObject mWebDataObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display size is filled in before any view is built from the file.
		getDisplayMetrics();
		mInflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 for a missing key, so an absent NEW_ITEM_APPOFFSET gives
				// offset 0. Only an explicit -1 is rejected by the check below.
				appInitOffset = bundle.getInt("NEW_ITEM_APPOFFSET");
				appFile = bundle.getString("APP_FILE_PATH");
				
				mActionOffset = bundle.getInt("ACTION_OFFSET");
				if (appFile != null && appInitOffset != -1) {
					int atb_id = bundle.getInt("APP_ID");
					if (atb_id > 0)
						mAtbId = atb_id;

					// Clearing the no-destroy mark for this app means onDestroy will again release
					// the screen's DataContainer data.
					if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId))
						MDynamicConfigs.mBackNotDestroy.remove(mAtbId);

					// initIntent sets mActivityId, so it must run before setBackOffset, whose key
					// includes that id.
					initIntent(appInitOffset);
					int backOffset = bundle.getInt("BACK_OFFSET");
					DataContainer.setBackOffset(mAtbId + mActivityId, backOffset);
				}
				
			}
		}
	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDisplayMetrics();
	}

	private void getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mAppWidth = dm.widthPixels;
		mAppHeight = dm.heightPixels;
	}

	/**
	 * Record layout at offset: one skipped byte, a 4-byte screen id, a title-feature byte, a
	 * fullscreen byte, a 4-byte title size with UTF-8 title, then six 4-byte offsets for term
	 * data, view tree, actions, init, conditional params and menu. The sections are then processed
	 * in that order. The conditional params come last because they find views by id in the
	 * finished tree.
	 */
	private void initIntent(int offset) {
		String title = null;
		// The file is opened only once. A failed open leaves it null, and then nothing below runs.
		if (viewRandomFile == null) {
			try {
				viewRandomFile = new RandomAccessFile(appFile, "r");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (viewRandomFile != null && offset >= 0) {
			try {
				if (offset < viewRandomFile.length()) {
					viewRandomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					viewRandomFile.skipBytes(1);
					// 读种类ID,+4
					viewRandomFile.read(tmp4Bytes);
					mActivityId = ByteArrayUtil.byte2Int(tmp4Bytes);
					DataContainer.setId(mAtbId, mActivityId);

					DataContainer.addActivityId(mAtbId + mActivityId, mAtbId + mActivityId);
					// 读FeatrueFlag,+1
					int featureFlag = viewRandomFile.readByte();

					// Window features must be requested before content is added, so both flags are
					// applied here, ahead of init, which calls addContentView. A value of 0
					// removes the title bar.
					if (featureFlag == 0)
						requestWindowFeature(Window.FEATURE_NO_TITLE);
					// 读ScreenFlag,+1
					int screenFlag = viewRandomFile.readByte();
					// A value of 0 makes the window fullscreen. Any other value leaves the
					// default.
					if (screenFlag == 0)
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);

					// 读TitleSZ,+4
					viewRandomFile.read(tmp4Bytes);
					int titleSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读Title,+titleSize
					if (titleSize > 0) {
						byte[] titleBytes = new byte[titleSize];
						viewRandomFile.read(titleBytes);

						// The title is set only when its size is positive. A size of 0 reads no
						// bytes and keeps the default title.
						title = new String(titleBytes, "utf-8");
						setTitle(title);
					}

					// 读MTermDataOffset,+4
					viewRandomFile.read(tmp4Bytes);
					int termDataOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读UIOffset,+4
					viewRandomFile.read(tmp4Bytes);
					int viewOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读ActionOffset,+4
					viewRandomFile.read(tmp4Bytes);
					int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读InitActOffset,+4
					viewRandomFile.read(tmp4Bytes);
					int initOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读UpdateParamsOffset,+4
					viewRandomFile.read(tmp4Bytes);
					int updateParamsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// 读MenuOffset,+4
					viewRandomFile.read(tmp4Bytes);
					mMenuOffset = ByteArrayUtil.byte2Int(tmp4Bytes);

					// Resources are loaded before the views are built. Actions are registered
					// after the tree exists, and conditional params run last because they look
					// views up by id.
					initTermData(viewRandomFile, termDataOffset);
					init(viewOffset);
					setAction(viewRandomFile, actionOffset);
					initActivity(viewRandomFile, initOffset);
					updateViewParams(viewRandomFile, updateParamsOffset);
				}
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Title:initTermData 根据偏移量读出终端数据以及数据源类型，存放进相应容器，供设置等用
	 */
	private void initTermData(RandomAccessFile randomFile, int offset) {
		if (randomFile != null && offset >= 0) {
			try {
				if (offset < randomFile.length()) {
					randomFile.seek(offset);
					int soureType = randomFile.readByte();
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					byte[] bytes;
					int storeId;
					int byteSize;
					switch (soureType) {
					case 2:
						// ushort StringNum,+2
						randomFile.read(tmp2Bytes);
						int num = ByteArrayUtil.byte2Int(tmp2Bytes);
						for (int i = 0; i < num; i++) {
							// UINT StoreId,+4
							randomFile.read(tmp4Bytes);
							storeId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// UINT StringSZ,+4
							randomFile.read(tmp4Bytes);
							byteSize = ByteArrayUtil.byte2Int(tmp4Bytes);
							// Byte* String,+StringSZ
							bytes = new byte[byteSize];
							randomFile.read(bytes);
							DataContainer.addBytes(mAtbId + mActivityId, storeId, bytes);
						}
						break;
					case 3:
					case 4:
						// ushort StringNum,+2
						randomFile.read(tmp2Bytes);
						num = ByteArrayUtil.byte2Int(tmp2Bytes);
						for (int i = 0; i < num; i++) {
							// UINT StoreId,+4
							randomFile.read(tmp4Bytes);
							storeId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// UINT StringSZ,+4
							randomFile.read(tmp4Bytes);
							byteSize = ByteArrayUtil.byte2Int(tmp4Bytes);
							// Byte* String,+StringSZ
							bytes = new byte[byteSize];
							randomFile.read(bytes);

							Drawable drawable = null;
							// 0、ninepatch;1、selector;2、drawable
							int flag = storeId % 100000;
							if (flag == 0) {
								drawable = ParamsManager.byteToNinePatchDrawable(bytes, null);
							} else if (flag == 1) {
								drawable = ParamsManager.byteToSelector(bytes, null);
							} else if (flag == 2) {
								drawable = ParamsManager.byteToDrawable(bytes);
							}

							if (drawable != null) {
								if (soureType == 3)
									MDrawable.putDrawable(storeId, drawable);
								else if (soureType == 4)
									DataContainer.putResDrawable(mAtbId + mActivityId, storeId, drawable);
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layout: a count byte of data models, each starting with a model byte. Model 0 compares a
	 * widget's current text with a stored string. Model 2 compares fields of the result detail.
	 * Each test carries view records whose params are applied only when the test passes.
	 */
	private void updateViewParams(RandomAccessFile randomFile, int offset) {

		if (randomFile != null && offset >= 0) {
			try {
				if (offset < randomFile.length()) {
					randomFile.seek(offset);
					int dataModelNum = randomFile.readByte();
					for (int i = 0; i < dataModelNum; i++) {
						int dataModel = randomFile.readByte();
						switch (dataModel) {
						case 0: {
							byte[] tmp4Bytes = new byte[4];
							// 读viewCode
							int viewCode = randomFile.readByte();
							// 读viewId
							randomFile.read(tmp4Bytes);
							int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
							View view;
							randomFile.read(tmp4Bytes);
							int textSize = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] textBytes = new byte[textSize];
							randomFile.read(textBytes);
							String compareText = new String(textBytes, "utf-8");
							String strText = null;
							switch (viewCode) {
							case 5:
								TextView tv = (TextView) findViewById(viewId);
								if (tv != null)
									strText = tv.getText().toString();
								break;
							case 6:
								Button btn = (Button) findViewById(viewId);
								if (btn != null)
									strText = btn.getText().toString();
								break;
							case 10:
							case 12:
								EditText et = (EditText) findViewById(viewId);
								if (et != null)
									strText = et.getText().toString();
								break;
							}
							// 读logicFlag
							int logicFlag = randomFile.readByte();
							//根据logicFlag,和Compare结果-判断Updatee结果
							boolean compareResult = false;
							if (strText != null && compareText.equals(strText))
								compareResult = true;
							// logicFlag 1 passes when the texts are equal and 0 when they differ.
							// Any other flag never passes. For example, stored text "A", widget
							// text "A" and flag 0 give false.
							if ((logicFlag == 1 && compareResult) || (logicFlag == 0 && !compareResult))
								compareResult = true;
							else
								compareResult = false;
							// The view records are read either way, so the reader moves past them;
							// only a passing test applies them.
							{
								int viewNum = randomFile.readByte();
								for (int k = 0; k < viewNum; k++) {
									// 读viewId
									randomFile.read(tmp4Bytes);
									viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
									// One byte of each view record is skipped without being read.
									randomFile.skipBytes(1);
									// 读 ParamsSZ,
									randomFile.read(tmp4Bytes);
									int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
									byte[] paramsBytes = null;
									// 需要进行序列化
									if (paramsSize == -1) {
										randomFile.read(tmp4Bytes);
										int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
										paramsBytes = getParamsBytes(paramsOffset);
									} else if (paramsSize > 0) {
										// BYTE[] ParamsSZ,+ParamsSZ
										paramsBytes = new byte[paramsSize];
										randomFile.read(paramsBytes);
									}

									view = findViewById(viewId);
									if (compareResult && view != null)
										ParamsManager.updateParams(this, view, paramsBytes);
								}
							}
							break;
						}
						case 2: {
							// Model 2 needs the result detail list for this screen. Without one
							// the method returns, and any models after it are not read.
							ArrayList<Object> arrDetail = DataContainer.getResultDetail(mAtbId + mActivityId);
							if (arrDetail != null) {
								// 视图数目
								int updateNum = randomFile.readByte();
								for (int j = 0; j < updateNum; j++) {
									int updateType = randomFile.readByte();
									switch (updateType) {
									case 0:
										byte[] tmp4Bytes = new byte[4];
										// 读viewNum
										int viewNum = randomFile.readByte();
										for (int k = 0; k < viewNum; k++) {
											// 读viewId
											randomFile.read(tmp4Bytes);
											int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
											randomFile.skipBytes(1);

											int type = randomFile.readByte();
											int index = randomFile.readByte();
											int mark = randomFile.readByte();
											// Only marks 0 and 1 carry a compare word and params.
											// Their size fields here are 2 bytes, unlike the
											// 4-byte ones in model 0. Mark 0 applies the params on
											// a match, mark 1 on a mismatch.
											if (mark == 0 || mark == 1) {
												String compareWord = "";
												byte[] tmp2Bytes = new byte[2];
												// 比较字符串长度（2bytes）
												randomFile.read(tmp2Bytes);
												int wordSize = ByteArrayUtil.byte2Int(tmp2Bytes);
												if (wordSize > 0) {
													byte[] wordBytes = new byte[wordSize];
													randomFile.read(wordBytes);
													compareWord = new String(wordBytes, "utf-8");
												}
												// ParamsSZ,
												randomFile.read(tmp2Bytes);
												int paramsSize = ByteArrayUtil.byte2Int(tmp2Bytes);
												byte[] paramsBytes = null;
												// 需要进行序列化
												if (paramsSize == -1) {
													randomFile.read(tmp4Bytes);
													int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
													paramsBytes = getParamsBytes(paramsOffset);
												} else if (paramsSize > 0) {
													// BYTE[] ParamsSZ,+ParamsSZ
													paramsBytes = new byte[paramsSize];
													randomFile.read(paramsBytes);
												}

												// An index beyond the detail list skips the update.
												// Only field type 0, a String, is compared, and the
												// detail value is trimmed while the compare word is
												// not.
												if (index < arrDetail.size()) {
													View view = findViewById(viewId);
													if (view != null && type == 0) {
														boolean bCompared = compareWord.equals(((String) arrDetail.get(index)).trim());
														if ((mark == 0 && bCompared) 
																|| (mark == 1 && !bCompared))
															ParamsManager.updateParams(this, view, paramsBytes);
													}
												}
											}
										}
										break;
									}

								}
							} else {
								return;
							}
							break;
						}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initActivity(RandomAccessFile randomFile, int offset) {
	}

	/**
	 * 执行Js这个动作
	 * 
	 * @param randomFile
	 * @param offset
	 */
	public void performJavaScript(RandomAccessFile randomFile, int offset) {
		if (randomFile != null && offset >= 0) {
			try {
				if (offset < randomFile.length()) {
					randomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					// 读ViewCode,+1,目标视图型
					int viewCode = randomFile.readByte();
					// 读UINT ViewId,+4
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);

					switch (viewCode) {
					case 13:
						WebView wv = (WebView) findViewById(viewId);
						if (wv != null) {
							randomFile.read(tmp4Bytes);
							int urlSize = ByteArrayUtil.byte2Int(tmp4Bytes);

							byte[] urlBytes = new byte[urlSize];
							randomFile.read(urlBytes);

							String url = new String(urlBytes, "utf-8");
							wv.loadUrl(formatStr(url,0));
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the action chain at offset. The public name lets JavaScript trigger actions stored in
	 * the file.
	 */
	public void responeJavaScript(int offset) {
		analysisAction(viewRandomFile, offset);
	}

	/**
	 * An action record starts with a type byte. Type 2 is followed by a 4-byte offset of a
	 * term-data section to load. Type 15 is followed by a 4-byte next offset, with the JavaScript
	 * record right after it. Type 17 is followed by a 4-byte next offset and closes the screen.
	 * Types 15 and 17 then recurse into the next offset, so the chain ends at an unknown type or
	 * at an offset outside the file.
	 */
	private void analysisAction(RandomAccessFile randomFile, int offset) {
		if (randomFile != null && offset >= 0) {
			try {
				if (offset < randomFile.length()) {
					randomFile.seek(offset);
					// offset moves past the type byte and, for type 15, past the next-offset
					// field, so it points at the JavaScript record. For a record at 200 the
					// JavaScript starts at 205.
					offset += 1;
					int actionType = randomFile.readByte();
					int nextOffset;
					byte[] tmp4Bytes = new byte[4];
					switch (actionType) {
					case 2:
						randomFile.read(tmp4Bytes);
						int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						initTermData(randomFile, actionOffset);
						break;
					case 15:
						randomFile.read(tmp4Bytes);
						offset += 4;
						nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						performJavaScript(randomFile, offset);
						analysisAction(randomFile, nextOffset);
						break;
					case 17:
						// MDestroyActivity
						randomFile.read(tmp4Bytes);
						nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						// destroy calls back(), but the chain still continues to the next offset
						// afterwards.
						destroy(mActivityId);
						analysisAction(randomFile, nextOffset);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 
	 * Title: init--进入活动的显示配置
	 * 
	 */
	private void init(int offset) {
		if (viewRandomFile != null) {
			// 动态创建MainView
			createView(offset);
		}
	}

	/**
	 * Layout: a 2-byte view count, then per view a code byte, a 4-byte id, an item-action byte and
	 * an action-count byte, followed by that many pairs of an action-type byte and a 4-byte
	 * offset. Only the action table is filled here. Listeners are attached by registerEvent while
	 * the view tree is built.
	 */
	private void setAction(RandomAccessFile randomFile, int offset) {
		if (randomFile != null && offset >= 0) {
			try {
				if (offset < randomFile.length()) {
					randomFile.seek(offset);
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					// viewNum
					randomFile.read(tmp2Bytes);
					int num = ByteArrayUtil.byte2Int(tmp2Bytes);

					for (int i = 0; i < num; i++) {
						// Byte ViewCode,+1
						int code = randomFile.readByte();
						// UINT ViewId,+4
						randomFile.read(tmp4Bytes);
						int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// Byte IsAppendViewId
						int itemAction = randomFile.readByte();

						int actionNum = randomFile.readByte();
						for (int j = 0; j < actionNum; j++) {
							// MActionType,
							int action = randomFile.readByte();
							// UINT Offset
							randomFile.read(tmp4Bytes);
							int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
							registerAction(null, viewId, code, action, itemAction, actionOffset);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * Title: registerAction--注册动作
	 * 
	 */
	private void registerAction(View view, int id, int code, int action, int itemAction, int offset) {
		if (!mHtActions.containsKey(id)) {
			MAction mAction = new MAction(code, id);
			if (itemAction == 1)
				mAction.mIsItemAction = true;
			mAction.setActionInfo(action, offset);
			mHtActions.put(id, mAction);
		} else
			mHtActions.get(id).setActionInfo(action, offset);
	}

	/**
	 * 
	 * Title: registerEvent--注册事件
	 * 
	 */
	private void registerEvent(View view, int id, int code, int action, int position) {
		if (view != null) {
			switch (action) {
			// Click
			case 0:
				view.setOnClickListener(this);
				break;
			case 1:
				if (view instanceof ListView) {
					ListView lv = (ListView) view;
					lv.setOnItemClickListener(this);
				}else if (view instanceof GridView) {
					GridView gv = (GridView) view;
					gv.setOnItemClickListener(this);
				}
				break;
			// Touch-UP
			case 2:
				view.setOnTouchListener(this);
				break;
			// ItemClick
			case 4:
				view.setOnClickListener(new ItemViewClick(position));
				break;
			// textchanged
			case 10:
				// EditText and Button are TextView subclasses, so this first branch handles all
				// three.
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.addTextChangedListener(new MTextWatcher(view.getId()));
				} else if (view instanceof EditText) {
					EditText et = (EditText) view;
					et.addTextChangedListener(new MTextWatcher(view.getId()));
				} else if (view instanceof Button) {
					Button btn = (Button) view;
					btn.addTextChangedListener(new MTextWatcher(view.getId()));
				}
				break;
			}
		}

	}

	/**
	 * 
	 * Title: getParamsBytes--获取序列化内容
	 * 
	 */
	private byte[] getParamsBytes(int offset) {
		// Reads a 4-byte size and that many bytes at an absolute offset. The shared file pointer
		// is put back where the caller was reading.
		if (viewRandomFile == null) {
			return null;
		}
		byte[] paramBytes = null;
		long pos = -1;
		try {
			pos = viewRandomFile.getFilePointer();
			if (offset >= 0 && offset < viewRandomFile.length()) {
				viewRandomFile.seek(offset);
				byte[] tmp4Bytes = new byte[4];
				viewRandomFile.read(tmp4Bytes);
				int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
				paramBytes = new byte[paramsSize];
				viewRandomFile.read(paramBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			paramBytes = null;
		}
		if (pos >= 0) {
			try {
				viewRandomFile.seek(pos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return paramBytes;
	}

	/**
	 * 
	 * Title: setItemView--从缓冲区创建子视图
	 * 
	 */
	private void setItemView(byte[] buffer, ViewGroup parent, int offset,int position) {
		if (buffer != null) {
			try {
				int itemOffset = 0;
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				// Children Num,+2
				System.arraycopy(buffer, itemOffset, tmp2Bytes, 0, 2);
				itemOffset += 2;
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				for (int i = 0; i < num; i++) {
					// Children i ViewCode,+1
					int code = buffer[itemOffset];
					itemOffset += 1;
					// Children i ViewId,+4
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					// Children i ParamsSZ,+4
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					View view = getViewByCode(code);
					view.setId(viewId);
					// 需要进行序列化
					byte[] paramsBytes = null;
					if (paramsSize == -1) {
						System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
						itemOffset += 4;
						int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						paramsBytes = getParamsBytes(paramsOffset);
						ParamsManager.setParams(this, view, paramsBytes);
					} else if (paramsSize > 0) {
						// BYTE Byte* ParamsSZ,+ParamsSZ
						paramsBytes = new byte[paramsSize];
						System.arraycopy(buffer, itemOffset, paramsBytes, 0, paramsSize);
						itemOffset += paramsSize;
						ParamsManager.setParams(this, view, paramsBytes);
					}
					// Byte EventNum
					int eventNum = buffer[itemOffset];
					itemOffset += 1;
					for (int j = 0; j < eventNum; j++) {
						int eventCode = buffer[itemOffset];
						itemOffset += 1;
						registerEvent(view, viewId, code, eventCode, position);
					}

					// ViewItemSZ,+4
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int itemSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// Nested bytes are parsed recursively into this child, which must be a
					// ViewGroup. That holds for codes 1 to 4.
					if (itemSize > 0) {
						byte[] itemBytes = new byte[itemSize];
						System.arraycopy(buffer, itemOffset, itemBytes, 0, itemSize);
						itemOffset += itemSize;
						setItemView(itemBytes, (ViewGroup) view, itemOffset,position);
					}
					// The child is added only after its whole subtree is built.
					parent.addView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Title:createMainView 创建整个的view
	 */
	private void createView(int viewOffset) {
		int offset = viewOffset;
		View mainView;
		try {
			mainView = getViewAtOffset(viewRandomFile, offset, -1);
			addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one view tree from the file, used both for the screen and for list-row templates.
	 * position is passed to registerEvent so item-view clicks know their row, and -1 is used for
	 * the screen itself. Returns null when the file is missing, the offset is out of range, or an
	 * exception occurs.
	 */
	private View getViewAtOffset(RandomAccessFile randomFile, int offset, int position) {
		if (randomFile == null) {
			return null;
		}
		try {
			if (offset >= 0 && offset <= randomFile.length()) {
				int itemOffset = 0;
				randomFile.seek(offset);
				itemOffset += offset;
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				randomFile.read(tmp2Bytes);
				itemOffset += 2;
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				View view;
				// With a count of 0 or 1 the single root is read straight from the file, using the
				// same layout as a setItemView child.
				if (num <= 1) {
					// 读ViewCode
					int code = randomFile.readByte();
					itemOffset += 1;
					// 读UINT ViewId,+4
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					// ParamsSZ,+4
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					view = getViewByCode(code);
					view.setId(viewId);
					// 需要进行序列化
					byte[] paramsBytes = null;
					if (paramsSize == -1) {
						// UINT Offset,+4
						randomFile.read(tmp4Bytes);
						itemOffset += 4;
						int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						paramsBytes = getParamsBytes(paramsOffset);
						ParamsManager.setParams(this, view, paramsBytes);
					} else if (paramsSize > 0) {
						// BYTE[] ParamsSZ,+ParamsSZ
						paramsBytes = new byte[paramsSize];
						randomFile.read(paramsBytes);
						itemOffset += paramsSize;
						ParamsManager.setParams(this, view, paramsBytes);
					}
					// EventNum
					int eventNum = randomFile.readByte();
					for (int i = 0; i < eventNum; i++) {
						// EventType
						int eventCode = randomFile.readByte();
						registerEvent(view, viewId, code, eventCode, position);
					}
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int itemSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					if (itemSize > 0) {
						byte[] itemBytes = new byte[itemSize];
						randomFile.read(itemBytes);
						setItemView(itemBytes, (ViewGroup) view, itemOffset,position);
					}
				} else {
					// With more than one top-level view they are wrapped in a RelativeLayout with
					// a fixed background colour. The buffer is sized to the whole file and filled
					// from offset to the end. setItemView starts at index 0, which is the count
					// just read.
					view = new RelativeLayout(this);
					view.setBackgroundColor(0xFFDFE7F2);
					int allSize = (int) randomFile.length();
					byte[] allBytes = new byte[allSize];
					randomFile.seek(offset);
					randomFile.read(allBytes);
					setItemView(allBytes, (ViewGroup) view, offset,position);
				}
				return view;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a view code to a new widget: 1 to 4 are layouts and a scroll view, 5 text, 6 button, 7
	 * image, 8 list, 9 image button, 10 edit text, 11 grid, 12 and 13 an edit text and a WebView
	 * inflated from subclass resources, 14 expandable list, 15 ad view, 16 and 17 custom views.
	 * Unknown codes give a plain View.
	 */
	private View getViewByCode(int code) {
		View view;
		switch (code) {
		case 1:
			view = new LinearLayout(this);
			break;
		case 2:
			view = new RelativeLayout(this);
			break;
		case 3:
			view = new FrameLayout(this);
			break;
		case 4:
			view = new ScrollView(this);
			break;
		case 5:
			view = new TextView(this);
			break;
		case 6:
			view = new Button(this);
			break;
		case 7:
			view = new ImageView(this);
			break;
		case 8:
			ListView lv = new ListView(this);
			view = lv;
			break;
		case 9:
			view = new ImageButton(this);
			break;
		case 10:
			EditText et = new EditText(this);
			// Edit texts show a Done action on the soft keyboard.
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			view = et;
			break;
		case 11:
			GridView gv = new GridView(this);
			view = gv;
			break;
		case 12:
			EditText editText = (EditText) mInflater.inflate(getEditTextResId(), null);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			view = editText;
			break;
		case 13:
			WebView wv = (WebView) mInflater.inflate(getWebViewResId(), null);
			view = wv;
			break;
		case 14:
			ExpandableListView mExpandableListView = new ExpandableListView(this);
			view = mExpandableListView;
			break;
		case 15:
			AdView adView = new AdView(this);
			view = adView;
			break;
		case 16:
			AutoRunTextView tvr = new AutoRunTextView(this);
			view = tvr;
			break;
		case 17:
			SuggestView suggestView = new SuggestView(this);
			view = suggestView;
			break;
		default:
			view = new View(this);
			break;
		}
		return view;
	}

	private void back() {
		if (!isFinish) {
			isFinish = true;
			onFinishAndBack();
		}
	}

	/**
	 * mBackStack holds, under a target app's id, the intent of the screen that jumped to it in
	 * setTurnAndFinish. When this app is at its entry screen (its DataItem offset equals the
	 * current tab offset, or appInitOffset outside a tab), back reopens that caller instead and
	 * removes the entry.
	 */
	private boolean backOtherApp(){
		if(MDynamicConfigs.mBackStack.containsKey(mAtbId)){
			DataItem currentData = getAppData(mAtbId);
			MDynamicTabActivity parentTab = MDynamicTabActivity.getInstance();
			int currentOffset = appInitOffset;
			if(parentTab != null){
				currentOffset = parentTab.getTabOffset();
			}
			if(currentData.intentOffset == currentOffset){
				Intent intent = MDynamicConfigs.mBackStack.get(mAtbId);
				MDynamicConfigs.mBackStack.remove(mAtbId);
				onStartActivity(-1, -1, intent);
					
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A screen with a registered destroy offset first tries to return to a calling app, and
	 * otherwise runs its destroy action chain. A screen without one simply finishes.
	 */
	private void backActivity() {
		int destroyOffset = DataContainer.getDestroyOffset(mAtbId + mActivityId);
		if (destroyOffset != -1) {
			if(!backOtherApp()){
				analysisAction(viewRandomFile, destroyOffset);
			}
		}
		else {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back presses that arrive while backActivity is still running are consumed and
			// ignored. The search key is always consumed.
			if (isBackKey) {
				return true;
			}
			isBackKey = true;
			backActivity();
			isBackKey = false;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases the screen's references after the file is closed. Bitmaps behind cached
	 * BitmapDrawables are recycled, and their callbacks cleared first so no view keeps drawing
	 * them. Action and term-data objects are cleaned, and the offsets and state go back to their
	 * initial values.
	 */
	private void recycle() {
		mActivityId = -1;
		appFile = null;
		viewRandomFile = null;

		if (mHt_ImgCache != null) {
			Enumeration e = mHt_ImgCache.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				Drawable d = mHt_ImgCache.get(key);
				d.setCallback(null);
				if (d instanceof BitmapDrawable)
					((BitmapDrawable) d).getBitmap().recycle();
				mHt_ImgCache.remove(key);
			}
			mHt_ImgCache.clear();
			mHt_ImgCache = null;
		}

		if (mHtActions != null) {
			Enumeration<Integer> e = mHtActions.keys();
			while (e.hasMoreElements()) {
				int key = e.nextElement();
				MAction mAction = mHtActions.get(key);
				mAction.clean();
			}
			mHtActions.clear();
			mHtActions = null;
		}
		if (mHtTermDatas != null) {
			@SuppressWarnings("rawtypes")
			Enumeration e = mHtTermDatas.keys();
			while (e.hasMoreElements()) {
				int key = (Integer) e.nextElement();
				Vector<MTermDataInfo> vTerms = mHtTermDatas.get(key);
				int size = vTerms.size();
				for (int i = 0; i < size; i++) {
					MTermDataInfo term = vTerms.get(i);
					term.clean();
				}
				vTerms.removeAllElements();
				vTerms.clear();
			}
			mHtTermDatas.clear();
			mHtTermDatas = null;
		}

		mListPosition = 0;
		mMenuOffset = -1;
		mPrepareMenuOffset = -1;
		appInitOffset = -1;

		mInflater = null;

		mTermDataInfo = null;

		isShowDialog = false;

		mProgressDialog = null;
		mWebDataObject = null;

		currentGroup = -1;
	}

	@Override
	public void onDestroy() {
		// The file is closed before recycle drops the reference.
		if (viewRandomFile != null) {
			try {
				viewRandomFile.close();
				viewRandomFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A screen marked in mBackNotDestroy, which setTurnAndFinish does when jumping to another
		// app, keeps its DataContainer data so it can be reopened.
		if(!MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId))
			DataContainer.exit(mAtbId + mActivityId);

		// A view with this fixed id is destroyed if it is a WebView.
		View v = findViewById(100000020);
		if (v != null && v instanceof WebView) {
			((WebView) v).destroy();
		}

		recycle();
		super.onDestroy();

	}

	/**
	 * Runs slot 0 of the view's MAction. The soft keyboard is hidden only when the clicked view
	 * has actions.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mHtActions.containsKey(viewId)) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			MAction mAction = mHtActions.get(viewId);
			int offset = mAction.getActionOffset(0);
			if (offset != -1)
				analysisAction(viewRandomFile, offset);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position is stored before the action runs, so parseValue data model 1 reads the
		// clicked row.
		mListPosition = position;
		int adapterId = adapter.getId();
		if (mHtActions.containsKey(adapterId)) {
			MAction mAction = mHtActions.get(adapterId);

			int offset;
			// Item actions are looked up by row, so row 3 runs the offset registered under action
			// type 3. Otherwise every row runs slot 1.
			if (mAction.mIsItemAction)
				offset = mAction.getActionOffset(position);
			else
				offset = mAction.getActionOffset(1);
			if (offset != -1)
				analysisAction(viewRandomFile, offset);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean bool = false;
		int action = event.getAction();
		// Only ACTION_UP runs slot 2. It returns true, consuming the event, only when the view has
		// actions. Other touch events return false and reach the view's normal handling.
		if (action == MotionEvent.ACTION_UP) {
			int viewId = view.getId();
			if (mHtActions.containsKey(viewId)) {
				int offset = mHtActions.get(viewId).getActionOffset(2);
				if (offset != -1)
					analysisAction(viewRandomFile, offset);
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * Opens the dialer with the number, without placing the call. Utils.availPhoneNum filters the
	 * input, and a null or blank result opens nothing.
	 */
	public void callPhone(String strPhone) {
		try {
			String s = Utils.availPhoneNum(strPhone);
			if (s != null && !"".equals(s.trim())) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
				startActivity(mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 替换字符串中以"$#"包围的变量
	private String formatStr(String str, int type) {
		if (str == null)
			return str;
		int index = 0;
		if (index == -1)
			return str;
		try {
			// Each "$#expr$#" pair is replaced by parseValue(expr). For example, "id=$#0,5,0,12$#"
			// becomes "id=" plus the text of TextView 12. An opening "$#" with no closing one is
			// dropped, and the rest is copied as is. Type 1 passes each value through
			// Utils.encodeUTF8; type 0 escapes it for a JavaScript string.
			StringBuffer sb = new StringBuffer();
			while (index != -1) {
				index = str.indexOf("$#");
				if (index == -1) {
					sb.append(str);
					break;
				}
				// 前半段
				sb.append(str.substring(0, index));
				// 去掉前半截字符串后剩余的字符
				String tmp = str.substring(index + 2);
				index = tmp.indexOf("$#");
				if (index == -1) {
					sb.append(tmp);
					break;
				}
				String value = tmp.substring(0, index);
				if (type == 1)
					sb.append(Utils.encodeUTF8(parseValue(value)));
				else
					sb.append(escapeJs(parseValue(value)));

				str = tmp.substring(index + 2);

			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Escapes a value for a quoted JavaScript string. Backslashes go first so later escapes are
	 * not doubled. For example a'b%\ becomes a\'b\x25\\.
	 */
	static String escapeJs(String s) {
		if (s == null) return s;
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}

	private String parseValue(String value) {
		String s = value;
		try {
			// Expression forms: "0,viewCode,_,viewId" reads a widget's text,
			// "1,dataModel,type,index" a result field, "2,storeId,selected,type,index" a term-data
			// entry and "3,type,index" the current term data. Type 0 expects a String; type 1
			// expects an Integer for result fields and takes any term-data value as text. If
			// parsing fails, the raw expression is returned.
			String[] arrs = value.split(",");
			int souceType = Integer.parseInt(arrs[0]);
			switch (souceType) {
			// control
			case 0:
				int viewCode = Integer.parseInt(arrs[1]);
				int viewId = Integer.parseInt(arrs[3]);
				switch (viewCode) {
				case 5:
					TextView tv = (TextView) findViewById(viewId);
					if (tv != null)
						s = tv.getText().toString();
					break;
				case 10:
				case 12:
					EditText et = (EditText) findViewById(viewId);
					if (et != null)
						s = et.getText().toString();
					break;
				case 16:
					AutoRunTextView artv = (AutoRunTextView) findViewById(viewId);
					if (artv != null)
						s = artv.getText().toString();
					break;
				case 6:
					Button btn = (Button) findViewById(viewId);
					if (btn != null)
						s = btn.getText().toString();
					break;
				}
				break;
			// dataModel
			case 1:
				int dataModel = Integer.parseInt(arrs[1]);
				int type = Integer.parseInt(arrs[2]);
				int index = Integer.parseInt(arrs[3]);
				switch (dataModel) {
				case 1:
					Vector<ArrayList<Object>> vResultList = DataContainer.getResultList(mAtbId + mActivityId);
					// Data model 1 reads the row stored in mListPosition by the last item click.
					ArrayList<Object> arrObj = vResultList.elementAt(mListPosition);
					if (type == 0) {
						s = (String) arrObj.get(index);
						break;
					} else if (type == 1) {
						s = String.valueOf((Integer) arrObj.get(index));
						break;
					}
					break;
				case 2:
					ArrayList<Object> arrDetail = DataContainer.getResultDetail(mAtbId + mActivityId);
					if (type == 0) {
						s = (String) arrDetail.get(index);
						break;
					} else if (type == 1) {
						s = String.valueOf((Integer) arrDetail.get(index));
						break;
					}
					break;
				}
				break;
			// termData
			case 2:
				int storeId = Integer.parseInt(arrs[1]);
				int selected = Integer.parseInt(arrs[2]);
				type = Integer.parseInt(arrs[3]);
				index = Integer.parseInt(arrs[4]);
				Vector<MTermDataInfo> vTermDatas = DataContainer.getTermDatas(mAtbId + mActivityId, storeId);
				if (vTermDatas != null) {
					// A selection stored in DataContainer for this store id overrides the selected
					// index in the expression. For example "2,500,0,0,1" with stored selection 2
					// reads field 1 of entry 2 as a String.
					int storeSelected = DataContainer.get(mAtbId + mActivityId, storeId);
					if (storeSelected != -1) {
						selected = storeSelected;
					} 
					if (selected >= 0 && selected < vTermDatas.size()) {
						MTermDataInfo tmpData = vTermDatas.elementAt(selected);
						Object obj = tmpData.get(index);
						if (obj == null) {
							s = "";
							break;
						}
						if (type == 0) {
							s = (String) obj;
							break;
						} else if (type == 1) {
							s = String.valueOf(obj);
							break;
						}
					} 
				}
				// This is reached only when no value was produced, meaning no list, a selection
				// out of range, or a type other than 0 or 1. The result is then the empty string.
				s = "";
				break;
			// curTermData
			case 3:
				type = Integer.parseInt(arrs[1]);
				index = Integer.parseInt(arrs[2]);
				if (mTermDataInfo != null) {
					Object obj = mTermDataInfo.get(index);
					if (obj == null) {
						s = "";
						break;
					}
					if (type == 0) {
						s = (String) obj;
						break;
					} else if (type == 1) {
						s = String.valueOf(obj);
						break;
					}
				}
				s = "";

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	//联网进度等待对话框
	public void hideProgressDialog(){
		if(canCtlProgress && mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	private void showProgressDialog(final HttpConnection http,String title,String msg){
		try {
			// One dialog is reused. The title is set only when non-blank, so on reuse an earlier
			// title stays. Nothing is shown when msg is null.
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(this);
			if(msg != null){
				if(title != null && !"".equals(title.trim())){
					mProgressDialog.setTitle(title);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				// Back cancels the HTTP request and returns false, so the cancelable dialog also
				// closes. Search is consumed.
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if(http != null)
								http.cancel(true);
							return false;
						}else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} 
						return false;
					}
				});
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 对Activity级别下的菜单进行动态加载；
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (viewRandomFile != null) {
			try {
				if (mMenuOffset > 0 && mMenuOffset < viewRandomFile.length()) {
					viewRandomFile.seek(mMenuOffset);
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					viewRandomFile.read(tmp2Bytes);
					int num = ByteArrayUtil.byte2Int(tmp2Bytes);
					for (int i = 0; i < num; i++) {
						// 读menuId,+4
						viewRandomFile.read(tmp4Bytes);
						int menuId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// 读Title,+2
						viewRandomFile.read(tmp2Bytes);
						int titleSize = ByteArrayUtil.byte2Int(tmp2Bytes);
						byte[] titleBytes = new byte[titleSize];
						viewRandomFile.read(titleBytes);
						String title = new String(titleBytes, "utf-8");

						// 设置Icon标志,1：有Icon ；0：无Icon
						int mark = viewRandomFile.readByte();
						// 增加Item.
						MenuItem mMenuItem = menu.add(Menu.NONE, menuId, Menu.NONE, title);
						if (mark == 1) {
							// IconSZ,+4
							viewRandomFile.read(tmp4Bytes);
							int iconSize = ByteArrayUtil.byte2Int(tmp4Bytes);
							// BYTE* Icon(二进制图),+IconSZ
							if (iconSize > 0) {
								byte[] iconBytes = new byte[iconSize];
								viewRandomFile.read(iconBytes);
								mMenuItem.setIcon(ParamsManager.byteToDrawable(iconBytes));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 菜单展开前执行Action
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs the prepare action chain each time the menu opens. With the offset at -1 nothing
		// happens.
		analysisAction(viewRandomFile, mPrepareMenuOffset);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		if (mHtActions.containsKey(itemID)) {
			// Menu items use action slot 3.
			int offset = mHtActions.get(itemID).getActionOffset(3);
			if (offset != -1)
				analysisAction(viewRandomFile, offset);
		}
		return b;
	}

	/**
	 * Runs only when ACTIVITY_RETURN_VALUE is non-empty. The record at offset holds an action byte
	 * and a 4-byte next offset. Action 1 with data type 0 makes a new current term data named by
	 * the returned value, with MAP_LOCATION as its only value. The chain at the next offset runs
	 * in every case.
	 */
	private void onReturnValue(int offset, Bundle extras) {
		if (extras != null) {
			String tmp = extras.getString("ACTIVITY_RETURN_VALUE");
			if (tmp != null && !"".equals(tmp)) {
				if (viewRandomFile != null && offset >= 0) {
					try {
						if (offset < viewRandomFile.length()) {
							viewRandomFile.seek(offset);
							byte[] tmp4Bytes = new byte[4];
							// 读action,+1
							int action = viewRandomFile.readByte();
							// 读Cur OffSet,+4
							viewRandomFile.read(tmp4Bytes);
							int nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);

							switch (action) {
							case 1:
								int dataType = viewRandomFile.readByte();
								switch (dataType) {
								case 0:
									mTermDataInfo = new MTermDataInfo(-1, -1, -1, tmp);
									String loc = extras.getString("MAP_LOCATION");
									String[] locs = new String[]{loc};
									mTermDataInfo.setValues(locs);
									break;
								}
								break;
							}
							analysisAction(viewRandomFile, nextOffset);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A null result intent throws inside the try and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		// Other result codes do not run the return action.
		case RESULT_OK:
			try {
				if (mActionOffset > 0) {
					Bundle extras = intent.getExtras();
					onReturnValue(mActionOffset, extras);
				}
			} catch (Exception e) {
			}
			break;
		}
		// The offset is cleared for every result code, so onResume does not run the same action
		// again.
		mActionOffset = -1;
	}

	public void jsRequestNet(String url, int resultType, int methodType, String title, String msg, int webviewID, String targetJS, int flag) {

		mWebDataObject = new MWebDataObject();
		mWebDataObject.mUrl = url;
		mWebDataObject.mResultType = resultType;
		mWebDataObject.mMethodType = methodType;
		mWebDataObject.mTitle = title;
		mWebDataObject.mMsg = msg;
		mWebDataObject.mWebViewId = webviewID;
		mWebDataObject.mTargetJs = targetJS;
		mWebDataObject.mFlag = flag;

		// A second call before the response arrives replaces mWebDataObject; each response carries
		// its own request object in message 1. The message is handled on the thread that created
		// the activity, the main thread.
		mWebHandler.sendEmptyMessage(0);

	}
	
	/**
	 * Same as the request above, plus cache options. Message 4 makes getDataFromNet apply them.
	 */
	public void jsRequestNet(String url, int resultType, int methodType, String title, String msg, int webviewID, 
			String targetJS, int flag,boolean useCache,short CacheStyle) {

		mWebDataObject = new MWebDataObject();
		mWebDataObject.mUrl = url;
		mWebDataObject.mResultType = resultType;
		mWebDataObject.mMethodType = methodType;
		mWebDataObject.mTitle = title;
		mWebDataObject.mMsg = msg;
		mWebDataObject.mWebViewId = webviewID;
		mWebDataObject.mTargetJs = targetJS;
		mWebDataObject.mFlag = flag;
		mWebDataObject.mUseCache = useCache;
		mWebDataObject.mCacheStyle = CacheStyle;

		mWebHandler.sendEmptyMessage(4);

	}
	
	/**
	 * Builds the connection for message kind 0 or 4 from the pending request and rewrites a
	 * default server prefix in the encoded URL to getServerAddr. It shows the progress dialog when
	 * allowed, then starts the request. Returns null when no request is pending.
	 */
	private HttpHandler getDataFromNet(int WebType) {
		if (mWebDataObject == null)
			return null;
		startConnectForNet();
		HttpHandler http = null;

		switch (WebType) {
		case 0:
			http = createHttpConnection();
			http.setRequestType(mWebDataObject.mResultType);
			http.setRequestMethod(mWebDataObject.mMethodType);
			break;
		case 4:
			http = createHttpConnection();
			http.setRequestType(mWebDataObject.mResultType);
			http.setRequestMethod(mWebDataObject.mMethodType);
			http.setUseCache(mWebDataObject.mUseCache);
			http.setCacheStyle(mWebDataObject.mCacheStyle);
			break;
		}

		String url = Utils.encodeUTF8(mWebDataObject.mUrl); 
		// 默认服务器地址替换为当前服务器地址
		String checkStr = "http://wireless.ellaza.com/";
		if(!checkStr.equals(getServerAddr())){
			if(url.indexOf(checkStr) != -1){
				url = url.replaceAll(checkStr, getServerAddr());
			}
		}
		// The listener captures this request's own object, so a newer request stored in
		// mWebDataObject cannot take its response.
		final MWebDataObject webData = mWebDataObject;
		http.setRequestUrl(url);
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler ht, Object data) {
				if (webData != null) {
					// The data is handed back to the main thread through message 1 before any
					// WebView is touched.
					webData.mData = data;
					mWebHandler.sendMessage(mWebHandler.obtainMessage(1, webData));
				}

			}
		});
		if(canCtlProgress)
			showProgressDialog(http,mWebDataObject.mTitle,mWebDataObject.mMsg);
		http.execute();
		return http;
	}

	public abstract boolean startConnectForNet();

	/**
	 * The handler is created with the activity, so its messages and posted runnables run on the
	 * main thread. Messages 0 and 4 start a request, or show the confirmation dialog first when
	 * onAlertForNet asks for it. Message 1 delivers a response to the request's WebView.
	 */
	private Handler mWebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			case 4:
				if (onAlertForNet()) {
					showFirstNetAlert();
					break;
				}
				getDataFromNet(msg.what);
				break;
			case 1:
				String data = null;
				WebView wv = null;
				MWebDataObject wdo = (MWebDataObject) msg.obj;
				try {
					wv = (WebView) findViewById(wdo.mWebViewId);
					data = (String) wdo.mData;

					// Newlines become <br> first, then backslashes, double quotes and other line
					// terminators are escaped so the data fits in a double-quoted JavaScript
					// argument. For example a"b followed by a newline becomes a\"b<br>.
					data = data.replaceAll("\n", "<br>");
					data = data.replace("\\", "\\\\");
					data = data.replace("\"", "\\\"");
					data = data.replace("\r", "\\r");
					data = data.replace("\u2028", "\\u2028");
					data = data.replace("\u2029", "\\u2029");

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (wv != null) {
					String targetJs = wdo.mTargetJs;
					int flag = wdo.mFlag;
					// The pending request is cleared only if it is still this one, so a newer
					// request keeps its object.
					if (mWebDataObject == wdo) {
						mWebDataObject = null;
					}
					try {
						// Calls the named function as target("data", flag) in the WebView.
						wv.loadUrl(targetJs + "(\"" + data + "\"," + flag + ")");
					} catch (Exception e) {

					}
				}
				break;
			}
		}
	};

	/**
	 * Holds one network request's settings. mData receives the response before message 1 is sent.
	 */
	private class MWebDataObject {
		public short mCacheStyle;
		public Object mData;
		public int mFlag;
		public int mMethodType;
		public String mMsg;
		public int mResultType;
		public String mTargetJs;
		public String mTitle;
		public String mUrl;
		public boolean mUseCache;
		public int mWebViewId;
	}

	/**
	 * Shown at most once at a time. Confirming starts the request as kind 0, while cancelling or
	 * dismissing only clears the flag. The search key is consumed.
	 */
	private void showFirstNetAlert() {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
			builder.setMessage("\u786e\u5b9a\u8981\u8054\u7f51\u5417\uff1f(\u672c\u6b21\u9000\u51fa\u4e4b\u524d\u4e0d\u518d\u63d0\u793a)");
			builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					isShowDialog = false;
					getDataFromNet(0);
				}
			});
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					isShowDialog = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}
	}

	public void showDateSettings(final int offset, int year, int month, int day) {
		try {
			DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar cd = Calendar.getInstance();
					cd.set(year, monthOfYear, dayOfMonth);
					// DAY_OF_WEEK counts from 1 for Sunday, so week 0 means Sunday. The month is
					// zero-based, as DatePicker and Calendar use it.
					int week = cd.get(Calendar.DAY_OF_WEEK) - 1;
					String strWeek = Utils.getWeekStr(week);
					mTermDataInfo = new MTermDataInfo(year, monthOfYear, dayOfMonth, strWeek);
					analysisAction(viewRandomFile, offset);
				}
			}, year, month, day);
			dlg.show();
		} catch (Exception e1) {
		}
	}

	/**
	 * True when the selection stored under indexKey points at an existing entry whose value at
	 * location is non-null. The key uses the given activity id, not this screen's own.
	 */
	public boolean checkValue(int flag, int activityId, int storeId, int indexKey, int location) {
		Vector<MTermDataInfo> vTmp = DataContainer.getTermDatas(mAtbId + activityId, storeId);
		if (vTmp != null && !vTmp.isEmpty()) {
			int index = DataContainer.get(mAtbId + activityId, indexKey);
			if (index != -1 && index < vTmp.size()) {
				MTermDataInfo tmp = vTmp.elementAt(index);
				String obj = tmp.get(location);
				if (obj != null) {
					return true;
				}
			}
		}
		return false;
	}

	public void storeData(int flag, String[] arrs, int activityId, String name, int storeId, int indexKey,
			int defaultIndex) {
		Vector<MTermDataInfo> vTmp = DataContainer.getTermDatas(mAtbId + activityId, storeId);
		int index = DataContainer.get(mAtbId + activityId, indexKey);
		// With no stored selection the default index is stored first, so later reads see the same
		// choice.
		if (index == -1) {
			index = defaultIndex;
			DataContainer.put(mAtbId + activityId, indexKey, index);
		}
		if (vTmp != null && !vTmp.isEmpty()) {
			if (index != -1 && index < vTmp.size()) {
				MTermDataInfo tmp = vTmp.elementAt(index);
				if (tmp != null) {
					tmp.values = arrs;
				}
			}
		} else {
			// With no list yet, a one-entry list named name holding arrs is created, whatever the
			// selection index.
			Vector<MTermDataInfo> vTmp1 = new Vector<MTermDataInfo>();
			MTermDataInfo mTermDataInfo = new MTermDataInfo(-1, -1, -1, name);
			mTermDataInfo.values = arrs;
			vTmp1.add(mTermDataInfo);
			DataContainer.setTermDatas(mAtbId + activityId, storeId, vTmp1);
		}
	}

	public void returnData(String[] arrs) {
	}

	public void setListFromTermData(int viewCode, int viewId, int activityId, int storeId, int indexKey) {
		MViewDataInfo mViewDataInfo = new MViewDataInfo(viewCode, viewId, activityId, storeId, indexKey);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = mViewDataInfo;
		mWebHandler.sendMessage(msg);
	}

	public MStoreInfo getValue(int flag, int activityId) {
		return DataContainer.getStoreInfo(mAtbId + activityId);
	}

	public void removeAllDrawableDelay(long delay, int id) {
	}

	public MTermDataInfo obtainMTermDataInfo(int year, int month, int day, String name) {
		return new MTermDataInfo(year, month, day, name);
	}

	public MTermDataInfo obtainMTermDataInfo(int year, int month, int day, String name, String[] values) {
		return new MTermDataInfo(year, month, day, name,values);
	}

	/**
	 * Joins the names with expr. For example names A and B with "," give "A,B", and an empty
	 * vector gives "".
	 */
	public String join(Vector<MTermDataInfo> vTerms, String expr) {
		StringBuffer sb = new StringBuffer();
		int size = vTerms.size();
		for (int i = 0; i < size; i++) {
			MTermDataInfo mTerm = vTerms.get(i);
			if (i != 0) {
				sb.append(expr);
			}
			sb.append(mTerm.getName());
		}
		return sb.toString();
	}

	/**
	 * 提供给JS用
	 */
	public MIntent obtainIntent() {
		return new MIntent();
	}

	public Vector<MListItemData> obtainListData() {
		return new Vector<MListItemData>();
	}

	public MListItemData obtainListItemData() {
		return new MListItemData();
	}

	/**
	 * 以混合类型的模式动态添加到Listing中,JS调用
	 * 
	 * @param arrs
	 */
	public void addItemForArrs(String[] arrs) {
		if (arrs == null || arrs.length == 0) {
			return;
		}

		int len = arrs.length;
		for (int i = 0; i < len; i++) {
			// Each string becomes one list item in this screen's data.
			DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, arrs[i]);
		}

	}

	/**
	 * 以混合类型的模式动态添加到Listing中,JS调用
	 * 
	 * @param arrs
	 * @param viewType
	 */
	public void addItemForArrs(String[] arrs, int viewType) {
		if (arrs == null || arrs.length == 0) {
			return;
		}
		int len = arrs.length;
		for (int i = 0; i < len; i++) {
			DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, arrs[i], viewType);
		}

	}

	/**
	 * 以String格式添加动态添加到Listing中,JS调用
	 * 
	 */
	public void addItemForStr(String str) {
		DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, str);
	}

	public void debugout(String word) {
		System.out.println(word);
	}

	public View findViewForJs(int viewId) {
		View v = findViewById(viewId);
		return v;
	}

	public abstract int getLocalData(int flag);

	public void showChoseDialog(final int flag, String title, final String[] arrs, final int webviewId, final String reJs) {
		if (arrs != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			builder.setItems(arrs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WebView wv = (WebView) findViewById(webviewId);
					if (wv != null) {
						wv.loadUrl(formatStr(reJs + "(" + flag + "," + which + ");",0));
					}
				}
			});
			builder.setNegativeButton(getString(getCancleResId()), null);

			builder.show();
		}

	}
	
	public abstract void showDailog(String title,String[] arrs);

	private Hashtable<String, Drawable> mHt_ImgCache = new Hashtable<String, Drawable>();

	/**
	 * 设置View内容,JS调用
	 * 
	 * @param viewCode
	 * @param viewId
	 * @param dataType
	 * @param obj
	 */
	public void setViewText(int viewCode, final int viewId, int dataType, final Object obj) {
		if (obj == null) {
			return;
		}
		switch (viewCode) {
		case 6:
			mWebHandler.post(new Runnable() {
				@Override
				public void run() {
					Button btn = (Button) findViewById(viewId);
					if (btn != null) {
						btn.setText((String) obj);
					}
				}
			});
			break;
		}
	}
	
	public int getListPosition(){
		return mListPosition;
	}

	private class MTextWatcher implements TextWatcher {

		private int mViewId;

		public MTextWatcher(int viewId) {
			mViewId = viewId;
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Every text change runs slot 10 of the view's actions.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mHtActions.containsKey(mViewId)) {
				int offset = mHtActions.get(mViewId).getActionOffset(10);
				if (offset != -1)
					analysisAction(viewRandomFile, offset);
			}
		}

	}

	@Override
	public RandomAccessFile getRAF() {
		return viewRandomFile;
	}

	/**
	 * The adapter is built on the main thread. A null or empty list removes the adapter.
	 */
	public void setListData(final int viewCode, final int viewId, final int offset, final Vector<MListItemData> resultList) {
		mWebHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (viewCode) {
				case 8:
					ListView lv = (ListView) findViewById(viewId);
					if (lv != null) {
						if (resultList != null && !resultList.isEmpty()) {
							lv.setAdapter(new MyDataAdapter(viewRandomFile, offset, resultList));
							System.gc();
						} else
							lv.setAdapter(null);
					}
					break;
				}
			}
		});
	}

	public void showToast(String msg, int time) {
		Toast.makeText(this, msg, time).show();
	}

	public MTermDataInfo getTermDataInfo() {
		return mTermDataInfo;
	}

	public String getTestCity() {
		return mTermDataInfo.get(3);
	}

	public String[] split(String str, String expr) {
		return str.split(expr);
	}

	/**
	 * One binding from a row widget to a data field. The source type selects how the field is
	 * used: 1 is an image URL, 2 and 3 are skipped, and others are direct values. A sequence value
	 * makes text rows numbered.
	 */
	private class DataViewInfo {
		public int mViewCode;
		public int mViewId;
		public int mDataIndex;
		public int mSoureType;
		public int mSequence;

		public DataViewInfo(int viewCode, int viewId, int dataIndex, int soureType, int sequence) {
			mViewCode = viewCode;
			mViewId = viewId;
			mDataIndex = dataIndex;
			mSoureType = soureType;
			mSequence = sequence;
		}
	}

	private class MViewDataInfo {
		public int mViewCode;
		public int mViewId;
		public int mActivityId;
		public int mStoreId;
		public int mIndexKey;

		public MViewDataInfo(int viewCode, int viewId, int activityId, int storeId, int indexKey) {
			mViewCode = viewCode;
			mViewId = viewId;
			mActivityId = activityId;
			mStoreId = storeId;
			mIndexKey = indexKey;
		}
	}

	/**
	 * One item type of a multi-type list: the view type reported to the ListView, the offset of
	 * its row template and its bindings.
	 */
	private class MultiViewInfo {
		public int mViewType;
		public int mViewOffset;
		public Vector<DataViewInfo> mDataViewInfos;

		public MultiViewInfo(int viewType, int viewOffset, Vector<DataViewInfo> dataViewInfos) {
			mViewType = viewType;
			mViewOffset = viewOffset;
			mDataViewInfos = dataViewInfos;
		}
	}

	/**
	 * Binds a flat list of items to row templates built from the file. The binding table is read
	 * once in the constructor, and each row is built from the template that follows it.
	 */
	private class MyDataAdapter extends BaseAdapter {
		private RandomAccessFile mRandomFile;
		private Vector<MListItemData> vResultList;
		private Vector<DataViewInfo> vDataViewInfo = new Vector<DataViewInfo>();

		private int mItemOffset;
		private int mDataCount = 0;

		public MyDataAdapter(RandomAccessFile randomFile, int offset, Vector<MListItemData> resultList) {
			try {
				vResultList = resultList;
				if (vResultList == null || vResultList.isEmpty()) {
					return;
				}
				// A null file or an offset past the end gives a count of 0 and an empty list.
				if (randomFile != null && offset <= randomFile.length()) {
					mRandomFile = randomFile;
					randomFile.seek(offset);
					mItemOffset = offset;
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					randomFile.read(tmp2Bytes);
					mItemOffset += 2;
					int num = ByteArrayUtil.byte2Int(tmp2Bytes);
					for (int i = 0; i < num; i++) {
						// ViewCode
						int viewCode = randomFile.readByte();
						// 读UINT ViewId,+4
						randomFile.read(tmp4Bytes);
						int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// byte SourceIndex
						int dataIndex = randomFile.readByte();
						int soureType = randomFile.readByte();
						// byte Sequence
						int sequence = randomFile.readByte();
						// Each binding is 8 bytes, so the row template starts right after the
						// table. For example 3 bindings at offset 1000 put the template at 1000 +
						// 2 + 24 = 1026.
						mItemOffset += 1 + 4 + 1 + 1 + 1;
						DataViewInfo dataViewInfo = new DataViewInfo(viewCode, viewId, dataIndex, soureType, sequence);
						vDataViewInfo.addElement(dataViewInfo);
					}
					mDataCount = vResultList.size();
				} else {
					mDataCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getCount() {

			return mDataCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			System.out.println(" pos " + position + ", view :" + view);
			// Rows are built from the template only when there is no view to reuse. A reused row
			// is rebound in place.
			if (view == null) {
				view = getViewAtOffset(mRandomFile, mItemOffset, position);
			}
			if (vResultList == null || vResultList.isEmpty() || position >= vResultList.size()) {
				return view;
			}
			MListItemData arryItem = vResultList.elementAt(position);
			int size = vDataViewInfo.size();
			for (int i = 0; i < size; i++) {
				DataViewInfo mDataViewInfo = vDataViewInfo.get(i);
				switch (mDataViewInfo.mViewCode) {
				case 5:
					TextView tv = (TextView) view.findViewById(mDataViewInfo.mViewId);
					if (tv != null) {
						switch (mDataViewInfo.mSoureType) {
						case 2:
						case 3:
							break;
						default:
							// Sequence 1 prefixes a 1-based number, so row 0 shows "1.Name".
							if (mDataViewInfo.mSequence == 1)
								tv.setText((position + 1) + "." + (String) arryItem.get(mDataViewInfo.mDataIndex));
							else
								tv.setText((String) arryItem.get(mDataViewInfo.mDataIndex));
							break;
						}
					}
					break;
				case 7:
					Object obj = arryItem.get(mDataViewInfo.mDataIndex);
					if (obj != null) {

						ImageView iv = (ImageView) view.findViewById(mDataViewInfo.mViewId);
						if (iv != null) {
							switch (mDataViewInfo.mSoureType) {
							case 2:
							case 3:
								break;
							default:
								try {

									// For URL images the URL is stored as the view's tag, so a
									// late download lands only if the row still shows that URL.
									if (mDataViewInfo.mSoureType == 1) {
										String imgUrl = (String) obj;
										iv.setTag(imgUrl);

										BitmapDrawable d = getDrawableCache(imgUrl, iv);
										if (d != null && !d.getBitmap().isRecycled())
											iv.setImageDrawable(d);
									} else
										iv.setImageDrawable((Drawable) obj);

									iv.postInvalidate();
								} catch (Exception ex) {
								}
								break;
							}
						}

					}
					break;
				}
			}
			// The row root's id is set to its position. rowPosition reads this id to find which
			// row a clicked child belongs to.
			view.setId(position);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			int id = 0;
			if (vResultList != null && position < vResultList.size()) {
				MListItemData arryItem = vResultList.elementAt(position);
				int type = arryItem.getViewType();
				// Items with a non-zero view type report the integer in their field 0 as the type.
				// Other items report 0.
				if (type != 0) {
					id = Utils.str2Int((String) arryItem.get(0));
				}
			}
			return id;
		}

		@Override
		public int getViewTypeCount() {
			// One type per item, and at least 1.
			return vResultList != null && !vResultList.isEmpty() ? vResultList.size() : 1;
		}

	}

	/**
	 * One group of an expandable list: its parent item and its child items. clean empties both.
	 */
	public class MExpandListData {

		private MListItemData mParentData;
		private Vector<MListItemData> mChildDatas;

		public MExpandListData(MListItemData parentData, Vector<MListItemData> childDatas) {
			mParentData = parentData;
			mChildDatas = childDatas;
		}

		public MListItemData getParentData() {
			return mParentData;
		}

		public Vector<MListItemData> getChildDatas() {
			return mChildDatas;
		}

		public void clean() {
			mParentData.clean();
			mChildDatas.clear();
		}

	}

	/**
	 * 从文件中读取Drawable并以key缓存
	 */
	public void setDrawable(int offset, String key) {
		if (viewRandomFile != null && offset >= 0) {
			try {
				if (offset <= viewRandomFile.length()) {
					viewRandomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					viewRandomFile.read(tmp4Bytes);
					int imgSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					if (imgSize > 0) {
						byte[] imgBytes = new byte[imgSize];
						viewRandomFile.read(imgBytes);
						Drawable d = ParamsManager.byteToDrawable(imgBytes);
						if (d != null && mHt_ImgCache != null) {
							mHt_ImgCache.put(key, d);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ImageView加载异步回调机制
	 */
	private class ImageTask {
		private ImageView imgView;
		private String imgUrl;
		private HttpConnection httpHandler;

		public ImageTask(ImageView iv) {
			imgView = iv;
		}

		public void clean() {
			imgUrl = null;
			httpHandler = null;
		}

		public void execute(String url) {
			imgUrl = url;
			httpHandler = createHttpConnection();
			httpHandler.setRequestType(0);
			httpHandler.setRequestMethod(1);
			httpHandler.setRequestUrl(url);
			Log.e(" catch error", " catch error httpHandler "+ httpHandler);
			httpHandler.setHttpListener(new HttpConnectionListener() {

				@Override
				public void downloadEnd(HttpHandler ht, Object data) {
					if (data != null) {
						BitmapDrawable d = null;
						try {
							byte[] result = (byte[]) data;
							try {
								d = (BitmapDrawable) ParamsManager.byteToDrawable(result, 1);
							} catch (Exception ee) {
							}
							if (d != null) {
								DataContainer.putImageState(mAtbId + mActivityId, imgUrl, 1);
								DataContainer.putDrawable(mAtbId + mActivityId, imgUrl, d);
							}

						} catch (Exception e) {
						}
						// A failed decode records state 2 and shows the cached NO_IMAGE drawable,
						// or else the subclass's empty drawable.
						if (d == null) {
							DataContainer.putImageState(mAtbId + mActivityId, imgUrl, 2);
							if (mHt_ImgCache != null && mHt_ImgCache.containsKey("NO_IMAGE"))
								d = (BitmapDrawable) mHt_ImgCache.get("NO_IMAGE");
							if (d == null)
								d = (BitmapDrawable) getResources().getDrawable(getEmptyDrawableResId());
						}

						if (imgView != null) {
							final BitmapDrawable bd = d;
							final String tagUrl = imgUrl;
							Log.e(" catch error", " catch error BitmapDrawable "+bd);
							Log.e(" catch error", " catch error mWebHandler "+mWebHandler);
							mWebHandler.post(new Runnable() {
								public void run() {
									Log.e(" catch error", " catch error bd.getBitmap() "+bd.getBitmap());
									// The drawable is applied on the main thread only while the
									// view's tag still equals the URL. A recycled row now showing
									// another URL is left alone.
									if (bd != null && !bd.getBitmap().isRecycled()
											&& tagUrl != null && tagUrl.equals(imgView.getTag())) {
										imgView.setImageDrawable(bd);
										imgView.refreshDrawableState();
									}
								}
							});
						}
					}
				}
			});
			httpHandler.execute();
		}

		public void cancel(boolean ca) {
			if (httpHandler != null)
				httpHandler.cancel(ca);
		}

	}

	/**
	 * Image states per URL: -1 unknown, 0 loading, 1 loaded, 2 failed. Only the first request for
	 * a URL starts a download and marks it loading. Until then PROGRESS_IMAGE is shown, and
	 * afterwards the cached image or NO_IMAGE. Other views showing the same URL get the image on
	 * their next bind.
	 */
	private BitmapDrawable getDrawableCache(String urlImg, ImageView iv) {
		BitmapDrawable d = null;
		int imgState = DataContainer.getImageState(mAtbId + mActivityId, urlImg);
		switch (imgState) {
		case -1:
		case 0:
			if (imgState == -1) {
				DataContainer.putImageState(mAtbId + mActivityId, urlImg, 0);
				ImageTask task = new ImageTask(iv);
				task.execute(urlImg);
			}
			if (mHt_ImgCache.containsKey("PROGRESS_IMAGE"))
				d = (BitmapDrawable) mHt_ImgCache.get("PROGRESS_IMAGE");
			break;
		case 1:
			d = (BitmapDrawable) DataContainer.getDrawable(mAtbId + mActivityId, urlImg);
			break;
		case 2:
			if (mHt_ImgCache.containsKey("NO_IMAGE"))
				d = (BitmapDrawable) mHt_ImgCache.get("NO_IMAGE");
			break;
		default:
			break;
		}
		return d;
	}

	/**
	 * Installs the adapter on the main thread and resets the expanded-group tracking.
	 */
	public void setExpandableListData(final int viewCode, final int viewId, 
			final int offset, final Vector<MExpandListData> vMExpandDatas) {
		mWebHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (viewCode) {
				case 14:
					ExpandableListView mExpandableListView = (ExpandableListView) findViewById(viewId);
					if (mExpandableListView != null) {
						currentGroup = -1;
						mExpandableListView.setAdapter(new MyExpandableAdapter(viewRandomFile,offset,vMExpandDatas));
						System.gc();

					}
					break;
				}
			}
		});
	}

	/**
	 * Group last expanded through a group click in single-open mode, or -1 for none.
	 */
	private int currentGroup = -1;
	
	/**
	 * Binds groups and children of an ExpandableListView to two row templates built from the file,
	 * using separate binding tables.
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter {
		private RandomAccessFile mRandomFile;
		private Vector<MExpandListData> vMExpandDatas;
		private Vector<DataViewInfo> vDataGroupViewInfo = new Vector<DataViewInfo>();
		private Vector<DataViewInfo> vDataChildViewInfo = new Vector<DataViewInfo>();

		private int mGroupItemOffset;
		private int mChildItemOffset;

		public MyExpandableAdapter(RandomAccessFile randomFile, int offset, Vector<MExpandListData> mExpandDatas) {
			try {
				vMExpandDatas = mExpandDatas;
				if (vMExpandDatas == null || vMExpandDatas.isEmpty() || randomFile == null || offset > randomFile.length()) 
					return;
				mRandomFile = randomFile;
				randomFile.seek(offset);
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				// Layout: 4-byte group template offset, 4-byte child template offset, a 2-byte
				// group binding count with 8-byte bindings, then a 2-byte child binding count with
				// its bindings. Unlike MyDataAdapter, the templates sit at the offsets given here.
				randomFile.read(tmp4Bytes);
				mGroupItemOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
				randomFile.read(tmp4Bytes);
				mChildItemOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
				randomFile.read(tmp2Bytes);
				int groupNum = ByteArrayUtil.byte2Int(tmp2Bytes);
				
				for (int i = 0; i < groupNum; i++) {
					// ViewCode
					int viewCode = randomFile.readByte();
					// 读UINT ViewId,+4
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					// byte SourceIndex
					int dataIndex = randomFile.readByte();
					// byte SoureType
					int soureType = randomFile.readByte();
					// byte Sequence
					int sequence = randomFile.readByte();
					DataViewInfo dataViewInfo = new DataViewInfo(viewCode, viewId, dataIndex, soureType, sequence);
					vDataGroupViewInfo.addElement(dataViewInfo);
				}
				
				randomFile.read(tmp2Bytes);
				int ChildNum = ByteArrayUtil.byte2Int(tmp2Bytes);
				for (int i = 0; i < ChildNum; i++) {
					// ViewCode
					int viewCode = randomFile.readByte();
					// 读UINT ViewId,+4
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					// byte SourceIndex
					int dataIndex = randomFile.readByte();
					// byte SoureType
					int soureType = randomFile.readByte();
					// byte Sequence
					int sequence = randomFile.readByte();
					DataViewInfo dataViewInfo = new DataViewInfo(viewCode, viewId, dataIndex, soureType, sequence);
					vDataChildViewInfo.addElement(dataViewInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (vMExpandDatas != null ) {
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
				if ((mListItem != null && !mListItem.isEmpty()
						&& childPosition < mListItem.size()))
					return mListItem.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getViewAtOffset(mRandomFile, mChildItemOffset, childPosition);
			}
			if ((vMExpandDatas == null || vMExpandDatas.isEmpty() || groupPosition >= vMExpandDatas.size()))
				return convertView;
			
			MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
			Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
			if ((mListItem == null || mListItem.isEmpty()
					|| childPosition >= mListItem.size()))
				return convertView;

			MListItemData mListItemData = mListItem.get(childPosition);
			int size = vDataChildViewInfo.size();
			for (int i = 0; i < size; i++) {
				DataViewInfo mDataViewInfo = vDataChildViewInfo.get(i);
				switch (mDataViewInfo.mViewCode) {
				case 5:
					TextView tv = (TextView) convertView.findViewById(mDataViewInfo.mViewId);
					if (tv != null) {
						switch (mDataViewInfo.mSoureType) {
						case 2:
						case 3:
							break;
						default:
							// Numbering restarts in each group, from childPosition + 1.
							if (mDataViewInfo.mSequence == 1)
								tv.setText((childPosition + 1) + "." +(String) mListItemData.get(mDataViewInfo.mDataIndex));
							else
								tv.setText((String) mListItemData.get(mDataViewInfo.mDataIndex));
							break;
						}
					}
					break;
				case 7:
					Object obj = mListItemData.get(mDataViewInfo.mDataIndex);
					if (obj != null) {

						ImageView iv = (ImageView) convertView.findViewById(mDataViewInfo.mViewId);
						if (iv != null) {
							switch (mDataViewInfo.mSoureType) {
							case 2:
							case 3:
								break;
							default:
								if (mDataViewInfo.mSoureType == 1) {
									String imgUrl = (String) obj;
									iv.setTag(imgUrl);

									BitmapDrawable d = getDrawableCache(imgUrl, iv);
									if (d != null && !d.getBitmap().isRecycled())
										iv.setImageDrawable(d);
								} else
									iv.setImageDrawable((Drawable) obj);
								
								break;
							}
						}

					}
					break;
				}
			}
			convertView.setId(childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (vMExpandDatas != null ) {
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
				if (mListItem != null) {
					return mListItem.size();
				}
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (vMExpandDatas != null ) {
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				return mExpandListData.getParentData();
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			return vMExpandDatas == null? 0:vMExpandDatas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getViewAtOffset(mRandomFile, mGroupItemOffset, groupPosition);
			}
			if ((vMExpandDatas == null || vMExpandDatas.isEmpty() || groupPosition >= vMExpandDatas.size()))
				return convertView;
			MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
			MListItemData mListItemData = mExpandListData.getParentData();

			int size = vDataGroupViewInfo.size();
			for (int i = 0; i < size; i++) {
				DataViewInfo mDataViewInfo = vDataGroupViewInfo.get(i);
				switch (mDataViewInfo.mViewCode) {
				case 5:
					TextView tv = (TextView) convertView.findViewById(mDataViewInfo.mViewId);
					if (tv != null) {
						switch (mDataViewInfo.mSoureType) {
						case 2:
						case 3:
							break;
						default:
							if (mDataViewInfo.mSequence == 1)
								tv.setText((groupPosition + 1) + "." +(String) mListItemData.get(mDataViewInfo.mDataIndex));
							else
								tv.setText((String) mListItemData.get(mDataViewInfo.mDataIndex));
							break;
						}
					}
					break;
				case 7:
					Object obj = mListItemData.get(mDataViewInfo.mDataIndex);
					if (obj != null) {

						ImageView iv = (ImageView) convertView.findViewById(mDataViewInfo.mViewId);
						if (iv != null) {
							switch (mDataViewInfo.mSoureType) {
							case 2:
							case 3:
								break;
							default:
								if (mDataViewInfo.mSoureType == 1) {
									String imgUrl = (String) obj;
									iv.setTag(imgUrl);

									BitmapDrawable d = getDrawableCache(imgUrl, iv);
									if (d != null && !d.getBitmap().isRecycled())
										iv.setImageDrawable(d);
								} else
									iv.setImageDrawable((Drawable) obj);
								break;
							}
						}

					}
					break;
				}
			}
			convertView.setId(groupPosition);
			return convertView;
		}
	}

	/**
	 * 设置ExpandableListView子项点击回调
	 */
	public void setOnChildClickListener(int expandableListViewId, final boolean bRe, final int flag, final int webviewId, final String reJs){
		ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null)
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){ 

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPos, int childPos, long arg4) {
				if(webviewId == -1 )
					return bRe;
				WebView wv = (WebView) findViewById(webviewId);
				if (wv != null) {
					wv.loadUrl(reJs + "(" + flag + "," + groupPos + "," + childPos
							+ ");");
				}
				return bRe;
			}
		});
	}
	
	/**
	 * 设置ExpandableListView分组点击回调
	 */
	public void setOnGroupClickListener(int expandableListViewId, final boolean bRe, 
			final boolean bCtl, final int flag, final int webviewId, final String reJs){
		final ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null)
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int groupPos, long arg3) {
				// In single-open mode, clicking a group collapses the previous one and expands the
				// clicked one.
				if(bCtl){
					if(currentGroup != -1)
						mExpandableListView.collapseGroup(currentGroup);
					currentGroup = groupPos;
					mExpandableListView.expandGroup(currentGroup);
				}
				// With no WebView id the click only returns bRe. Returning true stops the list's
				// own expand and collapse handling.
				if(webviewId == -1 )
					return bRe;
				WebView wv = (WebView) findViewById(webviewId);
				if (wv != null) {
					wv.loadUrl(reJs + "(" + flag + "," + groupPos + ");");
				}
				return bRe;
			
			}
		});
		
	}

	/**
	 * 设置ExpandableListView分组展开回调
	 */
	public void setOnGroupExpandListener(int expandableListViewId, final boolean bCtl, final int flag, final int webviewId, final String reJs){
		final ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null)
			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPos) {
				// In control mode the expanded group scrolls to the top of the list.
				if(bCtl){
					final long packged = ExpandableListView.getPackedPositionForGroup(groupPos);
					final int position = mExpandableListView.getFlatListPosition(packged);
					mExpandableListView.setSelectionFromTop(position, 0);//顶部显示
				}
				if(webviewId != -1 ){
					WebView wv = (WebView) findViewById(webviewId);
					if (wv != null) {
						wv.loadUrl(reJs + "(" + flag + "," + groupPos + ");");
					}
				}
			}
		});
	}
	
	/**
	 * 提供给JS
	 * 提供构造MExpandListData
	 * @param parentData
	 * @param childDatas
	 * @return
	 */
	public MExpandListData obtainExpanItemData(MListItemData parentData, Vector<MListItemData> childDatas){
		return new MExpandListData(parentData,childDatas);
	}
	
	/**
	 * 提供给JS
	 * 提供构造MExpandListData
	 * @param parentData
	 * @param childData
	 * @return
	 */
	public MExpandListData obtainExpanMItemData(MListItemData parentData, MListItemData childData){
		// The children come from childData's own vector.
		Vector<MListItemData> childDatas = childData.getVector();
		return new MExpandListData(parentData,childDatas);
	}
	
	
	/**
	 * 提供给JS
	 */
	public Vector<MExpandListData> obtainExpanDatas(){
		return new Vector<MExpandListData>();
	}
	
	public void startNewActivity(int atbId,DynamicData dynamicData) {
	}

	/**
	 * Marks the request as action type 10 and starts the target through flag 12.
	 */
	public void callMapView(int requestCode, int offset, MIntent intent) {
		if (intent != null) {
			intent.putExtraInt("ACTION_TYPE", 10);
		}
		startNewActivity(requestCode, 12, intent);
	}

	/**
	 * Copies Integer, String, Boolean and String[] extras from the MIntent into a platform Intent,
	 * and drops other types. Flags 10, 11, 12, 15 and 16 add this screen's identity and save it as
	 * DynamicData before the start. Other flags only add a missing app id and path.
	 * onStartActivity performs the actual start.
	 */
	public void startNewActivity(int requestCode, int offset, MIntent intent) {
		System.out.println(" in startNewActivity result code :"+requestCode+"method:"+offset);
		Intent newIntent = new Intent();
		Hashtable<String, Object> extras = null;
		if(intent != null){
			extras = intent.getExtras();
			Enumeration<String> e = extras.keys();
			while(e.hasMoreElements()){
				String key = e.nextElement();
				Object obj = extras.get(key);
				if(obj instanceof Integer){
					newIntent.putExtra(key, (Integer)obj) ;
				}else if(obj instanceof String){
					newIntent.putExtra(key, (String)obj) ;
				}else if(obj instanceof Boolean){
					newIntent.putExtra(key, (Boolean)obj) ;
				}else if(obj instanceof String[]){
					newIntent.putExtra(key, (String[])obj) ;
				}
			}
		}

		//根据不同的offset类型，设置Intent中包含必须的参数；
		switch(offset){
		// Inside a tab the screen is type 1 and reports the tab's offset. Otherwise it is type 0
		// with its own record offset.
		case 10:
		case 11:
		case 12:
		case 15:
		case 16:
			int activityType = 0;// 应用
			int intentOffset = appInitOffset;// app_file_offset
			int atbId = getAtbId();
			String atbPath = appFile;
			
			MDynamicTabActivity parentTab = MDynamicTabActivity.getInstance();
			if (parentTab != null) {// plugin
				activityType = 1;
				intentOffset = parentTab.getTabOffset();
			}
			DynamicData data = new DynamicData(activityType, atbId, atbPath, intentOffset);
			newIntent.putExtra("ACTIVITY_TYPE", activityType);
			newIntent.putExtra("APP_ID", atbId);
			newIntent.putExtra("APP_FILE_PATH", atbPath);
			newIntent.putExtra("NEW_ITEM_APPOFFSET", intentOffset);
			System.out.println(" in startNewActivity if activityType:"+activityType+"MARK_ACTIVITY_FLAG:"+offset);
			newIntent.putExtra("ITEM_ACTIVITY_OFFSET", appInitOffset);
			newIntent.putExtra("ACTIVITY_FLAG", offset);
			data.setIntent(newIntent);
			onSaveDynamicData(data);
			break;
		default:
			System.out.println(" in startNewActivity else ");
			// Missing ids are filled only when the caller passed an MIntent.
			if(extras != null){
				DataItem item = getAppData(mAtbId);
				if(!extras.containsKey("APP_ID"))
					newIntent.putExtra("APP_ID", item.id);
				if(!extras.containsKey("APP_FILE_PATH"))
					newIntent.putExtra("APP_FILE_PATH", item.appPath);
			}
			break;
		}
		System.out.println(" in startNewActivity this.onStartActivity ");
		onStartActivity(requestCode, offset, newIntent);
	}
	
	public abstract void onStartActivity(int requestCode, int subMenuOffset, Intent intent);

	
	/**
	 * 多类型ListView
	 * Adapter.
	 * @param viewCode
	 * @param viewId
	 * @param offset
	 * @param resultList
	 */
	public void setMultiListData(final int viewCode, final int viewId, final int offset, final Vector<MListItemData> resultList) {
		mWebHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (viewCode) {
				case 8:
					ListView lv = (ListView) findViewById(viewId);
					if (lv != null) {
						if (resultList != null && !resultList.isEmpty()) {
							lv.setAdapter(new MultiAdapter(viewRandomFile, offset, resultList));
							System.gc();
						} else
							lv.setAdapter(null);
					}
					break;
				}
			}
		});
	}

	/**
	 * List adapter with several row templates, chosen per item by its view type. Items whose type
	 * has no template are returned as the given view unchanged.
	 */
	private class MultiAdapter extends BaseAdapter {
		private RandomAccessFile mRandomFile;
		private Vector<MListItemData> vResultList;
		private HashMap<Integer,MultiViewInfo> hmDataViewInfos = new HashMap<Integer,MultiViewInfo>();

		private int mDataCount = 0;

		public MultiAdapter(RandomAccessFile randomFile, int offset, Vector<MListItemData> resultList) {
			try {
				vResultList = resultList;
				if (vResultList == null || vResultList.isEmpty()) {
					return;
				}
				if (randomFile != null && offset <= randomFile.length()) {
					mRandomFile = randomFile;
					randomFile.seek(offset);
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					randomFile.read(tmp2Bytes);
					// Layout: a 2-byte type count, then per type a key byte matched against item
					// view types, a view-type byte reported to the ListView, a 4-byte template
					// offset, a 2-byte binding count and 8-byte bindings.
					int count = ByteArrayUtil.byte2Int(tmp2Bytes);
					for(int j = 0; j<count;j++){
						// index
						int type = randomFile.readByte();
						// viewType
						int viewType = randomFile.readByte();
						//item offset
						randomFile.read(tmp4Bytes);
						int viewOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						
						Vector<DataViewInfo> vDataViewInfo = new Vector<DataViewInfo>();
						randomFile.read(tmp2Bytes);
						int num = ByteArrayUtil.byte2Int(tmp2Bytes);
						for (int i = 0; i < num; i++) {
							// ViewCode
							int viewCode = randomFile.readByte();
							// 读UINT ViewId,+4
							randomFile.read(tmp4Bytes);
							int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// byte SourceIndex
							int dataIndex = randomFile.readByte();
							// byte SoureType
							int soureType = randomFile.readByte();
							// byte Sequence
							int sequence = randomFile.readByte();
							DataViewInfo dataViewInfo = new DataViewInfo(viewCode, viewId, dataIndex, soureType, sequence);
							vDataViewInfo.addElement(dataViewInfo);
						}
						MultiViewInfo multiViewInfo = new MultiViewInfo(viewType,viewOffset, vDataViewInfo);
						hmDataViewInfos.put(type, multiViewInfo);
					}
					
					mDataCount = vResultList.size();
				} else {
					mDataCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getCount() {

			return mDataCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (vResultList == null || vResultList.isEmpty() || position >= vResultList.size()) {
				return view;
			}
			MListItemData arryItem = vResultList.elementAt(position);
			MultiViewInfo multiViewInfo = null;
			if(hmDataViewInfos.containsKey(arryItem.getViewType())){
				multiViewInfo = hmDataViewInfos.get(arryItem.getViewType());
			}
			if(multiViewInfo == null)
				return view;
			if (view == null) {
				view = getViewAtOffset(mRandomFile, multiViewInfo.mViewOffset, position);
			}
			
			int size = multiViewInfo.mDataViewInfos.size();
			for (int i = 0; i < size; i++) {
				DataViewInfo mDataViewInfo = multiViewInfo.mDataViewInfos.get(i);
				switch (mDataViewInfo.mViewCode) {
				case 5:
					TextView tv = (TextView) view.findViewById(mDataViewInfo.mViewId);
					if (tv != null) {
						switch (mDataViewInfo.mSoureType) {
						case 2:
						case 3:
							break;
						default:
							// Here any sequence other than -1 is a starting number. For example
							// sequence 1 shows row 0 as "1." and sequence 10 shows it as "10.".
							if (mDataViewInfo.mSequence != -1)
								tv.setText((mDataViewInfo.mSequence+position) + "." + (String) arryItem.get(mDataViewInfo.mDataIndex));
							else
								tv.setText((String) arryItem.get(mDataViewInfo.mDataIndex));
							break;
						}
					}
					break;
				case 7:
					Object obj = arryItem.get(mDataViewInfo.mDataIndex);
					if (obj != null) {

						ImageView iv = (ImageView) view.findViewById(mDataViewInfo.mViewId);
						if (iv != null) {
							switch (mDataViewInfo.mSoureType) {
							case 2:
							case 3:
								break;
							default:
								try {

									if (mDataViewInfo.mSoureType == 1) {
										String imgUrl = (String) obj;
										iv.setTag(imgUrl);

										BitmapDrawable d = getDrawableCache(imgUrl, iv);
										if (d != null && !d.getBitmap().isRecycled())
											iv.setImageDrawable(d);
									} else
										iv.setImageDrawable((Drawable) obj);

									iv.postInvalidate();
								} catch (Exception ex) {
								}
								break;
							}
						}

					}
					break;
				// Ad views take the bound field as their keyword.
				case 15:
					Object adObj = arryItem.get(mDataViewInfo.mDataIndex);
					if (adObj != null) {
						AdView adView = (AdView) view.findViewById(mDataViewInfo.mViewId);
						if (adView != null) {
							adView.setKeyWord((String) adObj);
						}
					}
					break;
				}
			}
			view.setId(position);
			return view;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (vResultList == null || vResultList.isEmpty() || position >= vResultList.size()) {
				return 0;
			}
			MListItemData arryItem = vResultList.elementAt(position);
			int type = arryItem.getViewType();
			if(hmDataViewInfos.containsKey(type)){
				MultiViewInfo multiViewInfo = hmDataViewInfos.get(type);
				return multiViewInfo.mViewType;
			}
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// One view type per type record, and at least 1.
			return hmDataViewInfos == null || hmDataViewInfos.isEmpty() ? 1 :hmDataViewInfos.size();
		}
	}

	/**
	 * Removes the no-destroy mark, discards the data of the given screen, then finishes this
	 * screen.
	 */
	public void destroy(int activityId) {
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId))
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		DataContainer.destroy(mAtbId + activityId);
		back();
	}
	
	public void destroyForJs(int activityId) {
		// Either removes the no-destroy mark or discards the data, never both, and does not finish
		// the screen.
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId))
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		else
			DataContainer.destroy(mAtbId + activityId);
	}
	
	/**
	 * The codes string has the form source,viewCode,mark,viewId, and only the view code and id are
	 * used. Returns null for null input, a missing view or an unsupported code.
	 */
	public String getTextForJs(String codes) {
		if (codes == null)
			return null;
		String[] tmpArrs = codes.split(",");
		int viewCode = Integer.parseInt(tmpArrs[1]);
		int viewId = Integer.parseInt(tmpArrs[3]);
		switch (viewCode) {
		case 5:
			TextView tv = (TextView) findViewById(viewId);
			if (tv != null)
				return tv.getText().toString();
			break;
		case 10:
		case 12:
			EditText et = (EditText) findViewById(viewId);
			if (et != null)
				return et.getText().toString();
			break;
		case 16:
			AutoRunTextView artv = (AutoRunTextView) findViewById(viewId);
			if (artv != null)
				return artv.getText().toString();
			break;
		case 6:
			Button btn = (Button) findViewById(viewId);
			if (btn != null)
				return btn.getText().toString();
			break;
		}
		return null;
	}

	public void setImageViewNull(int imgViewId) {
	}

	/**
	 * Each code has the form source,viewCode,mark,viewId and pairs with the value at the same
	 * index, up to the shorter array. Source -1 sets the window title, source 1 with image code 7
	 * and mark 1 loads the value as an image URL, and other sources set text. For example
	 * "0,5,0,12" sets TextView 12's text.
	 */
	public void setTextForJs(final String[] codes, final String[] values) {
		if (codes == null || values == null)
			return;

		mWebHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < values.length && i < codes.length; i++) {
					String[] tmpArrs = codes[i].split(",");
					int souceType = Integer.parseInt(tmpArrs[0]);
					int viewCode = Integer.parseInt(tmpArrs[1]);
					int mark = Integer.parseInt(tmpArrs[2]);
					int viewId = Integer.parseInt(tmpArrs[3]);
					if (souceType == -1) {
						setTitle(values[i]);
					} else if (souceType == 1) {
						switch (viewCode) {
						case 7:
							ImageView iv = (ImageView) findViewById(viewId);
							if (iv != null) {
								switch (mark) {
								case 1:
									String imgUrl = values[i];
									iv.setTag(imgUrl);
									Drawable drawImg = getDrawableCache(imgUrl, iv);
									if (drawImg != null)
										iv.setImageDrawable(drawImg);
									break;
								}
							}
							break;
						}
					} else {
						switch (viewCode) {
						case 6:
							Button btn = (Button) findViewById(viewId);
							if (btn != null)
								btn.setText(values[i]);
							break;
						case 5:
							TextView tv = (TextView) findViewById(viewId);
							if (tv != null)
								tv.setText(values[i]);
							break;
						case 10:
						case 12:
							EditText et = (EditText) findViewById(viewId);
							if (et != null)
								et.setText(values[i]);
							break;
						case 16:
							AutoRunTextView artv = (AutoRunTextView) findViewById(viewId);
							if (artv != null)
								artv.setText(values[i]);
							break;
						}
					}
				}
			}
		});
	}

	/** The position of the list row now holding the view (a row's root id is its position), else pos. */
	static int rowPosition(View view, int pos) {
		View row = view;
		// Walks up from the clicked view until it reaches the child of an AdapterView, which is
		// the row root whose id was set to its position. Outside a list, the captured position is
		// returned.
		while (row.getParent() instanceof View) {
			View p = (View) row.getParent();
			if (p instanceof AdapterView) {
				return row.getId();
			}
			row = p;
		}
		return pos;
	}

	/**
	 * Item-view clicks use action slot 4. The row is looked up at click time because list rows are
	 * reused.
	 */
	private class ItemViewClick implements View.OnClickListener {
		private int mPos = -1;

		public ItemViewClick(int position) {
			mPos = position;
		}

		public void onClick(View view) {
			// The row now holding this view is recorded before the action runs, as in onItemClick.
			mListPosition = rowPosition(view, mPos);
			int viewId = view.getId();
			if (mHtActions.containsKey(viewId)) {
				int offset = mHtActions.get(viewId).getActionOffset(4);
				if (offset != -1)
					analysisAction(viewRandomFile, offset);
			}
		}
	}

	public abstract String getEncryptNum(int num);

	public abstract String getServerAddr();
	
	public abstract int getMapCtrLng();

	public abstract int getMapCtrLat();
	
	public abstract int getMyLocLongitude();
	public abstract int getMyLocLatitude();

	/**
	 * 选择本地城市
	 * 
	 * @param flag
	 */
	public void selectLocalCity(int flag) {
		mActionOffset = flag;
		MIntent intent = new MIntent();
		intent.putExtraInt("ACTION_OFFSET", flag);
		intent.putExtraInt("ACTION_TYPE", 10);
		startNewActivity(-1, 10, intent);
	}


	/**
	 * 选择电话
	 * 
	 * @param flag
	 */
	public void selectPhone(int flag) {
		mActionOffset = flag;
		MIntent intent = new MIntent();
		intent.putExtraInt("ACTION_OFFSET", flag);
		intent.putExtraInt("ACTION_TYPE", 10);
		startNewActivity(-1, 16, intent);
	}

	/**
	 * 在需要返回值传递的Activiity中可以被调用
	 * 
	 * @param resultCode
	 * @param intent
	 */
	public void setResultAndFinish(int resultCode, MIntent intent) {
		boolean isStartItemActivity = false;
		int method = -1;
		if(intent != null)
			isStartItemActivity = intent.getBoolean("IS_NEW_ITEMACTIVITY");
		if(!isStartItemActivity)
		{
			method = 11;
		}
		startNewActivity(resultCode, method, intent);
	}
	
	/**
	 * @return 如果找到该ID则返回该ID对应的DataItem实例，否则该服务尚未安装，返回null；
	 */
	public DataItem getAppData(int id){
		if(MDynamicConfigs.mDataItemList != null && !MDynamicConfigs.mDataItemList.isEmpty()){
			Iterator<DataItem> it = MDynamicConfigs.mDataItemList.iterator();
			while(it.hasNext()){
				DataItem dataItem = it.next();
				if(dataItem.id == id)
					return dataItem;
			}
		}
		return null;
	}

	public abstract void setDetailTarget(int flag);
	
	@Override
	public int getActivityId() {
		return mActivityId;
	}

	@Override
	public int getAtbId() {
		return mAtbId;
	}

	public abstract int getLocationNum(String city);
	
	public abstract String getMyLocCity();
	
	public abstract void setMyLocCity(String city);
	
	/**
	 * @param activityID
	 *          跳转的目标服务ID
	 * @param currentID
	 */
	public void setTurnAndFinish(int activityID,final int currentID){
		setDetailTarget(3);
		cleanDynamicData();
		//从DataItemList中获取目标服务ID的实例；
		DataItem item = getAppData(activityID);
		if(item != null){
			if(!"".equals(item.appPath)){
				if (MDynamicConfigs.mBackStack.containsKey(mAtbId)) {
					Intent backIntent = MDynamicConfigs.mBackStack.get(mAtbId);
					Bundle extras = backIntent.getExtras();
					int backId = extras.getInt("APP_ID");
					if(backId == activityID){
						MDynamicConfigs.mBackStack.remove(mAtbId);
						onStartActivity(-1, -1, backIntent);
						return;
					}
				} 
				Intent intent = new Intent();
				intent.putExtra("ACTIVITY_TYPE", item.activityType);
				intent.putExtra("APP_ID", item.id);
				intent.putExtra("APP_FILE_PATH", item.appPath);
				intent.putExtra("NEW_ITEM_APPOFFSET", item.intentOffset);
				Intent currentIntent = new Intent();
				
				int activityType = 0;// 应用
				int intentOffset = appInitOffset;// app_file_offset
				int atbId = getAtbId();
				String atbPath = appFile;
				
				MDynamicTabActivity parentTab = MDynamicTabActivity.getInstance();
				if (parentTab != null) {// plugin
					activityType = 1;
					intentOffset = parentTab.getTabOffset();
				}
				DynamicData data = new DynamicData(activityType, atbId, atbPath, intentOffset);
				currentIntent.putExtra("ACTIVITY_TYPE", activityType);
				currentIntent.putExtra("APP_ID", atbId);
				currentIntent.putExtra("APP_FILE_PATH", atbPath);
				currentIntent.putExtra("NEW_ITEM_APPOFFSET", intentOffset);
				currentIntent.putExtra("ITEM_ACTIVITY_OFFSET", appInitOffset);
				data.setIntent(currentIntent);
				onSaveDynamicData(data);
				// Keyed by the target, so backOtherApp in the target app finds its way back here.
				MDynamicConfigs.mBackStack.put(activityID, currentIntent);
				MDynamicConfigs.mBackNotDestroy.put(mAtbId, 0);//不能被销毁
				onStartActivity(-1, -1, intent);
			}
		}else{
			showToast("该服务尚未安装！", 2000);
		}		
	}
	
	/**
	 * A screen marked in mBackNotDestroy only has the mark removed and stays open.
	 */
	public void finishForJs() {
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId))
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		else
			back();
	}

	public MViewParams obtainMViewParams() {
		return new MViewParams();
	}

	/**
	 * 在UI线程中更新视图参数
	 * @param mViewParams
	 *            Item View的配置parameters
	 */
	public void updateParams(final MViewParams mViewParams) {
		if(mViewParams != null){
			mWebHandler.post(new Runnable() {
				@Override
				public void run() {
					mViewParams.updateParams(MDynamicActivity.this);
				}
			});
		}
	}
	
	/**
	 * 在UI线程中设置视图参数
	 * @param mViewParams
	 *            Item View的配置parameters
	 */
	public void setParams(final MViewParams mViewParams) {
		if(mViewParams != null){
			mWebHandler.post(new Runnable() {
				@Override
				public void run() {
					mViewParams.setParams(MDynamicActivity.this);
				}
			});
		}
	}
	
	/**
	 * 从文件中读取配置数据写入mViewParams
	 * @param mViewParams
	 *            承载解析出来的配置数据
	 * @param offset
	 *            Item在文件中的偏移地址
	 * @param len
	 *            Item应该解析的字节长度
	 */
	public void writeParamsFromFile(MViewParams mViewParams,int offset,int len) {
		if (viewRandomFile != null && offset >= 0) {
			try {
				if (offset + len <= viewRandomFile.length()) {
					viewRandomFile.seek(offset);
					byte[] buffer = new byte[len];
					viewRandomFile.read(buffer);
					mViewParams.write(buffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public abstract void onFinishAndBack();

	public abstract void cleanDynamicData();

	@Override
	public int getAppWidth() {
		return mAppWidth;
	}
	
	@Override
	public int getAppHeight() {
		return mAppHeight;
	}
	
	public String getVersion(){
		return "V4.6.10000";
	}

	public abstract MPoiObject obtainPOIObject();
	
	public abstract MPoiObject obtainLocalPoiObject();

	/**
	 * When false, network requests show and hide no progress dialog.
	 */
	private boolean canCtlProgress = true;

	public void canCtlProgress(boolean can) {
		canCtlProgress = can;
	}

	/**
	 * SharedPreferences.Editor：存贮数据
	 * @return
	 */
	public SharedPreferences.Editor getEditor(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.edit();
	}
	
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * 获取自定义Dialog
	 */
	public MDialog obtainMDialog(){
		return new MDialog(this);
	}
	
	// 下载各图片并按屏幕比例生成img标签
	public String imageURL(String imagesUrl) {
		String[] imgURL = imagesUrl.split("\\;");
		String image = "";
		ArrayList<String> square = new ArrayList<String>();
		int min = Math.min(getAppWidth(),getAppHeight());
		float sScale = (float)min /(float)320;
		int n = 0;
		try {
			for(int i=0; i<imgURL.length; i++)
			{
				URLConnection conn = new URL(imgURL[i]).openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				if(bm != null){
				int w = bm.getWidth();
				int h = bm.getHeight();

				// Integer division and remainder find square images. For example w 100 and h 100
				// give 1 and 0, while w 150 and h 100 give 1 and 50 and are not square.
				int mScale = w / h;
				int residue = w % h;
				if(mScale ==1 && (residue == 0)) {
					square.add(imgURL[i]);
				} else {
				image = image+ "<img src='"+imgURL[i]+"' width='"+ w*sScale +
						"' height='"+ h*sScale + "' border='1'/>";
				n++;
				}

				if(i == imgURL.length-1){
					for(int j = 0; j<square.size(); j++)
					{
						image = image + "<img src='"+square.get(j)+"' width='"+ 140*sScale +
								"' height='"+ 140*sScale + "' border='1'/>";
						n++;
					}
				}
				}
			}
			return image;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A screen started with ACTION_OFFSET runs its return action from its own launching extras
		// on the first resume. The offset is cleared only when extras exist.
		if (mActionOffset > 0) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					onReturnValue(mActionOffset, extras);
					mActionOffset = -1;
				}
			}
		}
	}
	
	/**
	 * JS中封装开始时间Date对象
	 * @return
	 */
	public String getStartAvailTime() {
		// Reads tomorrow's date and returns it as year-MM-dd|weekday. formatTime pads a month of 3
		// to "03" and leaves 12 as "12".
		long mc = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
		Calendar cd = Utils.formatDateDefault(mc);
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);
		int week = cd.get(Calendar.DAY_OF_WEEK) - 1;
		String strWeek = Utils.getWeekStr(week);
		String strTime = year + "-" + formatTime(month) + "-" + formatTime(day);
		strTime = strTime + "|" + strWeek;
		return strTime;
	}

	private String formatTime(int time) {
		return time < 10 ? "0" + time : time + "";
	}

	/**
	 * Each offset points at a 4-byte size and params, applied on the main thread to the view whose
	 * id is the fourth field of the matching code. Negative or out-of-range offsets are skipped.
	 */
	public void updateParamsForJs(final String[] codes, final int[] offsets){
		if(codes == null || offsets == null)
			return;
		if(viewRandomFile == null)
			return;
		mWebHandler.post(new Runnable(){

			@Override
			public void run() {
				int len = codes.length; 
				for(int i=0;i<len;i++){
					int offset = offsets[i];
					if(offset >= 0){
						try {
							if (offset < viewRandomFile.length()) {
								viewRandomFile.seek(offset);
								byte[] tmp4Bytes = new byte[4];
								// 读ParamsSZ
								viewRandomFile.read(tmp4Bytes);
								int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
								// 读Params
								byte[] paramsBytes = new byte[paramsSize];
								viewRandomFile.read(paramsBytes);
								String[] tmpArrs = codes[i].split(",");
								int viewId = Integer.parseInt(tmpArrs[3]);
								
								View view = findViewById(viewId);
								if (view != null) {
									ParamsManager.updateParams(MDynamicActivity.this, view, paramsBytes);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		});
	}
	

	/**
	 * Only image views (code 7) with source 1 are handled. Each value is loaded as a URL through
	 * the image cache on the main thread.
	 */
	public void setImageForJs(final String[] codes, final String[] values) {
		if (codes == null || values == null)
			return;
		mWebHandler.post(new Runnable(){

			@Override
			public void run() {
				int len = codes.length; 
				for(int i=0;i<len;i++){
					String[] tmpArrs = codes[i].split(",");
					int souceType = Integer.parseInt(tmpArrs[0]);
					int viewCode = Integer.parseInt(tmpArrs[1]);
					int viewId = Integer.parseInt(tmpArrs[3]);
					 
						switch (viewCode) {
						case 7:
							ImageView iv = (ImageView) findViewById(viewId);
							if (iv != null) {
								switch (souceType) {
								case 1:
									String imgUrl = values[i];
									iv.setTag(imgUrl);
									BitmapDrawable drawImg = getDrawableCache(imgUrl, iv);
									if (drawImg != null && !drawImg.getBitmap().isRecycled())
										iv.setImageDrawable(drawImg);
									break;
								}
							}
							break;
						}
					
				}
			}
		});
	}

	public abstract HttpHandler createHttpConnection();

	public abstract String getAppPM();

	public abstract boolean onAlertForNet();

	public abstract void onSaveDynamicData(DynamicData dynamicData);

	public abstract int getEditTextResId();

	public abstract int getWebViewResId();

	public abstract int getCancleResId();
	
	public abstract int getEmptyDrawableResId();
	
	public abstract int getListIconId();

}
