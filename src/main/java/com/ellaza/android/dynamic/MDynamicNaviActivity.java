/*
 * Builds a screen from a compiled binary app file and runs the action records in it. onCreate
 * takes the file path and start offset from the launching Intent; initIntent reads the header
 * there and loads term data, the view tree, the action table and conditional view updates, in that
 * order. Generated views report events, and the handlers look up the view id in mHtActions and
 * follow the action chain in analysisAction. WebView scripts call the public methods to read and
 * set views, fill list adapters and make HTTP requests. All readers share one RandomAccessFile
 * cursor, so each reading method seeks first.
 */
package com.ellaza.android.dynamic;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import com.ellaza.android.ads.AdView;
import com.ellaza.android.dynamic.res.MDrawable;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.activity.MSubActivity;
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
import java.util.Vector;

/**
 * The activity itself is the click, item-click and touch listener handed to generated views, so
 * one handler per event kind serves every view and tells the views apart only by their id.
 */
public abstract class MDynamicNaviActivity extends MSubActivity implements
		MDynamicInterface, View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, MActivityInterface{
	//app宽度、高度
	private int mAppHeight,mAppWidth;
	//app视图放入到内存区的ID号
	private int mActivityId = -1;
	//app文件路径
	private String appFile = null;
	//用于创建View
	private LayoutInflater mInflater;
	//action指令预加载
	private Hashtable<Integer, MAction> mHtActions = new Hashtable<Integer, MAction>();
	//记录termdatas数据
	private Hashtable<Integer, Vector<MTermDataInfo>> mHtTermDatas = new Hashtable<Integer, Vector<MTermDataInfo>>();
	//menu视图偏移
	private int mMenuOffset = -1;
	//menu准备视图偏移
	private int mPrepareMenuOffset = -1;
	//初始化视图偏移
	private int appInitOffset = -1;
	//app的ID号
	private int mAtbId = -1;
	//list当前位置
	private int mListPosition;
	//当跳转至其他Activity时
	private int mActionOffset = 0;
	//编译好的视图文件的随机数访问流
	private RandomAccessFile viewRandomFile;
	//是否关闭此Activity
	private boolean isFinish = false;
	/**
	 * 是否通过返回键关闭当前Activity
	 */
	private boolean isBackKey = false;
	/**
	 * 是否已存在dialog框
	 */
	private boolean isShowDialog = false;
	/**
	 * 进度条
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * 网络请求参数
	 */
	private MWebDataObject mWebDataObject;
	
	/**
	 * Holds the values picked in the date dialog or returned by another screen; parseValue source
	 * type 3 and getTestCity read fields of it, and recycle drops it.
	 */
	private MTermDataInfo mTermDataInfo;
	//处理网络请求及返回的消息
	private Handler mWebHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// When the subclass asks for confirmation, the request stays pending in
				// mWebDataObject until the user accepts the dialog in showFirstNetAlert.
				if (onAlertForNet()) {
					showFirstNetAlert();
				} else {
					getDataFromNet(msg.what);
				}
				break;
			case 1:
				//将服回的数据java端作处理后再给js
				String data = null;
				WebView wv = null;
				// The message carries the request object captured when the download started, not
				// the current mWebDataObject, so a newer request made meanwhile does not receive
				// this result.
				MWebDataObject wdo = (MWebDataObject) msg.obj;
				try {
					// If mData is null or not a String the failing call is caught with data still
					// null, and string concatenation then hands the script the text null inside
					// the quotes.
					wv = (WebView) findViewById(wdo.mWebViewId);
					data = (String) wdo.mData;
					// Backslashes must be doubled before the other replacements add backslashes of
					// their own; in this order an input a"b becomes a\"b and an input c:\d becomes
					// c:\\d, both valid inside a double-quoted JavaScript string.
					data = data.replace("\\", "\\\\");
					// Line feeds become an HTML line break rather than an escape, and carriage
					// returns become a backslash followed by r, so the whole text stays on one
					// line of script.
					data = data.replaceAll("\n", "<br>");
					data = data.replace("\r", "\\r");
					data = data.replace("\"", "\\\"");
					data = data.replace("'", "\\'");
					// Quotes, apostrophes and percent signs are escaped last; % is written as the
					// JavaScript hex escape \x25, which the script reads back as a percent sign.
					data = data.replace("%", "\\x25");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without the WebView the result is dropped and mWebDataObject is left as it is.
				if (wv != null) {
					String targetJs = wdo.mTargetJs;
					int flag = wdo.mFlag;
					// The pending request is cleared only if it is still this one; a jsRequestNet
					// call made during the download has already replaced it and must stay pending.
					if (mWebDataObject == wdo) {
						mWebDataObject = null;
					}
					try {
						// Calls the named script function with the escaped text and the caller's
						// flag; with targetJs onData, text abc and flag 3 the loaded string is
						// onData("abc",3). Failures of loadUrl are ignored.
						wv.loadUrl(targetJs + "(\"" + data + "\"," + flag + ")");
					} catch (Exception e) {
					}
				}
				break;
			// Cached requests follow the same confirmation path; getDataFromNet(4) also applies
			// the cache settings stored by the second jsRequestNet overload.
			case 4:
				if (onAlertForNet()) {
					showFirstNetAlert();
				} else {
					getDataFromNet(msg.what);
				}
				break;
			}
		}
	};
	
	//图片缓存
	private Hashtable<String, Drawable> mHt_ImgCache = new Hashtable<String, Drawable>();
	/**
	 * 判断是否使用进度条
	 */
	private boolean canCtlProgress = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the screen size for getAppWidth, getAppHeight and the image scaling in imageURL.
		getDisplayMetrics();
		mInflater = LayoutInflater.from(this);
		/*
		 * 获取跳转Intent中数据，获得当前app文件的路径
		 */
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 for a missing key, so a launch without
				// NEW_ITEM_APPOFFSET gives start offset 0 rather than -1 and loading still goes
				// ahead when a path is present.
				appInitOffset = bundle.getInt("NEW_ITEM_APPOFFSET");
				appFile = bundle.getString("APP_FILE_PATH");
				// A positive ACTION_OFFSET marks an action to run on a value returned to this
				// screen; onResume checks it.
				mActionOffset = bundle.getInt("ACTION_OFFSET");
				// Both the file path and a start offset other than -1 are needed before anything
				// is read from the file.
				if (appFile != null && appInitOffset != -1) {
					int atbId = bundle.getInt("APP_ID");
					// An APP_ID of 0 or below leaves mAtbId at -1.
					if (atbId > 0) {
						mAtbId = atbId;
					}
					// Clears any no-destroy mark left for this app, so this screen's onDestroy
					// releases its DataContainer state unless setTurnAndFinish marks the app
					// again.
					if (MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId)) {
						MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
					}
					/*
					 * 进入程序的初始化
					 */
					initIntent(appInitOffset);
					// Read after initIntent because the key mAtbId + mActivityId needs the screen
					// id from the header; with app id 7 and screen id 3 the back offset is stored
					// under key 10.
					int backOffset = bundle.getInt("BACK_OFFSET");
					DataContainer.setBackOffset(mAtbId + mActivityId, backOffset);
				}

			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-reads the metrics so width and height follow a rotation.
		getDisplayMetrics();
	}
	private void getDisplayMetrics(){
		DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mAppWidth = dm.widthPixels;
        mAppHeight = dm.heightPixels;
	}

	/**
	 * Loads one screen from the header at offset: a reserved byte, a 4-byte screen id, a title-bar
	 * flag byte, a fullscreen flag byte, a 4-byte title length with UTF-8 text, then six 4-byte
	 * offsets for the term data, views, actions, init data, view updates and the menu.
	 */
	private void initIntent(int offset) {
		// The file is opened once, on the first call, and stays open for the activity's lifetime;
		// onDestroy closes it.
		if (viewRandomFile == null) {
			try {
				viewRandomFile = new RandomAccessFile(appFile, "r");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A negative offset or a file that failed to open leaves the screen empty.
		if (viewRandomFile != null && offset >= 0) {
			long l = offset;
			try {
				// An offset at or past the end of the file also leaves the screen empty.
				if (l < viewRandomFile.length()) {
					viewRandomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					//单字节保留，没起作用
					viewRandomFile.skipBytes(1);
					//read当前Activity ID
					viewRandomFile.read(tmp4Bytes);
					mActivityId = ByteArrayUtil.byte2Int(tmp4Bytes);
					
					// Records the screen id under the app id and registers the combined key mAtbId
					// + mActivityId, the key every later DataContainer call of this screen uses.
					DataContainer.setId(mAtbId, mActivityId);
					DataContainer.addActivityId(mAtbId + mActivityId, mAtbId
							+ mActivityId);
					//read是否隐藏当windows框
					int featureFlag = viewRandomFile.readByte();
					// A zero flag hides the title bar; requestWindowFeature only works before
					// content is added, which is why the header is handled before init builds the
					// views.
					if (featureFlag == 0) {
						requestWindowFeature(Window.FEATURE_NO_TITLE);
					}
					//read是否全屏显示
					int screenFlag = viewRandomFile.readByte();
					if (screenFlag == 0) {
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					//读取title字串
					viewRandomFile.read(tmp4Bytes);
					int titleSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// A zero or negative length means no title is set.
					if (titleSize > 0) {
						byte[] titleBytes = new byte[titleSize];
						viewRandomFile.read(titleBytes);
						String title = new String(titleBytes, "utf-8");
						setTitle(title);
					}
					//term_data偏移
					viewRandomFile.read(tmp4Bytes);
					int termDataOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					//视图偏移
					viewRandomFile.read(tmp4Bytes);
					int viewOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					//action偏移
					viewRandomFile.read(tmp4Bytes);
					int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					//初始化偏移
					viewRandomFile.read(tmp4Bytes);
					int initOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					//更新View参数偏移
					viewRandomFile.read(tmp4Bytes);
					int updateParamsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					//menu
					viewRandomFile.read(tmp4Bytes);
					// The menu offset is kept in a field because the menu is built later, when the
					// system calls onCreateOptionsMenu.
					mMenuOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					/*
					 * 依次进行加载
					 */
					initTermData(viewRandomFile, termDataOffset);
					// Term data is loaded before the views and the action table after them;
					// updateViewParams runs last because it finds the views by id and so needs
					// them built.
					init(viewOffset);
					setAction(viewRandomFile, actionOffset);
					initActivity(viewRandomFile,initOffset);
					updateViewParams(viewRandomFile,updateParamsOffset);
				}
			} catch (OutOfMemoryError err) {
				// Catches OutOfMemoryError from large length-prefixed buffers as well as ordinary
				// exceptions, leaving whatever part of the screen was already built.
				err.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载app_data。
	 * @param randomFile
	 * @param offset
	 */
	private void initTermData(RandomAccessFile randomFile,int offset){
		// The section starts with a source type byte and a 2-byte entry count; each entry is a
		// 4-byte store id and a 4-byte length followed by that many bytes. Source types other than
		// 2, 3 and 4 load nothing.
		if(randomFile != null && offset >= 0){
			long l = offset;
			try {
				if(l >= randomFile.length()){
					return;
				}
				randomFile.seek(offset);
				int soureType = randomFile.readByte();
				switch(soureType){
				// Type 2 stores each blob unchanged in DataContainer under the screen key and its
				// store id.
				case 2:
					byte[] tmp2Bytes = new byte[2];
					randomFile.read(tmp2Bytes);
					int num = ByteArrayUtil.byte2Int(tmp2Bytes);
					byte[] tmp4Bytes;
					for(int i = 0;i < num; i++){
						tmp4Bytes = new byte[4];
						randomFile.read(tmp4Bytes);
						int storeId = ByteArrayUtil.byte2Int(tmp4Bytes);
						
						randomFile.read(tmp4Bytes);
						int byteSize = ByteArrayUtil.byte2Int(tmp4Bytes);
						byte[] bytes = new byte[byteSize];
						randomFile.read(bytes);
						DataContainer.addBytes(mAtbId + mActivityId,storeId, bytes);
					}
					break;
				// Types 3 and 4 decode each blob into a drawable; type 3 puts it in the global
				// MDrawable table keyed only by store id, so it outlives this screen, while type 4
				// keeps it per screen.
				case 3:
				case 4:
					tmp2Bytes = new byte[2];
					randomFile.read(tmp2Bytes);
					num = ByteArrayUtil.byte2Int(tmp2Bytes);
					for(int i = 0;i < num; i++){
						tmp4Bytes = new byte[4];
						randomFile.read(tmp4Bytes);
						int storeId = ByteArrayUtil.byte2Int(tmp4Bytes);
						
						randomFile.read(tmp4Bytes);
						int byteSize = ByteArrayUtil.byte2Int(tmp4Bytes);
						byte[] bytes = new byte[byteSize];
						randomFile.read(bytes);
						// The store id modulo 100000 picks the decoder: 0 nine-patch, 1 selector,
						// 2 plain image. Store id 300001 gives remainder 1 and so a selector.
						int flag = storeId%100000;
						Drawable drawable = null;
						if(flag == 0){
							drawable = ParamsManager.byteToNinePatchDrawable(bytes,null);
						}else if(flag == 1){
							drawable = ParamsManager.byteToSelector(bytes,null);
						}else if(flag == 2){
							drawable = ParamsManager.byteToDrawable(bytes);
						}
						// Other remainders leave drawable null and the entry is dropped, but its
						// bytes were already read, so the next entry still lines up.
						if(drawable != null){
							if(soureType == 3){
								MDrawable.putDrawable(storeId, drawable);
							}else if(soureType == 4){
								DataContainer.putResDrawable(mAtbId + mActivityId, storeId, drawable);
							}
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 更新视图属性
	 * @param randomFile
	 * @param offset
	 */
	private void updateViewParams(RandomAccessFile randomFile,int offset){
		// The section is a record count byte followed by records whose first byte is a data model;
		// model 0 tests a view's text and model 2 tests fields of the screen's result detail, and
		// only these two are handled.
		if(randomFile != null && offset >= 0){
			long l = offset;
			try {
				if(l >= randomFile.length()){
					return;
				}
				randomFile.seek(offset);
				int dataModelNum = randomFile.readByte();
				for(int i = 0;i < dataModelNum; i++){
					int dataModel = randomFile.readByte();
					switch(dataModel){
					case 0:
						byte[] tmp4Bytes = new byte[4];
						// A model 0 record is a view code byte, a 4-byte view id, a 4-byte length
						// with the UTF-8 text to compare, a logic byte, then a count byte and the
						// view update entries.
						int textViewCode = randomFile.readByte();
						randomFile.read(tmp4Bytes);
						int textViewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						randomFile.read(tmp4Bytes);
						int textSize = ByteArrayUtil.byte2Int(tmp4Bytes);
						byte[] textBytes = new byte[textSize];
						randomFile.read(textBytes);
						String compareText = new String(textBytes,"utf-8");
						String strText = null;
						// Only text views (5), buttons (6) and edit texts (10, 12) yield text; for
						// other codes or a missing view strText stays null and never equals the
						// compare text.
						switch(textViewCode){
						case 5:
							TextView tv = (TextView)findViewById(textViewId);
							if(tv != null) strText = tv.getText().toString();
							break;
						case 6:
							Button btn = (Button)findViewById(textViewId);
							if(btn != null) strText = btn.getText().toString();
							break;
						case 10:
						case 12:
							EditText et = (EditText)findViewById(textViewId);
							if(et != null) strText = et.getText().toString();
							break;
						}
						int logicFlag = randomFile.readByte();
						boolean compareResult = false;
						if(strText != null){
							if(compareText.equals(strText)){
								compareResult = true;
							}
						}
						// Logic 1 applies the updates when the texts are equal, logic 0 when they
						// differ; for example a button showing Open against compare text Open
						// passes only with logic 1, and a missing view passes only with logic 0.
						if((logicFlag == 1 && compareResult) || (logicFlag == 0 && !compareResult)){
							compareResult = true;
						}else{
							compareResult = false;
						}
						// The view records are read either way, so the reader moves past them;
						// only a passing test applies them.
						{
							// Each entry is a 4-byte view id, one skipped byte and a 4-byte params
							// length.
							int viewNum = randomFile.readByte();
							for(int k = 0;k < viewNum; k++){
								randomFile.read(tmp4Bytes);
								int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
								randomFile.skipBytes(1);
								randomFile.read(tmp4Bytes);
								int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
								byte[] paramsBytes = null;
								// Length -1 means the params are stored elsewhere: a 4-byte offset
								// follows, and getParamsBytes reads there and puts the cursor
								// back, so this loop keeps reading in sequence. Length 0 gives
								// null params.
								if(paramsSize == -1){
									randomFile.read(tmp4Bytes);
									int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
									paramsBytes = getParamsBytes(paramsOffset);
								}else if(paramsSize > 0){
									paramsBytes = new byte[paramsSize];
									randomFile.read(paramsBytes);
								}
								View view = findViewById(viewId);
								if(compareResult && view != null){
									ParamsManager.updateParams(this, view, paramsBytes);
								}
							}
						}
						break;
					case 2:
						// Model 2 needs the screen's result detail; without one the whole method
						// returns and any later records are left unread.
						ArrayList<Object> arrDetail = DataContainer.getResultDetail(mAtbId + mActivityId);
						if(arrDetail == null){
							return;
						}
						int updateNum = randomFile.readByte();
						for(int j = 0;j < updateNum; j++){
							int source = randomFile.readByte();
							switch(source){
							case 0:
								tmp4Bytes = new byte[4];
								// Each entry is a 4-byte view id, a skipped byte, type, field
								// index and mark bytes, a 2-byte length with the UTF-8 compare
								// word, then a 2-byte params length followed by params or a 4-byte
								// offset as in model 0.
								int viewNum = randomFile.readByte();
								for(int k = 0;k < viewNum; k++){
									randomFile.read(tmp4Bytes);
									int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
									randomFile.skipBytes(1);
									int type = randomFile.readByte();
									int index = randomFile.readByte();
									int mark = randomFile.readByte();
									// Only mark 0, apply when equal, and mark 1, apply when
									// different, are handled.
									if(mark != 0 && mark != 1) continue;
									String compareWord = "";
									byte[] tmp2Bytes = new byte[2];
									randomFile.read(tmp2Bytes);
									int wordSize = ByteArrayUtil.byte2Int(tmp2Bytes);
									if(wordSize > 0){
										byte[] wordBytes = new byte[wordSize];
										randomFile.read(wordBytes);
										compareWord = new String(wordBytes,"utf-8");
									}
									randomFile.read(tmp2Bytes);
									int paramsSize = ByteArrayUtil.byte2Int(tmp2Bytes);
									byte[] paramsBytes = null;
									if(paramsSize == -1){
										randomFile.read(tmp4Bytes);
										int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
										paramsBytes = getParamsBytes(paramsOffset);
									}else if(paramsSize > 0){
										paramsBytes = new byte[paramsSize];
										randomFile.read(paramsBytes);
									}
									
									// An index past the end of the detail list skips the entry
									// after its bytes have been read.
									if(index < arrDetail.size()){
										View view = findViewById(viewId);
										if(view != null){
											switch(type){
											case 0:
												// Only type 0 compares, treating the detail field as
												// a String and trimming it; the compare word is used
												// as read, and an empty length leaves it as the
												// empty string.
												boolean bCompared = compareWord.equals(((String)arrDetail.get(index)).trim());
												if(mark == 0 && bCompared){
													ParamsManager.updateParams(this, view, paramsBytes);
												}else if(mark == 1 && !bCompared){
													ParamsManager.updateParams(this, view, paramsBytes);
												}
												break;
											}
										}
									}
								}
								break;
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

	private void initActivity(RandomAccessFile randomFile,int offset){
	}
	
	/**
	 * 执行JavaScript脚本语句
	 * 
	 * @param offset
	 */
	public void performJavaScript(RandomAccessFile randomFile, int offset) {
		// The record is a view code byte and a 4-byte view id; only an existing WebView (code 13)
		// gets its 4-byte length and UTF-8 script read, so for other codes nothing past the id is
		// consumed.
		if (randomFile != null && offset >= 0) {
			long l = offset;
			try {
				if (l < randomFile.length()) {
					randomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					// read当前View的类型及id
					int viewCode = randomFile.readByte();
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					if (viewCode == 13) {
						WebView wv = (WebView)findViewById(viewId);
						if (wv != null) {
							// 读取url脚本字串
							randomFile.read(tmp4Bytes);
							int urlSize = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] urlBytes = new byte[urlSize];
							randomFile.read(urlBytes);
							String url = new String(urlBytes, "utf-8");
							// formatStr with type 0 replaces each $#spec$# with a view or data
							// value escaped for JavaScript before the script is loaded.
							wv.loadUrl(formatStr(url, 0));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 响应JavaScript脚本语句
	 * 
	 * @param offset
	 */
	public void responeJavaScript(int offset) {
		// Lets a script run the action chain at any offset of the open app file.
		analysisAction(viewRandomFile,offset);
	}

	/**
	 * 解析Action
	 * 
	 * @param randomFile
	 * @param offset
	 */
	private void analysisAction(RandomAccessFile randomFile, int offset) {
		// Runs one action record: a type byte, then for the handled types a 4-byte offset. Type 2
		// loads a term-data section at that offset; types 15 and 17 treat it as the next action
		// and recurse into it, so a chain ends at a negative offset, an offset at or past the end
		// of the file, or a type other than 15 and 17. Other types do nothing.
		try {
			if (randomFile != null && offset >= 0) {
				if (offset >= randomFile.length()) {
					return;
				}
				randomFile.seek(offset);
				int actionType = randomFile.readByte();
				byte[] tmp4Bytes = new byte[4];
				switch (actionType) {
				
				case 2:
					randomFile.read(tmp4Bytes);
					int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					initTermData(randomFile, actionOffset);
					break;
				case 15:
					randomFile.read(tmp4Bytes);
					int nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					// The script record sits right after the 5-byte header; for an action at 200
					// the type is at 200, the next offset fills 201 to 204 and the script record
					// starts at 205.
					performJavaScript(randomFile, offset + 1 + 4);
					analysisAction(randomFile, nextOffset);
					break;
				case 17:
					randomFile.read(tmp4Bytes);
                    nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
                    // destroy releases the stored state and calls back(); the rest of the chain
                    // still runs afterwards.
                    destroy(mActivityId);
                    analysisAction(randomFile, nextOffset);
				    break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(int offset) {
		if (viewRandomFile != null) {
			// Builds the view tree only once the app file is open.
			createView(offset);
		}
	}

	/**
	 * Reads the action table: a 2-byte count of views, each with a code byte, a 4-byte view id, an
	 * item-action byte and an action count byte, then that many pairs of event byte and 4-byte
	 * action offset.
	 */
	private void setAction(RandomAccessFile randomFile, int offset) {
		try {
			if (randomFile != null && offset >= 0) {
				if (offset >= randomFile.length()) {
					return;
				}
				randomFile.seek(offset);
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				randomFile.read(tmp2Bytes);
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				for (int i = 0; i < num; i++) {
					int code = randomFile.readByte();
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					int itemAction = randomFile.readByte();
					int actionNum = randomFile.readByte();
					for (int j = 0; j < actionNum; j++) {
						int action = randomFile.readByte();
						randomFile.read(tmp4Bytes);
						int actionOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						// Only the id is stored here; listeners were attached while the views were
						// built, through registerEvent, and they look the id up in mHtActions when
						// an event fires.
						registerAction(null, viewId, code, action, itemAction,
								actionOffset);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first entry for an id creates the MAction and fixes mIsItemAction from its itemAction
	 * byte; later entries for the same id only add event and offset pairs, and their itemAction
	 * bytes are ignored.
	 */
	private void registerAction(View view, int id, int code, int action,int itemAction,
			int offset) {
		if (!mHtActions.containsKey(id)) {
			MAction mAction = new MAction(code, id);
			if(itemAction == 1){
				mAction.mIsItemAction = true;
			}
			mAction.setActionInfo(action, offset);
			mHtActions.put(id, mAction);
		} else {
			mHtActions.get(id).setActionInfo(action, offset);
		}
	}

	/**
	 * Event codes: 0 click, 1 item click on a ListView or GridView, 2 touch, 4 click carrying the
	 * list row position, 10 text change; other codes attach nothing, and a null view is skipped.
	 */
	private void registerEvent(View view, int id, int code, int action,int position) {
		if (view != null) {
			switch (action) {
			case 0:
				view.setOnClickListener(this);
				break;
			case 1:
				if (view instanceof ListView) {
					((ListView) view).setOnItemClickListener(this);
				} else if (view instanceof GridView) {
					((GridView) view).setOnItemClickListener(this);
				}
				break;
			case 2:
				view.setOnTouchListener(this);
				break;
			case 4:
				// Each row view gets its own listener holding the position passed to
				// getViewAtOffset; the main screen passes -1.
				view.setOnClickListener(new ItemViewClick(position));
				break;
			case 10:
				if (view instanceof TextView) {
					((TextView) view).addTextChangedListener(new MTextWatcher(view.getId()));
				} else if (view instanceof EditText){
					((EditText) view).addTextChangedListener(new MTextWatcher(view.getId()));
				}else if (view instanceof Button){
					((Button)view).addTextChangedListener(new MTextWatcher(view.getId()));
				}
				break;
			}
		}
	}
	/**
	 * Reads a 4-byte length and that many bytes at offset, then seeks back to where the cursor
	 * was, so callers in the middle of a sequential read can fetch out-of-line params. Returns
	 * null when the file is closed, the offset is out of range or reading fails.
	 */
	private byte[] getParamsBytes(int offset){
		byte[] paramBytes = null;
		if(viewRandomFile == null) return paramBytes;
		long pos = -1;
		try {
			// The position is taken before seeking so it can be restored even when the read fails;
			// pos stays -1 only when getFilePointer itself fails, and then no restore is tried.
			pos = viewRandomFile.getFilePointer();
			if(offset >= 0 && offset < viewRandomFile.length()){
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
		if(pos >= 0){
			try {
				viewRandomFile.seek(pos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return paramBytes;
	}
	
	/**
	 * Parses view records from an in-memory buffer in the layout getViewAtOffset reads from the
	 * file: a 2-byte count, then per record a code byte, a 4-byte id, a 4-byte params length
	 * followed by params or, for -1, a 4-byte file offset, an event count byte with event codes,
	 * and a 4-byte child length with the child records. Views are added to parent in record order.
	 */
	private void setItemView(byte[] buffer, ViewGroup parent,int offset,int position) {
		if (buffer != null) {
			try {
				int itemOffset = 0;
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				System.arraycopy(buffer, itemOffset, tmp2Bytes, 0, 2);
				itemOffset += 2;
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				// A count of 2 means two sibling records follow; an exception stops parsing, so
				// the views added before it stay in the parent and the rest are missing.
				for (int i = 0; i < num; i++) {
					int code = buffer[itemOffset];
					itemOffset++;
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// getViewByCode always returns a new view; unknown codes give a plain View, so
					// the id and params still apply.
					View view = getViewByCode(code);
					view.setId(viewId);
					if (paramsSize == -1) {
						System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
						itemOffset += 4;
						int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						byte[] paramsBytes = getParamsBytes(paramsOffset);
						ParamsManager.setParams(this, view, paramsBytes);
					} else if (paramsSize > 0) {
						byte[] paramsBytes = new byte[paramsSize];
						System.arraycopy(buffer, itemOffset, paramsBytes, 0,paramsSize);
						itemOffset += paramsSize;
						ParamsManager.setParams(this, view, paramsBytes);
					}
					int eventNum = buffer[itemOffset];
					itemOffset++;
					for (int j = 0; j < eventNum; j++) {
						int eventCode = buffer[itemOffset];
						itemOffset++;
						// Event codes are only attached here; which action they run comes from the
						// action table in mHtActions.
						registerEvent(view, viewId, code, eventCode,position);
					}
					System.arraycopy(buffer, itemOffset, tmp4Bytes, 0, 4);
					itemOffset += 4;
					int itemSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					if (itemSize > 0) {
						byte[] itemBytes = new byte[itemSize];
						System.arraycopy(buffer, itemOffset, itemBytes, 0,itemSize);
						itemOffset += itemSize;
						// Child records are parsed with this view as parent, so a record with
						// children must have a layout code; otherwise the cast fails and parsing
						// of this buffer stops.
						setItemView(itemBytes, (ViewGroup) view, itemOffset,position);
					}
					parent.addView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createView(int offset) {
		try {
			// addContentView adds the generated root to the window filling both dimensions;
			// failures are only logged.
			addContentView(getViewAtOffset(viewRandomFile, offset,-1),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a view tree from the file at offset. A count of 0 or 1 reads one root record directly
	 * from the file; a larger count wraps all records in a RelativeLayout with a fixed background
	 * colour, rereading the section, count included, into memory for setItemView. position goes to
	 * row click listeners; the main screen passes -1.
	 */
	private View getViewAtOffset(RandomAccessFile randomFile, int offset,int position){
		View parent = null;
		if(randomFile == null) return parent;
		try {
			if(offset >= 0 && offset <= randomFile.length()){
				int itemOffset = 0;
				randomFile.seek(offset);
				itemOffset += offset;
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				randomFile.read(tmp2Bytes);
				itemOffset += 2;
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				if(num <= 1){
					int code = randomFile.readByte();
					itemOffset += 1;
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					parent = getViewByCode(code);
					// Ids come from the file, so actions, conditional updates and scripts can all
					// find this view with findViewById.
					parent.setId(viewId);
					if(paramsSize == -1){
						randomFile.read(tmp4Bytes);
						itemOffset += 4;
						int paramsOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						byte[] paramsBytes = getParamsBytes(paramsOffset);
						ParamsManager.setParams(this, parent, paramsBytes);
					}else if(paramsSize > 0){
						byte[] paramsBytes = new byte[paramsSize];
						randomFile.read(paramsBytes);
						itemOffset += paramsSize;
						ParamsManager.setParams(this, parent, paramsBytes);
					}
					// The root's event codes are read straight from the file; those of its
					// children are attached inside setItemView.
					int eventNum = randomFile.readByte();
					for (int i = 0; i < eventNum; i++) {
						int eventCode = randomFile.readByte();
						registerEvent(parent, viewId, code, eventCode,position);
					}
					randomFile.read(tmp4Bytes);
					itemOffset += 4;
					int itemSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// The children's records are read as one block and parsed in memory.
					if(itemSize > 0){
						byte[] itemBytes = new byte[itemSize];
						randomFile.read(itemBytes);
						setItemView(itemBytes, (ViewGroup)parent, itemOffset, position);
					}
				}else{
					parent = new RelativeLayout(this);
					parent.setBackgroundColor(0xFFDFE7F2);
					// The buffer is sized to the whole file, but reading from offset fills only
					// the bytes up to the end; setItemView stops after the counted records.
					int allSize = (int)randomFile.length();
					byte[] allBytes = new byte[allSize];
					randomFile.seek(offset);
					randomFile.read(allBytes);
					setItemView(allBytes, (ViewGroup) parent, offset,position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			parent = null;
		}
		return parent;
	}
	
	/**
	 * Maps a view code to a new widget: 1 to 4 layouts, 5 text, 6 button, 7 image, 8 list, 9 image
	 * button, 10 and 12 edit text, 11 grid, 13 web view, 14 expandable list, 15 AdView, 16
	 * AutoRunTextView, 17 SuggestView, anything else a plain View.
	 */
	private View getViewByCode(int code) {
		View view;
		switch (code) {
		/**
		 * Layout Des
		 */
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
		/**
		 * View Des
		 */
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
			view = new ListView(this);
			break;
		case 9:
			view = new ImageButton(this);
			break;
		case 10:
			view = new EditText(this);
			((EditText)view).setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case 11:
			view = new GridView(this);
			break;
		case 12:
			// Codes 12 and 13 inflate layouts supplied by the subclass instead of calling a
			// constructor.
			view = (EditText) mInflater.inflate(getEditTextResId(), null);
			((EditText)view).setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case 13:
			view = (WebView) mInflater.inflate(getWebViewResId(), null);
			break;
		case 14:
			view = new ExpandableListView(this);
			break;	
		case 15:
			view = new AdView(this);
			break;
		case 16:	
			view = new AutoRunTextView(this);
			break;
		case 17:	
            view = new SuggestView(this);
			break;
		default:
			view = new View(this);
			break;
		}
		return view;
	}

	// 设置点击返回键还能返回至上级界面
	private void back() {
		// isFinish makes sure onFinishAndBack runs only once, however many back presses or destroy
		// actions arrive.
		if (!isFinish) {
			isFinish = true;
			onFinishAndBack();
		}
	}
	/**
	 * 返回至保存的其他应用界面
	 * @return
	 */
	private boolean backOtherApp(){
		// Returns to the app that launched this one through setTurnAndFinish, but only from this
		// app's entry screen: the entry offset stored for the app must equal the current offset,
		// taken from the tab host when one exists. The saved intent is removed before it is
		// started, so it is used once.
		if(MDynamicConfigs.mBackStack.containsKey(mAtbId)){
			DataItem currentData = getAppData(mAtbId);
			MDynamicNaviTabActivity parentTab = MDynamicNaviTabActivity.getInstance();
			int currentOffset = appInitOffset;
			if(parentTab != null){
				currentOffset = parentTab.getTabOffset();
			}
			if(currentData.intentOffset == currentOffset){
				Intent intent = MDynamicConfigs.mBackStack.get(mAtbId);
				MDynamicConfigs.mBackStack.remove(mAtbId);
				onStartActivity(-1,-1, intent);
				return true;
			}
		}
		return false;
	}
	
	private void backActivity(){
		// A destroy action registered for this screen replaces the plain finish on back, unless
		// the return to another app takes over.
		int destroyOffset = DataContainer.getDestroyOffset(mAtbId + mActivityId);
		if(destroyOffset != -1){
			if(!backOtherApp()){
				analysisAction(viewRandomFile, destroyOffset);
			}
		}else{
			back();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRe = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// isBackKey swallows a back press arriving while the previous one is still being
			// handled.
			if (isBackKey) {
				bRe = true;
			} else {
				isBackKey = true;
				backActivity();
				isBackKey = false;
				bRe = true;
			}
			break;
		// The search key is consumed so it does nothing on these screens.
		case KeyEvent.KEYCODE_SEARCH:
			bRe = true;
			break;
		default:
			bRe = super.onKeyDown(keyCode, event);
			break;
		}
		return bRe;
	}

	/**
	 * 清除动态生成的资源
	 */
	private void recycle() {
		
		// Drops every resource this screen built: the file reference, which onDestroy has already
		// closed, the cached images, the action table and the term data; the offsets go back to
		// -1.
		mActivityId = -1;
		appFile = null;
		viewRandomFile = null;
		
		if(mHt_ImgCache != null){
			Enumeration<String> e = mHt_ImgCache.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				Drawable d = mHt_ImgCache.get(key);
				// Each cached image is detached from its view and its bitmap recycled, so nothing
				// may draw it after this.
				d.setCallback(null);
				if(d instanceof BitmapDrawable){
					((BitmapDrawable) d).getBitmap().recycle();
				}
				mHt_ImgCache.remove(key);
			}
			mHt_ImgCache.clear();
			// The cache is left null; setDrawable and ImageTask check for that.
			mHt_ImgCache = null;
		}

		if(mHtActions != null){
			Enumeration<Integer> e = mHtActions.keys();
			while (e.hasMoreElements()) {
				int key = e.nextElement();
				MAction mAction = mHtActions.get(key);
				mAction.clean();
			}
			mHtActions.clear();
			mHtActions = null;
		}
		
		if(mHtTermDatas != null){
			Enumeration<Integer> e = mHtTermDatas.keys();
			while (e.hasMoreElements()) {
				int key = e.nextElement();
				Vector<MTermDataInfo> vTerms = mHtTermDatas.get(key);
				int size = vTerms.size();
				for(int i = 0;i < size; i++){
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

	public void onDestroy() {
		// The file is closed here; recycle only drops the reference.
		if (viewRandomFile != null) {
			try {
				viewRandomFile.close();
				viewRandomFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A screen whose app is marked in mBackNotDestroy, as setTurnAndFinish does, keeps its app
		// state for the return trip; otherwise DataContainer.exit releases it.
		if (!MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId)) {
			//App的所有Activity进行退出
			DataContainer.exit(mAtbId + mActivityId);
		}

		// The view with this fixed id is destroyed when it is a WebView.
		View view = findViewById(100000020);
		if (view != null && view instanceof WebView) {
			((WebView) view).destroy();
		}
		recycle();
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard, then runs the action registered for event 0 on the clicked view's
	 * id; ids without an action are ignored.
	 */
	public void onClick(View view) {
		int viewId = view.getId();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (mHtActions.containsKey(viewId)) {
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			MAction mAction = mHtActions.get(viewId);
			int offset = mAction.getActionOffset(0);
			if (offset != -1) {
				analysisAction(viewRandomFile, offset);
			}
		}
	}
	
	/**
	 * Click listener for views inside list rows: it stores the row that
	 * MDynamicActivity.rowPosition returns for the view and the position given when the row was
	 * built, so parseValue reads that row, then runs the event 4 action.
	 */
	private class ItemViewClick implements View.OnClickListener{
		private int mPos = -1;
		public ItemViewClick(int position){
			mPos = position;
		}

		public void onClick(View view) {
			mListPosition = MDynamicActivity.rowPosition(view, mPos);
			int viewId = view.getId();
			if (mHtActions.containsKey(viewId)) {
				int offset = mHtActions.get(viewId).getActionOffset(4);
				if (offset != -1) {
					analysisAction(viewRandomFile, offset);
				}
			}
		}
	}

	/**
	 * Runs the event 10 action on every text change of the view, including changes made by setText
	 * from scripts.
	 */
	private class MTextWatcher implements TextWatcher{
		private int mViewId;
		public MTextWatcher(int viewId){
			mViewId = viewId;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mHtActions.containsKey(mViewId)) {
				int offset = mHtActions.get(mViewId).getActionOffset(10);
				if (offset != -1) {
					analysisAction(viewRandomFile, offset);
				}
			}
		}
	}

	/**
	 * An MAction marked as item action keys its offsets by row position, so tapping row 3 runs the
	 * offset stored under 3; other lists run the event 1 action for every row. mListPosition is
	 * set first so parseValue reads the tapped row.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		mListPosition = position;
		int adapterId = adapter.getId();
		if (mHtActions.containsKey(adapterId)) {
			MAction mAction = mHtActions.get(adapterId);
			int offset = -1;
			if(mAction.mIsItemAction){
				offset = mAction.getActionOffset(position);
			}else{
				offset = mAction.getActionOffset(1);
			}
			if (offset != -1) {
				analysisAction(viewRandomFile, offset);
			}
		}
	}

	/**
	 * Only the finger-up event runs the event 2 action; returning true for any view with
	 * registered actions consumes the gesture even when no event 2 offset exists.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int viewId = view.getId();
			if (mHtActions.containsKey(viewId)) {
				int offset = mHtActions.get(viewId).getActionOffset(2);
				if (offset != -1) {
					analysisAction(viewRandomFile, offset);
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * Opens the dialer with the number cleaned by Utils.availPhoneNum; blank results open nothing,
	 * and ACTION_DIAL leaves the call itself to the user.
	 */
	public void callPhone(String strPhone) {
		try {
			String s = Utils.availPhoneNum(strPhone);
			if (s != null && !"".equals(s.trim())) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ s));
				startActivity(mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 格式化字串
	 * 
	 * @param str
	 * @return
	 */
	private String formatStr(String str, int type) {
		// Replaces each $#spec$# pair with the value parseValue finds for spec, escaped for
		// JavaScript (type 0) or URL-encoded (type 1). Text without $# is returned unchanged, and
		// a $# without a closing partner is dropped, keeping the rest of the text.
		if(str == null) return str;
		int index = str.indexOf("$#");
		if (index == -1) {
			return str;
		}
		try {
			StringBuffer sb = new StringBuffer();
			// Trace for show($#0,5,0,12$#): show( is copied, spec 0,5,0,12 becomes the escaped
			// text of TextView 12, and the remainder ) is copied on the next pass when no marker
			// is left.
			while (index != -1) {
				index = str.indexOf("$#");
				if (index == -1) {
					sb.append(str);
				} else {
					sb.append(str.substring(0, index));
					String tmp = str.substring(index + 2);
					index = tmp.indexOf("$#");
					if (index == -1) {
						sb.append(tmp);
						break;
					} else {
						String value = tmp.substring(0, index);
						// type=0,按js字串转义
						// type=1,对编码进行相应转码
						if (type == 1) {
							sb.append(Utils.encodeUTF8(parseValue(value)));
						} else {
							sb.append(MDynamicActivity.escapeJs(parseValue(value)));
						}
					}
					// Parsing resumes after the closing marker, so each pair is consumed once.
					str = tmp.substring(index + 2);
				}
			}
			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Reads a comma-separated spec whose first field is the source: 0 the text of a view, with
	 * view code at index 1 and id at index 3; 1 a field of the result list or result detail; 2 a
	 * field of the selected term-data entry of a store; 3 a field of mTermDataInfo. Type 0 reads a
	 * String, type 1 converts the value to text.
	 */
	private String parseValue(String value) {
		try {
			String[] arrs = value.split(",");
			int souceType = Integer.parseInt(arrs[0]);
			switch (souceType) {
			case 0:
				int viewCode = Integer.parseInt(arrs[1]);
				int viewId = Integer.parseInt(arrs[3]);
				switch (viewCode) {
				case 5:
					TextView tv = (TextView) findViewById(viewId);
					if (tv != null) {
						return tv.getText().toString();
					}
					break;
				case 6:
					Button btn = (Button) findViewById(viewId);
					if (btn != null) {
						return btn.getText().toString();
					}
					break;
				case 10:
				case 12:
					EditText et = (EditText) findViewById(viewId);
					if (et != null) {
						return et.getText().toString();
					}
					break;
				case 16:
					AutoRunTextView artv = (AutoRunTextView) findViewById(viewId);
					if (artv != null) {
						return artv.getText().toString();
					}
					break;
				}
				break;
			case 1:
				// Data model 1 takes the row at mListPosition from the result list and data model
				// 2 the single result detail; the index field picks the column.
				int dataModel = Integer.parseInt(arrs[1]);
				int type = Integer.parseInt(arrs[2]);
				int index = Integer.parseInt(arrs[3]);
				switch (dataModel) {
				case 1:
					// The row last clicked is read, so the list position must be set before the
					// action that formats this spec runs.
					Vector<ArrayList<Object>> vResultList = DataContainer
							.getResultList(mAtbId + mActivityId);
					ArrayList<Object> arrObj = vResultList
							.elementAt(mListPosition);
					if (type == 0) {
						return (String) arrObj.get(index);
					} else if (type == 1) {
						return String.valueOf((Integer) arrObj.get(index));
					}
					break;
				case 2:
					ArrayList<Object> arrDetail = DataContainer
							.getResultDetail(mAtbId + mActivityId);
					if (type == 0) {
						return (String) arrDetail.get(index);
					} else if (type == 1) {
						return String.valueOf((Integer) arrDetail.get(index));
					}
					break;
				}
				break;
			case 2:
				int storeId = Integer.parseInt(arrs[1]);
				int selected = Integer.parseInt(arrs[2]);
				type = Integer.parseInt(arrs[3]);
				index = Integer.parseInt(arrs[4]);
				Vector<MTermDataInfo> vTermDatas = DataContainer.getTermDatas(mAtbId + mActivityId, storeId);
				if (vTermDatas != null) {
					// A selection saved under the store id overrides the default index in the
					// spec; spec 2,40,0,0,1 reads field 1 of entry 0 of store 40 unless a
					// selection was saved.
					int storeSelected = DataContainer.get(mAtbId + mActivityId,storeId);
					if (storeSelected != -1) {
						selected = storeSelected;
					}
					if (selected >= 0 && selected < vTermDatas.size()) {
						MTermDataInfo tmpData = vTermDatas.elementAt(selected);
						Object obj = tmpData.get(index);
						if (obj == null) {
							return "";
						}
						if (type == 0) {
							return (String) obj;
						} else if (type == 1) {
							return String.valueOf(obj);
						}
					}
				}
				// Sources 2 and 3 give an empty string when nothing matches.
				return "";
			case 3:
				type = Integer.parseInt(arrs[1]);
				index = Integer.parseInt(arrs[2]);
				
				if (mTermDataInfo != null) {
					Object obj = mTermDataInfo.get(index);
					if (obj == null) {
						return "";
					}
					if (type == 0) {
						return (String) obj;
					} else if (type == 1) {
						return String.valueOf(obj);
					}
				}
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unknown sources, a missing view and parse failures return the spec itself.
		return value;
	}

	public void debugout(String word) {
		System.out.println(word);
	}

	public void hideProgressDialog() {
		// Does nothing while canCtlProgress is false, matching getDataFromNet, which then shows no
		// dialog.
		if (canCtlProgress) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 加载进度条
	 * 
	 * @param title
	 * @param msg
	 */
	private void showProgressDialog(final HttpConnection http, String title,String msg) {
		try {
			// One dialog is created and reused; with a null message it is created but not shown.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
			}

			if(msg == null){
				return;
			}
			
			// A blank title leaves the earlier title in place on the reused dialog.
			if(title != null && !"".equals(title.trim())){
				mProgressDialog.setTitle(title);
			}
			
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent evnet) {
					boolean bRe = false;
					// Back cancels the running request and returns false so the cancelable dialog
					// still closes; search is swallowed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
						bRe = false;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						bRe = true;
					}
					return bRe;
				}

			});
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void showDailog(String title, String[] items);

	/**
	 * Switches to another installed app. It stores a return intent for this screen under the
	 * target app's id in mBackStack and marks this app in mBackNotDestroy so its state survives;
	 * if the stored return intent for this app already leads to the target, that intent is used
	 * instead and its entry removed.
	 */
	public void setTurnAndFinish(int activityID, int currentID) {
		setDetailTarget(3);
		cleanDynamicData();
		DataItem item = getAppData(activityID);
		// An unknown app id only shows a short toast.
		if (item == null) {
			showToast("该服务尚未安装！", 2000);
			return;
		}
		// An app with an empty path is not started.
		if ("".equals(item.appPath)) {
			return;
		}
		if (MDynamicConfigs.mBackStack.containsKey(mAtbId)) {
			Intent backIntent = MDynamicConfigs.mBackStack.get(mAtbId);
			Bundle extras = backIntent.getExtras();
			int backId = extras.getInt("APP_ID");
			if (backId == activityID) {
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
		int activityType = 0;
		int intentOffset = appInitOffset;
		int atbId = getAtbId();
		String atbPath = appFile;
		MDynamicNaviTabActivity parentTab = MDynamicNaviTabActivity
				.getInstance();
		// Inside a tab host the saved offset is the tab's and the activity type is 1; otherwise it
		// is this screen's start offset with type 0.
		if (parentTab != null) {
			activityType = 1;
			intentOffset = parentTab.getTabOffset();
		}
		DynamicData data = new DynamicData(activityType, atbId, atbPath,
				intentOffset);
		currentIntent.putExtra("ACTIVITY_TYPE", activityType);
		currentIntent.putExtra("APP_ID", atbId);
		currentIntent.putExtra("APP_FILE_PATH", atbPath);
		currentIntent.putExtra("NEW_ITEM_APPOFFSET", intentOffset);
		currentIntent.putExtra("ITEM_ACTIVITY_OFFSET", appInitOffset);
		data.setIntent(currentIntent);
		onSaveDynamicData(data);
		// The return intent is stored under the target's id because backOtherApp and
		// setTurnAndFinish, running in the target, look it up by their own app id.
		MDynamicConfigs.mBackStack.put(activityID, currentIntent);
		// The mark stops onDestroy of this screen from releasing the app's DataContainer state
		// while the target runs.
		MDynamicConfigs.mBackNotDestroy.put(mAtbId, 0);
		onStartActivity(-1, -1, intent);
	}


	/**
	 * Builds the menu from the menu section: a 2-byte count, then per item a 4-byte menu id, a
	 * 2-byte title length with UTF-8 title and a mark byte. The menu ids are the keys
	 * onOptionsItemSelected looks up.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (viewRandomFile != null) {
			try {
				// An offset of 0 or below means the screen has no menu.
				if (mMenuOffset > 0) {
					if (mMenuOffset < viewRandomFile.length()) {
						viewRandomFile.seek(mMenuOffset);
						byte[] tmp2Bytes = new byte[2];
						byte[] tmp4Bytes = new byte[4];
						viewRandomFile.read(tmp2Bytes);
						int num = ByteArrayUtil.byte2Int(tmp2Bytes);
						for (int i = 0; i < num; i++) {
							viewRandomFile.read(tmp4Bytes);
							int menuId = ByteArrayUtil.byte2Int(tmp4Bytes);
							viewRandomFile.read(tmp2Bytes);
							int titleSize = ByteArrayUtil.byte2Int(tmp2Bytes);
							byte[] titleBytes = new byte[titleSize];
							viewRandomFile.read(titleBytes);
							String title = new String(titleBytes, "utf-8");
							int mark = viewRandomFile.readByte();
							MenuItem mMenuItem = menu.add(Menu.NONE,
									menuId, Menu.NONE, title);
							// Mark 1 adds a 4-byte icon length and image; other marks carry no
							// icon bytes.
							if (mark == 1) {
								viewRandomFile.read(tmp4Bytes);
								int iconSize = ByteArrayUtil
										.byte2Int(tmp4Bytes);
								if (iconSize > 0) {
									byte[] iconBytes = new byte[iconSize];
									viewRandomFile.read(iconBytes);
									mMenuItem.setIcon(ParamsManager.byteToDrawable(iconBytes));
								}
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

	public boolean onPrepareOptionsMenu(Menu menu) {
		analysisAction(viewRandomFile, mPrepareMenuOffset);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		if (mHtActions.containsKey(itemID)) {
			// Menu selections run the action stored under the item id with event code 3.
			int offset = mHtActions.get(itemID).getActionOffset(3);
			if (offset != -1) {
				analysisAction(viewRandomFile, offset);
			}
		}
		return b;
	}

	/**
	 * Handles a value returned by another screen; nothing happens without a non-empty
	 * ACTIVITY_RETURN_VALUE. The record at offset is an action byte and a 4-byte next offset, and
	 * action 1 adds a data type byte.
	 */
	private void onReturnValue(int offset, Bundle extras) {
		if (extras == null)
			return;
		String tmp = extras.getString("ACTIVITY_RETURN_VALUE");
		if (tmp == null || "".equals(tmp)) {
			return;
		}
		if (viewRandomFile != null && offset >= 0) {
			try {
				if (offset < viewRandomFile.length()) {
					viewRandomFile.seek(offset);
					byte[] tmp4Bytes = new byte[4];
					int action = viewRandomFile.readByte();
					viewRandomFile.read(tmp4Bytes);
					int nextOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					switch(action){
					case 1:
						int dataType = viewRandomFile.readByte();
						switch(dataType){
							case 0:
								// The returned value becomes the entry's name and the MAP_LOCATION
								// string its only value, which spec source 3 can then read.
								mTermDataInfo = new MTermDataInfo(-1,-1,-1,tmp);
								String loc = extras.getString("MAP_LOCATION");
								String[] locs = {loc} ;
								mTermDataInfo.setValues(locs);
								System.out.println("locs :"+loc);
								break;
						}
						break;
					}
					
					// The next chain runs for any action type, after the value has been stored.
					analysisAction(viewRandomFile, nextOffset);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK runs the pending action; mActionOffset is reset to -1 in every case so
		// onResume, which follows, does not run it again.
		switch(resultCode){
		case RESULT_OK:
		try {
			if (mActionOffset > 0) {
				onReturnValue(mActionOffset, data.getExtras());
			}
		} catch (Exception e) {
		}
			break;
		case RESULT_CANCELED:
			break;
		}
		mActionOffset = -1;
	}

	public void onResume() {
		super.onResume();
		// Handles a value that arrived in the launching intent's extras instead of through
		// onActivityResult; the offset is cleared after one run.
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
	 * Shows a date picker preset to year, month and day; a pick stores the date and the weekday
	 * text from Utils.getWeekStr in mTermDataInfo, then runs the action at offset.
	 */
	public void showDateSettings(final int offset, int year, int month, int day) {
		try {
			DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar cd = Calendar.getInstance();
					cd.set(year, monthOfYear, dayOfMonth);
					// DAY_OF_WEEK counts Sunday as 1, so this gives 0 for Sunday through 6 for
					// Saturday; monthOfYear stays zero-based.
					int week = cd.get(Calendar.DAY_OF_WEEK) - 1;
					String strWeek = Utils.getWeekStr(week);
					mTermDataInfo = new MTermDataInfo(year, monthOfYear, dayOfMonth, strWeek);
					analysisAction(viewRandomFile, offset);
				}
			}, year, month, day);
			dlg.show();
		} catch (Exception e) {
		}
	}

	/**
	 * True only when the store has an entry at the index saved under indexKey and that entry holds
	 * a value at location.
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

	/**
	 * Stores arrs as the values of the selected term-data entry. A missing saved index is replaced
	 * by defaultIndex and saved; a store without entries gets a new one-entry store named name,
	 * and an index outside an existing store stores nothing.
	 */
	public void storeData(int flag, String[] arrs, int activityId, String name, int storeId, int indexKey,
			int defaultIndex) {
		Vector<MTermDataInfo> vTmp = DataContainer.getTermDatas(mAtbId + activityId, storeId);
		int index = DataContainer.get(mAtbId + activityId, indexKey);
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
			Vector<MTermDataInfo> vNewTerms = new Vector<MTermDataInfo>();
			MTermDataInfo termDataInfo = new MTermDataInfo(-1, -1, -1, name);
			termDataInfo.values = arrs;
			vNewTerms.add(termDataInfo);
			DataContainer.setTermDatas(mAtbId + activityId, storeId, vNewTerms);
		}
	}

	public void returnData(String[] arrs) {
	}

	public void setListFromTermData(int viewCode,int viewId,int activityId,int storeId,int indexKey){
		MViewDataInfo mViewDataInfo = new MViewDataInfo(viewCode,viewId,activityId,storeId,indexKey);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = mViewDataInfo;
		mWebHandler.sendMessage(msg);
	}
	
	/**
	 * Only buttons (code 6) are handled; the text is set on the UI thread through mWebHandler.
	 */
	public void setViewText(int viewCode,final int viewId,int dataType,final Object obj){
		if(obj == null) return;
		switch(viewCode){
		case 6:
			mWebHandler.post(new Runnable(){
				public void run(){
					Button btn = (Button)findViewById(viewId);
					if(btn != null){
						btn.setText((String)obj);
					}
				}
			});
			
			break;
		}
	}
	
	private class MViewDataInfo{
		public int mViewCode;
		public int mViewId;
		public int mActivityId;
		public int mStoreId;
		public int mIndexKey;
		
		public MViewDataInfo(int viewCode,int viewId,int activityId,int storeId,int indexKey){
			mViewCode = viewCode;
			mViewId = viewId;
			mActivityId = activityId;
			mStoreId = storeId;
			mIndexKey = indexKey;
		}
	}

	public MStoreInfo getValue(int flag,int activityId){
		return DataContainer.getStoreInfo(mAtbId + activityId);
	}

	public void removeAllDrawableDelay(long time,final int activityId){
	}

	public MTermDataInfo obtainMTermDataInfo(int arg1, int arg2, int arg3, String name) {
		return new MTermDataInfo(arg1, arg2, arg3, name);
	}

	public MTermDataInfo obtainMTermDataInfo(int arg1, int arg2, int arg3, String name, String[] values) {
		return new MTermDataInfo(arg1, arg2, arg3, name, values);
	}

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
	 * Hands each string to DataContainer separately under this screen's key; null or empty arrays
	 * are ignored.
	 */
	public void addItemForArrs(String[] arrs) {
		if (arrs != null && arrs.length != 0) {
			int len = arrs.length;
			for (int i = 0; i < len; i++) {
				DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, arrs[i]);
			}
		}
	}

	public void addItemForArrs(String[] arrs, int viewType) {
		if (arrs != null && arrs.length != 0) {
			int len = arrs.length;
			for (int i = 0; i < len; i++) {
				DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, arrs[i], viewType);
			}
		}
	}
	
	public void addItemForStr(String str){
		DataContainer.addItemForArrs(this, this, mAtbId + mActivityId, str);
	}
	/**
	 * Joins the entry names with expr between them; names A and B with | give A|B, and an empty
	 * vector gives an empty string.
	 */
	public String join(Vector<MTermDataInfo> vTerms,String expr){
		StringBuffer sb = new StringBuffer();
		int size = vTerms.size();
		for(int i = 0; i < size; i++){
			MTermDataInfo mTerm = vTerms.get(i);
			if(i != 0){
				sb.append(expr);
			}
			sb.append(mTerm.getName());
		}
		return sb.toString();
	}
	
	public View findViewForJs(int id){
		return findViewById(id);
	}

	/**
	 * Shows a list of arrs; picking item which calls reJs(flag, which) in the given WebView after
	 * formatStr fills any $# specs. The cancel button only closes the dialog.
	 */
	public void showChoseDialog(final int flag,String title,final String[] arrs,final int webviewId,final String reJs){
		if(arrs == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(title);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				boolean bRe = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					bRe = true;
				}
				return bRe;
			}
		});
		
		builder.setItems(arrs, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				WebView wv = (WebView)findViewById(webviewId);
				if(wv != null){
					wv.loadUrl(formatStr(reJs + "(" + flag + "," + which + ");",0));
				}
			}
			
		});

		//设置取消按钮
		builder.setNegativeButton(getString(getCancleResId()),  
	                            null);
	        builder.show();
	}
	
	public int getListPosition(){
		return mListPosition;
	}

	public int getActivityId() {
		return mActivityId;
	}
	public int getAtbId(){
		return mAtbId;
	}
	/**
	 * Shares the screen's single file handle, so callers move the same cursor every reader here
	 * uses.
	 */
	public RandomAccessFile getRAF(){
		return viewRandomFile;
	}
	
	/**
	 * Binds a list on the UI thread: a non-empty result list gets a MyDataAdapter whose layout
	 * section starts at offset, and an empty or null list clears the adapter; only list views
	 * (code 8) are handled.
	 */
	public void setListData(final int viewCode,final int viewId,final int offset,final Vector<MListItemData> resultList){
		mWebHandler.post(new Runnable(){

			public void run() {
				switch(viewCode){
				case 8:
					ListView lv = (ListView)findViewById(viewId);
					if(lv != null){
						if(resultList != null && !resultList.isEmpty()){
							lv.setAdapter(new MyDataAdapter(viewRandomFile,offset,resultList));
							System.gc();
						}else{
							lv.setAdapter(null);
						}
					}
					break;
				}
			}
			
		});
		
	}
	public void showToast(String msg,int time){
		Toast.makeText(this, msg, time).show();
	}
	public MTermDataInfo getTermDataInfo(){
		return mTermDataInfo;
	}
	
	public String getTestCity(){
		return mTermDataInfo.get(3);
	}

	public String[] split(String str,String expr){
		return str.split(expr);
	}
	/**
	 * Remembers flag as the action to run on the returned value, then starts method 10;
	 * selectPhone does the same with method 16.
	 */
	public void selectLocalCity(int flag){
		mActionOffset = flag;
		MIntent intent = new MIntent();
		intent.putExtraInt("ACTION_OFFSET", flag);
		intent.putExtraInt("ACTION_TYPE", 10);
		startNewActivity(-1,10, intent);
	}
	public void selectPhone(int flag){
		mActionOffset = flag;
		MIntent intent = new MIntent();
		intent.putExtraInt("ACTION_OFFSET", flag);
		intent.putExtraInt("ACTION_TYPE", 10);
		startNewActivity(-1,16, intent);
	}
	/**
	 * Uses method 11 unless the intent sets IS_NEW_ITEMACTIVITY, in which case method -1 takes the
	 * default branch of startNewActivity.
	 */
	public void setResultAndFinish(int resultCode,MIntent intent){
		boolean isStartItemActivity = false;
		int method = -1;
		if(intent != null){
			isStartItemActivity = intent.getBoolean("IS_NEW_ITEMACTIVITY");
		}
		if(!isStartItemActivity){
			method = 11;
		}
		startNewActivity(resultCode,method,intent);
	}
	/**
	 * A screen whose app is marked in mBackNotDestroy only loses the mark and stays open;
	 * otherwise it finishes.
	 */
	public void finishForJs(){
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId)){
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		}else{
			back();
		}
	}
	
	/**
	 * Clears the mark, releases the stored state of the given screen under mAtbId + activityId,
	 * then finishes this screen.
	 */
	public void destroy(int activityId){
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId)){
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		}
		DataContainer.destroy(mAtbId + activityId);
		back();
	}
	
	/**
	 * Either clears the mark or releases the state, never both, and does not finish the screen.
	 */
	public void destroyForJs(int activityId){
		if(MDynamicConfigs.mBackNotDestroy.containsKey(mAtbId)){
			MDynamicConfigs.mBackNotDestroy.remove(mAtbId);
		}else{
			DataContainer.destroy(mAtbId + activityId);
		}
	}
	
	/**
	 * The codes string has the layout of a source 0 spec: view code at index 1 and view id at
	 * index 3; unhandled codes or missing views give null.
	 */
	public String getTextForJs(String codes){
		if(codes == null) return null;
		String[] tmpArrs = codes.split(",");
		int viewCode = Integer.parseInt(tmpArrs[1]);
		int viewId = Integer.parseInt(tmpArrs[3]);
		switch(viewCode){
		case 5:
			TextView tv = (TextView)findViewById(viewId);
			if(tv != null){
				return tv.getText().toString();
			}
			break;
		case 6:
			Button btn = (Button)findViewById(viewId);
			if(btn != null){
				return btn.getText().toString();
			}
			break;
		case 10:
		case 12:
			EditText et = (EditText)findViewById(viewId);
			if(et != null){
				return et.getText().toString();
			}
			break;
		case 16:
			AutoRunTextView artv = (AutoRunTextView)findViewById(viewId);
			if(artv != null){
				return artv.getText().toString();
			}
			break;
		}
		return null;
	}
	
	public void setImageViewNull(int viewId){
	}
	
	/**
	 * Each code is source,viewCode,mark,viewId and pairs with the value at the same index; the
	 * loop stops at the shorter array. Source -1 sets the window title, source 1 with an image
	 * view and mark 1 loads the value as an image URL, and any other source sets the text of a
	 * text view, button, edit text or AutoRunTextView.
	 */
	public void setTextForJs(final String[] codes,final String[] values){
		if(codes == null || values == null) return;

		mWebHandler.post(new Runnable(){
			public void run() {
				for(int i = 0; i < values.length && i < codes.length; i++){
					String[] tmpArrs = codes[i].split(",");
					int souceType = Integer.parseInt(tmpArrs[0]);
					int viewCode = Integer.parseInt(tmpArrs[1]);
					int mark = Integer.parseInt(tmpArrs[2]);
					int viewId = Integer.parseInt(tmpArrs[3]);
					if(souceType == -1){
						setTitle(values[i]);
					}else if(souceType == 1){
						switch(viewCode){
						case 7:
							ImageView iv = (ImageView)findViewById(viewId);
							if (iv != null) {
								switch (mark) {
								case 1:
									String imgUrl = values[i];
									iv.setTag(imgUrl);
									Drawable drawImg = getDrawableCache(imgUrl, iv);
									if(drawImg != null){
										iv.setImageDrawable(drawImg);
									}
									break;
								}
							}
							break;
						}
					}else{
						switch(viewCode){
						case 5:
							TextView tv = (TextView)findViewById(viewId);
							if(tv != null){
								tv.setText(values[i]);
							}
							break;
						case 6:
							 Button btn = (Button)findViewById(viewId);
							if(btn != null){
								btn.setText(values[i]);
							}
							break;
						case 10:
						case 12:
							EditText et = (EditText)findViewById(viewId);
							if(et != null){
								et.setText(values[i]);
							}
							break;
						case 16:
							AutoRunTextView artv = (AutoRunTextView)findViewById(viewId);
							if(artv != null){
								artv.setText(values[i]);
							}
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Looks up the per-screen state of an image URL: -1 starts a download, 0 means downloading, 1
	 * ready, 2 failed. The URL is marked 0 before the download starts, so rows asking for it
	 * meanwhile get the PROGRESS_IMAGE placeholder without a second download; failed URLs get
	 * NO_IMAGE. Placeholders exist only if setDrawable stored them, otherwise the result is null.
	 */
	private BitmapDrawable getDrawableCache(String urlImg,ImageView iv){
		BitmapDrawable d = null;
		int imgState = DataContainer.getImageState(mAtbId + mActivityId, urlImg);
		switch(imgState){
		case -1:
		case 0:
			if(imgState == -1){
				DataContainer.putImageState(mAtbId + mActivityId, urlImg, 0);
				ImageTask task = new ImageTask(iv);
				task.execute(urlImg);
			}
			if(mHt_ImgCache.containsKey("PROGRESS_IMAGE")){
				d = (BitmapDrawable)mHt_ImgCache.get("PROGRESS_IMAGE");
			}
			break;
		case 1:
			d = (BitmapDrawable)DataContainer.getDrawable(mAtbId+mActivityId, urlImg);
			break;
		case 2:
			if(mHt_ImgCache.containsKey("NO_IMAGE")){
				d = (BitmapDrawable)mHt_ImgCache.get("NO_IMAGE");
			}
			break;
		}
		return d;
	}
	
	/**
	 * Reads a 4-byte length and image at offset into the per-screen cache under key; keys
	 * PROGRESS_IMAGE and NO_IMAGE are the placeholders getDrawableCache and ImageTask look for.
	 */
	public void setDrawable(int offset,String key){
		if(viewRandomFile == null || offset < 0) return;
		try {
			if(offset <= viewRandomFile.length()){
				viewRandomFile.seek(offset);
				byte[] tmp4Bytes = new byte[4];
				viewRandomFile.read(tmp4Bytes);
				int imgSize = ByteArrayUtil.byte2Int(tmp4Bytes);
				if(imgSize > 0){
					byte[] imgBytes = new byte[imgSize];
					viewRandomFile.read(imgBytes);
					Drawable d = ParamsManager.byteToDrawable(imgBytes);
					if(d != null && mHt_ImgCache != null){
						mHt_ImgCache.put(key, d);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void canCtlProgress(boolean can){
		// When false, request progress dialogs are neither shown nor dismissed by this class.
		canCtlProgress = can;
	}

	public SharedPreferences.Editor getEditor(){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		 return sp.edit();
	}
	public SharedPreferences getSharedPreferences(){
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public abstract String getMyLocCity();
	public abstract void setMyLocCity(String city);
	public abstract int getMapCtrLat();
	public abstract int getMapCtrLng();
	public abstract int getMyLocLatitude();
	public abstract int getMyLocLongitude();
	public abstract int getCityLatitude();
	public abstract int getCityLongitude();
	
	public MDialog obtainMDialog(){
		return new MDialog(this);
	}

	/**
	 * Formats tomorrow as year-month-day plus the weekday text, separated by |; 86400000 ms is one
	 * day, MONTH is zero-based so 1 is added, and formatTime pads to two digits.
	 */
	public String getStartAvailTime() {
		long curTime = System.currentTimeMillis() + 86400000L;
		Calendar cd = Utils.formatDateDefault(curTime);
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);
		int week = cd.get(Calendar.DAY_OF_WEEK) - 1;
		String strWeek = Utils.getWeekStr(week);
		String strTime = year + "-" + formatTime(month) + "-" + formatTime(day);
		return strTime + "|" + strWeek;
	}

	private String formatTime(int time) {
		// 3 becomes 03, while 12 stays 12.
		return time < 10 ? "0" + time : "" + time;
	}

	public int getAppWidth() {
		return mAppWidth;
	}

	public int getAppHeight() {
		return mAppHeight;
	}

	public String getVersion() {
		return "V4.6.10000";
	}

	/**
	 * Downloads each ;-separated image URL on the calling thread and returns img tags. Sizes are
	 * scaled by the smaller screen side over 320, so a 480-pixel side gives 1.5. Non-square images
	 * keep their scaled size in order; square ones are collected and appended at 140 scaled, which
	 * is 210 in that example.
	 */
	public String imageURL(String url) {
		String[] imgURL = url.split("\\;");
		String image = "";
		ArrayList<String> square = new ArrayList<String>();
        int minSize = Math.min(mAppWidth, mAppHeight);
        float sScale = minSize / 320f;
		try {
			for (int i = 0; i < imgURL.length; i++) {
				URL myUrl = new URL(imgURL[i]);
				URLConnection conn = myUrl.openConnection(); 
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				if (bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					// Integer quotient 1 with remainder 0 holds only when width equals height; 150
					// by 100 gives remainder 50 and counts as non-square.
					int mScale = w / h;
					int residue = w % h;
					if(mScale == 1 && residue == 0){
						square.add(imgURL[i]);
					}else{
						// Width and height are scaled floats, so an attribute such as 150.0
						// appears in the tag.
						image = image + "<img src='" + imgURL[i] + "' width='" + w * sScale + "' height='" + h * sScale + "' border='1'/>";
					}
				}
				if (i == imgURL.length - 1) {
					for (int j = 0; j < square.size(); j++) {
						// Square images are emitted only on the last URL's pass, after all the
						// other tags.
						image = image + "<img src='" + square.get(j) + "' width='" + 140f * sScale + "' height='" + 140f * sScale + "' border='1'/>";
					}
				}
			}
		} catch (IOException e) {
			// An IOException ends the loop and the tags built so far are returned.
			e.printStackTrace();
		}
		return image;
	}
	
	public void setExpandableListData(final int viewCode,final int viewId,final int offset,final Vector<MExpandListData> vMExpandDatas){
		mWebHandler.post(new Runnable(){

			public void run() {
				switch(viewCode){
				case 14:
					ExpandableListView mExpandableListView = (ExpandableListView)findViewById(viewId);
					if(mExpandableListView != null){
						// Resets currentGroup because the group opened in the old data no longer
						// applies.
						currentGroup = -1;
						mExpandableListView.setAdapter(new MyExpandableAdapter(viewRandomFile,offset,vMExpandDatas));
						System.gc();
					}
					break;
				}
			}
			
		});
	}
	
	public MExpandListData obtainExpanItemData(MListItemData parentData,Vector<MListItemData> childDatas){
		return new MExpandListData(parentData,childDatas);
	}
	public MExpandListData obtainExpanMItemData(MListItemData parentData,MListItemData childData){
        Vector<MListItemData> childDatas = childData.getVector();
        return new MExpandListData(parentData,childDatas);
    }
	public Vector<MExpandListData> obtainExpanDatas(){
		return new Vector<MExpandListData>();
	}
	
	/**
	 * On a child click calls reJs(flag, group, child) in the WebView when webviewId is not -1, and
	 * returns bRe, which decides whether the click counts as handled.
	 */
	public void setOnChildClickListener(int expandableListViewId,final boolean bRe,final int flag,final int webviewId,final String reJs){
		ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null){
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					boolean isTrue = bRe;
					if(webviewId != -1){
						WebView wv = (WebView)findViewById(webviewId);
						if(wv != null){
							wv.loadUrl(reJs + "(" + flag + "," + groupPosition + "," + childPosition + ");");
						}
						isTrue = bRe;
					}
					return isTrue;
				}
				
			});
		}
	}
	/**
	 * Group opened by the accordion mode of setOnGroupClickListener, -1 when none; recycle and
	 * setExpandableListData reset it.
	 */
	private int currentGroup = -1;
	public void setOnGroupClickListener(int expandableListViewId,final boolean bRe,final boolean bCtl,final int flag,final int webviewId,final String reJs){
		final ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null){
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// With bCtl the list acts as an accordion: the group opened before is
					// collapsed and the clicked one expanded.
					if(bCtl){
						if(currentGroup != -1){
							mExpandableListView.collapseGroup(currentGroup);
						}
						currentGroup = groupPosition;
						mExpandableListView.expandGroup(currentGroup);
					}
					
					// Returning true tells the list the click was handled, so its own expand and
					// collapse step is skipped.
					boolean isTrue = bRe;
					if(webviewId != -1){
						WebView wv = (WebView)findViewById(webviewId);
						if(wv != null){
							wv.loadUrl(reJs + "(" + flag + "," + groupPosition + ");");
						}
						isTrue = bRe;
					}
					return isTrue;
				}
				
			});
		}
	}
	
	public void setOnGroupExpandListener(int expandableListViewId,final boolean bCtl,final int flag,final int webviewId,final String reJs){
		final ExpandableListView mExpandableListView = (ExpandableListView)findViewById(expandableListViewId);
		if(mExpandableListView != null){
			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

				public void onGroupExpand(int groupPosition) {
					// With bCtl the expanded group scrolls to the top of the list; its flat
					// position comes from the packed group position.
					if(bCtl){
						long packged = ExpandableListView.getPackedPositionForGroup(groupPosition);
						int position = mExpandableListView.getFlatListPosition(packged);
						mExpandableListView.setSelectionFromTop(position, 0);
					}
					
					if(webviewId != -1){
						WebView wv = (WebView)findViewById(webviewId);
						if(wv != null){
							wv.loadUrl(reJs + "(" + flag + "," + groupPosition + ");");
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Adapter whose group and child rows are built from two templates in the app file and filled
	 * through DataViewInfo bindings.
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter{

		private Vector<MExpandListData> vMExpandDatas;
		private Vector<DataViewInfo> vDataGroupViewInfo = new Vector<DataViewInfo>();
		private Vector<DataViewInfo> vDataChildViewInfo = new Vector<DataViewInfo>();
		private RandomAccessFile mRandomFile;
		private int mGroupItemOffset;
		private int mChildItemOffset;
		/**
		 * The layout section holds a 4-byte group template offset, a 4-byte child template offset,
		 * a 2-byte count of group bindings with the bindings, then a 2-byte count of child
		 * bindings with theirs; each binding is a view code byte, a 4-byte view id and data index,
		 * source type and sequence bytes.
		 */
		public MyExpandableAdapter(RandomAccessFile randomFile,int offset,Vector<MExpandListData> mExpandDatas){
			try {
				vMExpandDatas = mExpandDatas;
				if (vMExpandDatas != null && !vMExpandDatas.isEmpty()
						&& randomFile != null && offset <= randomFile.length()) {
					mRandomFile = randomFile;
					randomFile.seek(offset);
					byte[] tmp2Bytes = new byte[2];
					byte[] tmp4Bytes = new byte[4];
					
					randomFile.read(tmp4Bytes);
					mGroupItemOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					
					randomFile.read(tmp4Bytes);
					mChildItemOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					
					randomFile.read(tmp2Bytes);
					int groupNum = ByteArrayUtil.byte2Int(tmp2Bytes);
					
					for (int i = 0; i < groupNum; i++) {
						int viewCode = randomFile.readByte();
						randomFile.read(tmp4Bytes);
						int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int dataIndex = randomFile.readByte();
						int soureType = randomFile.readByte();
						int sequence = randomFile.readByte();
						
						DataViewInfo dataViewInfo = new DataViewInfo(viewCode,
								viewId, dataIndex, soureType,sequence);
						vDataGroupViewInfo.addElement(dataViewInfo);
					}
					
					randomFile.read(tmp2Bytes);
					int ChildNum = ByteArrayUtil.byte2Int(tmp2Bytes);
					
					for (int i = 0; i < ChildNum; i++) {
						int viewCode = randomFile.readByte();
						randomFile.read(tmp4Bytes);
						int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int dataIndex = randomFile.readByte();
						int soureType = randomFile.readByte();
						int sequence = randomFile.readByte();
						
						DataViewInfo dataViewInfo = new DataViewInfo(viewCode,
								viewId, dataIndex, soureType,sequence);
						vDataChildViewInfo.addElement(dataViewInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			if(vMExpandDatas != null){
				// groupPosition must be in range; a child index past the end gives null.
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
				if(mListItem != null && !mListItem.isEmpty() && childPosition < mListItem.size()){
					return mListItem.get(childPosition);
				}
			}
			
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Child rows are built with the child position, so row listeners record the child
				// index, not the group.
				convertView = getViewAtOffset(mRandomFile,mChildItemOffset,childPosition);
			}
			// Rows outside the data are returned unbound.
			if(vMExpandDatas != null && !vMExpandDatas.isEmpty() && groupPosition < vMExpandDatas.size()){
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
				if(mListItem != null && !mListItem.isEmpty() && childPosition < mListItem.size()){
					MListItemData mListItemData = mListItem.get(childPosition);
					int size = vDataChildViewInfo.size();
					for (int i = 0; i < size; i++) {
						DataViewInfo mDataViewInfo = vDataChildViewInfo.get(i);
						switch (mDataViewInfo.mViewCode) {
						case 5:
							TextView view = (TextView) convertView
									.findViewById(mDataViewInfo.mViewId);
							if (view != null) {
								switch (mDataViewInfo.mSoureType) {
								case 2:
								case 3:
									break;
								default:
									// Sequence 1 numbers the rows, so child 0 shows 1. before its
									// text.
									if(mDataViewInfo.mSequence == 1){
										view.setText((childPosition + 1) + "." + (String)mListItemData.get(mDataViewInfo.mDataIndex));
									}else{
										view.setText((String)mListItemData.get(mDataViewInfo.mDataIndex));
									}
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
										// Source type 1 holds an image URL loaded through
										// getDrawableCache and the view's tag; other source types
										// except 2 and 3 hold a ready Drawable.
										if (mDataViewInfo.mSoureType == 1) {
											String imgUrl = (String) obj;
											iv.setTag(imgUrl);
											BitmapDrawable d = getDrawableCache(
													imgUrl, iv);
											if (d != null && !d.getBitmap().isRecycled()) {
												iv.setImageDrawable(d);
											}
										} else {
											iv.setImageDrawable((Drawable) obj);
										}
										break;
									}
								}
							}
							break;
						}
					}
					
					// The root's id becomes the child position, replacing the template's id.
					convertView.setId(childPosition);
				}
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			if(vMExpandDatas != null){
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				Vector<MListItemData> mListItem = mExpandListData.getChildDatas();
				if(mListItem != null){
					return mListItem.size();
				}
			}
			return 0;
		}

		public Object getGroup(int groupPosition) {
			MListItemData parentData = null;
			if(vMExpandDatas != null){
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				parentData = mExpandListData.getParentData();
			}
			return parentData;
		}

		public int getGroupCount() {
			return vMExpandDatas != null ? vMExpandDatas.size() : 0;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Same binding as getChildView, applied to the group's parent item with the group template
		 * and group position.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getViewAtOffset(mRandomFile,mGroupItemOffset,groupPosition);
			}
			if(vMExpandDatas != null && !vMExpandDatas.isEmpty() && groupPosition < vMExpandDatas.size()){
				MExpandListData mExpandListData = vMExpandDatas.get(groupPosition);
				MListItemData mListItemData = mExpandListData.getParentData();
				int size = vDataGroupViewInfo.size();
				for (int i = 0; i < size; i++) {
					DataViewInfo mDataViewInfo = vDataGroupViewInfo.get(i);
					switch (mDataViewInfo.mViewCode) {
					case 5:
						TextView view = (TextView) convertView
								.findViewById(mDataViewInfo.mViewId);
						if (view != null) {
							switch (mDataViewInfo.mSoureType) {
							case 2:
							case 3:
								break;
							default:
								if(mDataViewInfo.mSequence == 1){
									view.setText((groupPosition + 1) + "." + (String)mListItemData.get(mDataViewInfo.mDataIndex));
								}else{
									view.setText((String)mListItemData.get(mDataViewInfo.mDataIndex));
								}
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
										BitmapDrawable d = getDrawableCache(
												imgUrl, iv);
										if (d != null && !d.getBitmap().isRecycled()) {
											iv.setImageDrawable(d);
										}
									} else {
										iv.setImageDrawable((Drawable) obj);
									}
									break;
								}
							}
						}
						break;
					}
				}
				
				convertView.setId(groupPosition);
			}
			return convertView;
		}

		/**
		 * Stable ids are declared because the ids are the group and child positions.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	/**
	 * Pairs a group item with its child items for MyExpandableAdapter.
	 */
	public class MExpandListData {
		private MListItemData mParentData;
		private Vector<MListItemData> mChildDatas;
		public MExpandListData(MListItemData parentData,Vector<MListItemData> childDatas){
			mParentData = parentData;
			mChildDatas = childDatas;
		}
		public MListItemData getParentData(){
			return mParentData;
		} 
		public Vector<MListItemData> getChildDatas(){
			return mChildDatas;
		}
		/**
		 * Empties the child vector in place, so any other holder of the same vector sees it empty.
		 */
		public void clean(){
			mParentData.clean();
			mChildDatas.clear();
		}
	}

	public void startNewActivity(int resultCode, DynamicData data) {
	}

	/**
	 * Copies the MIntent extras into an Android Intent; only Integer, String, Boolean and String[]
	 * values are carried. Methods 10, 11, 12, 15 and 16 first save this screen as DynamicData with
	 * a return intent that also carries the method as ACTIVITY_FLAG; other methods fill in APP_ID
	 * and APP_FILE_PATH from this app when the extras lack them. The subclass starts the activity.
	 */
	public void startNewActivity(int resultCode, int method, MIntent intent) {
        Intent newIntent = new Intent();
        Hashtable<String, Object> extras = null;
        if (intent != null) {
            extras = intent.getExtras();
            Enumeration<String> e = extras.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                Object obj = extras.get(key);
                if (obj instanceof Integer) {
                    newIntent.putExtra(key, (Integer) obj);
                } else if (obj instanceof String) {
                    newIntent.putExtra(key, (String) obj);
                } else if (obj instanceof Boolean) {
                    newIntent.putExtra(key, (Boolean) obj);
                } else if (obj instanceof String[]) {
                    newIntent.putExtra(key, (String[]) obj);
                }
            }
        }

        switch (method) {
        case 10:
        case 11:
        case 12:
        case 15:
        case 16:
            int activityType = 0;
            int intentOffset = appInitOffset;
            int atbId = getAtbId();
            String atbPath = appFile;
            MDynamicNaviTabActivity parentTab = MDynamicNaviTabActivity
                    .getInstance();
            // Inside a tab host the tab's offset and type 1 are saved, as in setTurnAndFinish.
            if (parentTab != null) {
                activityType = 1;
                intentOffset = parentTab.getTabOffset();
            }
            DynamicData data = new DynamicData(activityType, atbId, atbPath,
                    intentOffset);


			newIntent.putExtra("ACTIVITY_TYPE", activityType);
            newIntent.putExtra("APP_ID", atbId);
            newIntent.putExtra("APP_FILE_PATH", atbPath);
            newIntent.putExtra("NEW_ITEM_APPOFFSET", intentOffset);
            newIntent.putExtra("ITEM_ACTIVITY_OFFSET", appInitOffset);
            newIntent.putExtra("ACTIVITY_FLAG", method);
            data.setIntent(newIntent);
            onSaveDynamicData(data);
            break;
        default:
            // The defaults are filled only when an intent with extras was given.
            if (extras != null) {
                DataItem item = getAppData(mAtbId);
                if (!extras.containsKey("APP_ID")) {
                    newIntent.putExtra("APP_ID", item.id);
                }
                if (!extras.containsKey("APP_FILE_PATH")) {
                    newIntent.putExtra("APP_FILE_PATH", item.appPath);
                }
            }
            break;
        }
        onStartActivity(resultCode, method, newIntent);
    }

	/**
	 * Always uses method 12 and sets ACTION_TYPE 10 on a given intent.
	 */
	public void callMapView(int resultCode, int method, MIntent intent) {
		if (intent != null) {
			intent.putExtraInt("ACTION_TYPE", 10);
		}
		startNewActivity(resultCode, 12, intent);
	}
	
	public abstract void onStartActivity(int resultCode, int method,Intent intent);

	public abstract void setDetailTarget(int target);
	public abstract void cleanDynamicData();
	public abstract void onSaveDynamicData(DynamicData data);
	public abstract void onFinishAndBack();
	
	/**
	 * Linear search of the installed app list by id; null when absent or when the list is empty.
	 */
	public DataItem getAppData(int id){
		if (MDynamicConfigs.mDataItemList != null
				&& !MDynamicConfigs.mDataItemList.isEmpty()) {
			for (DataItem dataItem : MDynamicConfigs.mDataItemList) {
				if (dataItem.id == id)
					return dataItem;
			}
		}
		return null;
	}
	
	public abstract MPoiObject obtainPOIObject();

	public abstract MPoiObject obtainLocalPoiObject();
	
	/**
	 * One binding from a row template view to a field of the row data: mSoureType 1 marks an image
	 * URL, 2 and 3 are skipped by the adapters, and mSequence controls row numbering.
	 */
	private class DataViewInfo {
		public int mViewCode;
		public int mViewId;
		public int mDataIndex;
		public int mSoureType;
		public int mSequence;
		public DataViewInfo(int viewCode, int viewId, int dataIndex,int soureType,int sequence) {
			mViewCode = viewCode;
			mViewId = viewId;
			mDataIndex = dataIndex;
			mSoureType = soureType;
			mSequence = sequence;
		}
	}

	private class MyDataAdapter extends BaseAdapter {
		private int mDataCount = 0;
		private Vector<DataViewInfo> vDataViewInfo = new Vector<DataViewInfo>();
		private Vector<MListItemData> vResultList;
		private RandomAccessFile mRandomFile;
		private int mItemOffset;

		/**
		 * Reads a 2-byte binding count and the bindings; the row template starts right after them,
		 * so with offset 1000 and 3 bindings mItemOffset ends at 1000 + 2 + 24 = 1026. Missing
		 * data or file leaves the count at 0.
		 */
		public MyDataAdapter(RandomAccessFile randomFile,int offset,Vector<MListItemData> resultList) {
			try {
				vResultList = resultList;
				if (vResultList == null || vResultList.isEmpty()) {
					return;
				}
				if (randomFile == null || offset > randomFile.length()) {
					mDataCount = 0;
					return;
				}
				mRandomFile = randomFile;
				randomFile.seek(offset);
				mItemOffset = offset;
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				randomFile.read(tmp2Bytes);
				mItemOffset += 2;
				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				for (int i = 0; i < num; i++) {
					int viewCode = randomFile.readByte();
					randomFile.read(tmp4Bytes);
					int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
					int dataIndex = randomFile.readByte();
					int soureType = randomFile.readByte();
					int sequence = randomFile.readByte();
					// Each binding takes 1 + 4 + 1 + 1 + 1 = 8 bytes.
					mItemOffset += 8;
					DataViewInfo dataViewInfo = new DataViewInfo(viewCode,viewId, dataIndex, soureType,sequence);
					vDataViewInfo.addElement(dataViewInfo);
				}
				mDataCount = vResultList.size();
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

		/**
		 * New rows are built from the template at mItemOffset with their position; every row is
		 * then filled from its data item, numbered as position + 1 when sequence is 1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getViewAtOffset(mRandomFile,mItemOffset,position);
			}
			if (vResultList == null || vResultList.isEmpty() 
					|| position >= vResultList.size()) {
				return convertView;
			}
			MListItemData arryItem = vResultList.elementAt(position);
			int size = vDataViewInfo.size();
			for (int i = 0; i < size; i++) {
				DataViewInfo mDataViewInfo = vDataViewInfo.get(i);
				switch (mDataViewInfo.mViewCode) {
				case 5:
					TextView view = (TextView) convertView
							.findViewById(mDataViewInfo.mViewId);
					if (view != null) {
						switch (mDataViewInfo.mSoureType) {
						case 2:
						case 3:
							break;
						default:
							if(mDataViewInfo.mSequence == 1){
								view.setText((position + 1) + "." + (String)arryItem.get(mDataViewInfo.mDataIndex));
							}else{
								view.setText((String)arryItem.get(mDataViewInfo.mDataIndex));
							}
							break;
						}
					}
					break;
				case 7:
					Object obj = arryItem.get(mDataViewInfo.mDataIndex);
					if (obj != null) {
						ImageView iv = (ImageView) convertView.findViewById(mDataViewInfo.mViewId);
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
										// Recycled bitmaps are never set, so an image freed by
										// recycle is not drawn; failures while binding an image
										// are ignored for that view.
										if (d != null && !d.getBitmap().isRecycled()) {
											iv.setImageDrawable(d);
										}
									} else {
										iv.setImageDrawable((Drawable) obj);
									}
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
			convertView.setId(position);
			return convertView;
		}

		/**
		 * Items whose view type is not 0 take their type id from field 0 parsed as an integer;
		 * others are type 0. getViewTypeCount allows as many types as rows.
		 */
		@Override
		public int getItemViewType(int position) {
			int id = 0;
			if(vResultList != null && position < vResultList.size()){
				MListItemData arryItem = vResultList.elementAt(position);
				int type = arryItem.getViewType();
				if(type != 0){
					id = Utils.str2Int((String) arryItem.get(0));
				}
			}
			return id;
		}

		@Override
		public int getViewTypeCount() {
			return vResultList != null && !vResultList.isEmpty() ? vResultList.size() : 1;
		}

	}
	
	/**
	 * List adapter with several row kinds, each with its own template and bindings, chosen per row
	 * by the item's view type.
	 */
	private class MultiAdapter extends BaseAdapter{
		private int mDataCount = 0;
		private HashMap<Integer,MultiViewInfo> hmDataViewInfos = new HashMap<Integer,MultiViewInfo>();
		private Vector<MListItemData> vResultList;
		private RandomAccessFile mRandomFile;
		
		/**
		 * The section is a 2-byte kind count, each kind a type byte used as key, a view type byte,
		 * a 4-byte template offset and its own binding count and bindings; a repeated key replaces
		 * the earlier kind.
		 */
		public MultiAdapter(RandomAccessFile randomFile, int offset,
				Vector<MListItemData> resultList) {
			try {
				vResultList = resultList;
				if (vResultList == null || vResultList.isEmpty()) {
					return;
				}
				if (randomFile == null || offset > randomFile.length()) {
					mDataCount = 0;
					return;
				}
				mRandomFile = randomFile;
				randomFile.seek(offset);
				byte[] tmp2Bytes = new byte[2];
				byte[] tmp4Bytes = new byte[4];
				randomFile.read(tmp2Bytes);
				int count = ByteArrayUtil.byte2Int(tmp2Bytes);
				for(int j = 0;j < count; j++){
					int type = randomFile.readByte();
					int viewType = randomFile.readByte();
					randomFile.read(tmp4Bytes);
					int viewOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
					
					Vector<DataViewInfo> vDataViewInfo = new Vector<DataViewInfo>();
					
					randomFile.read(tmp2Bytes);
					int num = ByteArrayUtil.byte2Int(tmp2Bytes);
					for(int i = 0; i < num; i++){
						int viewCode = randomFile.readByte();
						randomFile.read(tmp4Bytes);
						int viewId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int dataIndex = randomFile.readByte();
						int soureType = randomFile.readByte();
						int sequence = randomFile.readByte();
						DataViewInfo dataViewInfo = new DataViewInfo(viewCode,viewId, dataIndex, soureType,sequence);
						vDataViewInfo.addElement(dataViewInfo);
					}
					MultiViewInfo multiViewInfo = new MultiViewInfo(viewType,viewOffset,vDataViewInfo);
					hmDataViewInfos.put(type, multiViewInfo);
				}
				mDataCount = vResultList.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		public int getCount() {
			return mDataCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (vResultList != null && !vResultList.isEmpty() && position < vResultList.size()) {
				MListItemData arryItem = vResultList.elementAt(position);
				MultiViewInfo multiViewInfo = null;
				
				// A row whose type has no kind is returned as given, unbound.
				if(hmDataViewInfos.containsKey(arryItem.getViewType())){
					multiViewInfo = hmDataViewInfos.get(arryItem.getViewType());
				}
				if (multiViewInfo != null) {
					if (convertView == null) {
						convertView = getViewAtOffset(mRandomFile,
								multiViewInfo.mViewOffset, position);
					}
					int size = multiViewInfo.mDataViewInfos.size();
					for (int i = 0; i < size; i++) {
						DataViewInfo mDataViewInfo = multiViewInfo.mDataViewInfos
								.get(i);
						switch (mDataViewInfo.mViewCode) {
						case 5:
							TextView view = (TextView) convertView
									.findViewById(mDataViewInfo.mViewId);
							if (view != null) {
								switch (mDataViewInfo.mSoureType) {
								case 2:
								case 3:
									break;
								default:
									// Numbering starts at the stored sequence: sequence 1 shows 1.
									// on row 0, sequence 0 shows 0., and -1 turns numbering off.
									if (mDataViewInfo.mSequence != -1) {
										view.setText((mDataViewInfo.mSequence + position) + "."
												+ (String) arryItem
														.get(mDataViewInfo.mDataIndex));
									} else {
										view.setText((String) arryItem
												.get(mDataViewInfo.mDataIndex));
									}
									break;
								}
							}
							break;
						case 7:
							Object obj = arryItem.get(mDataViewInfo.mDataIndex);
							if (obj != null) {
								ImageView iv = (ImageView) convertView
										.findViewById(mDataViewInfo.mViewId);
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
												BitmapDrawable d = getDrawableCache(
														imgUrl, iv);
												if (d != null && !d.getBitmap().isRecycled()) {
													iv.setImageDrawable(d);
												}
											} else {
												iv
														.setImageDrawable((Drawable) obj);
											}
											iv.postInvalidate();
										} catch (Exception ex) {
										}
										break;
									}
								}
							}
							break;
						// AdView bindings pass the field to the view as its keyword.
						case 15:
							obj = arryItem.get(mDataViewInfo.mDataIndex);
							if (obj != null) {
								AdView adView = (AdView) convertView
										.findViewById(mDataViewInfo.mViewId);
								if (adView != null) {
									adView.setKeyWord((String) obj);
								}
							}
							break;
						}
					}

					convertView.setId(position);
				}
			}
			return convertView;
		}
		
		/**
		 * Returns the kind's view type byte, or 0 for items whose type has no kind.
		 */
		@Override
		public int getItemViewType(int position) {
			MListItemData arryItem = vResultList.elementAt(position);
			int type = arryItem.getViewType();
			int mViewType = 0;
			if (hmDataViewInfos.containsKey(type)) {
				MultiViewInfo multiViewInfo = hmDataViewInfos.get(type);
				mViewType = multiViewInfo.mViewType;
			}
			return mViewType;
		}
		
		@Override
		public int getViewTypeCount() {
			return hmDataViewInfos != null && !hmDataViewInfos.isEmpty() ? hmDataViewInfos.size() : 1;
		}
	}

	private class MultiViewInfo{
		public int mViewType;
		public int mViewOffset;
		public Vector<DataViewInfo> mDataViewInfos;
		public MultiViewInfo(int viewType, int viewOffset, Vector<DataViewInfo> dataViewInfos){
			mViewType = viewType;
			mViewOffset = viewOffset;
			mDataViewInfos = dataViewInfos;
		}
	}

	/**
	 * Same as setListData but with a MultiAdapter for rows of mixed kinds.
	 */
	public void setMultiListData(final int viewCode,final int viewId,final int offset,final Vector<MListItemData> resultList){
		mWebHandler.post(new Runnable(){

			public void run() {
				switch(viewCode){
				case 8:
					ListView lv = (ListView)findViewById(viewId);
					if(lv != null){
						if(resultList != null && !resultList.isEmpty()){
							lv.setAdapter(new MultiAdapter(viewRandomFile,offset,resultList));
							System.gc();
						}else{
							lv.setAdapter(null);
						}
					}
					break;
				}
			}
			
		});
	}
	
	public abstract int getEmptyDrawableResId();
	public abstract int getListIconId();
	public abstract int getCancleResId();
	
	public abstract String getServerAddr();
	public abstract int getWebViewResId();

	public abstract int getEditTextResId();

	public abstract String getEncryptNum(int num);

	public abstract int getLocalData(int key);

	public abstract int getLocationNum(String str);
	
	/**
	 * Applies the MViewParams to this activity on the UI thread; updateParams below does the same
	 * for updates.
	 */
	public void setParams(final MViewParams mViewParams){
		if(mViewParams != null){
			mWebHandler.post(new Runnable(){

				public void run() {
					mViewParams.setParams(MDynamicNaviActivity.this);
				}
				
			});
		}
	}
	public void updateParams(final MViewParams mViewParams){
		if(mViewParams != null){
			mWebHandler.post(new Runnable(){

				public void run() {
					mViewParams.updateParams(MDynamicNaviActivity.this);
				}
				
			});
		}
	}
	public MViewParams obtainMViewParams(){
		return new MViewParams();
	}
	
	/**
	 * Copies len bytes at offset into the params object; the whole range must fit, so offset 100
	 * with len 20 needs a file of at least 120 bytes.
	 */
	public void writeParamsFromFile(MViewParams mViewParams,int offset, int len){
		if(viewRandomFile != null && offset >= 0){
			long l = offset + len;
			try {
				if(l <= viewRandomFile.length()){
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
	
	/**
	 * Only image views (code 7) with source 1 are handled, taking the matching value as an image
	 * URL.
	 */
	public void setImageForJs(final String[] codes, final String[] values){
		if(codes == null || values == null) return;
		mWebHandler.post(new Runnable(){
			public void run() {
				int len = codes.length;
				for(int i = 0;i < len; i++){
					String[] tmpArrs = codes[i].split(",");
					int souceType = Integer.parseInt(tmpArrs[0]);
					int viewCode = Integer.parseInt(tmpArrs[1]);
					int viewId = Integer.parseInt(tmpArrs[3]);
					switch(viewCode){
					case 7:
						ImageView iv = (ImageView)findViewById(viewId);
						if (iv != null) {
							switch (souceType) {
							case 1:
								String imgUrl = values[i];
								iv.setTag(imgUrl);
								BitmapDrawable d = getDrawableCache(imgUrl, iv);
								if (d != null && !d.getBitmap().isRecycled()) {
									iv.setImageDrawable(d);
								}
								break;
							}
						}
						break;
					}
				}
			}
			
		});
	}
	/**
	 * For each code, the offset at the same index points to a 4-byte length and params in the app
	 * file, applied to the view whose id is the code's fourth field; negative offsets are skipped.
	 * It runs on the UI thread and moves the shared cursor.
	 */
	public void updateParamsForJs(final String[] codes,final int[] offsets){
		if(codes == null || offsets == null || viewRandomFile == null) return;
		mWebHandler.post(new Runnable(){
			public void run() {
				int len = codes.length;
				for(int i = 0;i < len; i++){
					int offset = offsets[i];
					if(offset >= 0){
						long l = offset;
						try {
							if(l < viewRandomFile.length()){
								viewRandomFile.seek(offset);
								byte[] tmp4Bytes = new byte[4];
								viewRandomFile.read(tmp4Bytes);
								int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
								byte[] paramsBytes = new byte[paramsSize];
								viewRandomFile.read(paramsBytes);
								int viewId = Integer.parseInt(codes[i].split(",")[3]);
								View view = findViewById(viewId);
								if(view != null){
									ParamsManager.updateParams(MDynamicNaviActivity.this, view, paramsBytes);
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
	
	public abstract boolean startConnectForNet();

	public abstract String getAppPM();
	
	/**
	 * Describes one script request, and after the download also holds its result in mData.
	 */
	private class MWebDataObject {

		public int mResultType;
		public int mMethodType;
		public String mUrl;
		public Object mData;
		public String mTitle;
		public String mMsg;
		public int mFlag;
		public int mWebViewId;
		public String mTargetJs;
		public boolean mUseCache;
		public short mCacheStyle;
	}
	
	/**
	 * Starts the pending request in mWebDataObject; type 0 is plain and type 4 also sets the cache
	 * options. Nothing happens without a pending request.
	 */
	private HttpHandler getDataFromNet(int WebType) {
		HttpHandler http = null;
		if (mWebDataObject == null) {
			return http;
		}
		startConnectForNet();
		switch (WebType) {
		case 0:
			http = createHttpConnection();
			http.setRequestType(mWebDataObject.mResultType);
			http.setRequestMethod(mWebDataObject.mMethodType);
			break;
		case 4:
			//需使用缓存
			http = createHttpConnection();
			http.setRequestType(mWebDataObject.mResultType);
			http.setRequestMethod(mWebDataObject.mMethodType);
			http.setUseCache(mWebDataObject.mUseCache);
			http.setCacheStyle(mWebDataObject.mCacheStyle);
			break;
		}
		// The URL is encoded with Utils.encodeUTF8 before the server prefix is swapped.
		String url = Utils.encodeUTF8(mWebDataObject.mUrl);
		//将默认服务器地址替换为当前服务器地址
		String expr = "http://wireless.navi.example/";
		// When the subclass reports a different server, the default server prefix in the URL is
		// replaced by it.
		if (!expr.equals(getServerAddr()) && url.indexOf(expr) != -1) {
			url = url.replaceAll(expr, getServerAddr());
		}
		// The callback captures this request, so its result is delivered to it even if a later
		// jsRequestNet call replaces mWebDataObject.
		final MWebDataObject webData = mWebDataObject;
		http.setRequestUrl(url);
		http.setHttpListener(new HttpConnectionListener() {

			public void downloadEnd(HttpHandler ht, Object data) {
				if (webData != null) {
					webData.mData = data;
					// The result goes through message 1 so the WebView is touched on the UI
					// thread.
					mWebHandler.sendMessage(mWebHandler.obtainMessage(1, webData));
				}
			}
		});
		// The progress dialog is shown before the request starts, and its back key cancels this
		// request.
		if(canCtlProgress){
			showProgressDialog(http, mWebDataObject.mTitle,
					mWebDataObject.mMsg);
		}
		http.execute();
		return http;
	}
	public abstract HttpHandler createHttpConnection();

	/**
	 * Stores the request and lets mWebHandler start it; a request not yet started is replaced by
	 * this one.
	 */
	public void jsRequestNet(String url,int resultType,int methodType,String title,String msg,
			int webviewID,String targetJS,int flag) {
		mWebDataObject = new MWebDataObject();
		mWebDataObject.mUrl = url;
		mWebDataObject.mResultType = resultType;
		mWebDataObject.mMethodType = methodType;
		mWebDataObject.mTitle = title;
		mWebDataObject.mMsg = msg;
		mWebDataObject.mWebViewId = webviewID;
		mWebDataObject.mTargetJs = targetJS;
		mWebDataObject.mFlag = flag;
		mWebHandler.sendEmptyMessage(0);
	}
	
	public void jsRequestNet(String url,int resultType,int methodType,String title,String msg,
			int webviewID,String targetJS,int flag,boolean useCache,short CacheStyle) {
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
		// Message 4 makes the handler apply the cache settings stored here.
		mWebHandler.sendEmptyMessage(4);
	}

	public abstract boolean onAlertForNet();
	private void showFirstNetAlert() {
		// isShowDialog keeps a second confirmation dialog from opening while one is up; each
		// button and cancelling reset the flag.
		if (!isShowDialog) {// 如果已经显示dialog框，不再二次连接
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bRe = false;
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						bRe = true;
					}
					return bRe;
				}
			});
			builder.setMessage("确定要联网吗？(本次退出之前不再提示)");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					isShowDialog = false;
					// Confirming starts the request pending at that moment.
					getDataFromNet(0);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					isShowDialog = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}
	}

	/**
	 * 网络图片下载
	 */
	private class ImageTask {

		/**
		 * Target view; rows are recycled, so its tag is checked before the image is set.
		 */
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

		/**
		 * Downloads the image bytes through the subclass's connection; on success the drawable and
		 * state 1 go to DataContainer, on failure state 2 and the NO_IMAGE or subclass empty image
		 * are used.
		 */
		public void execute(String url) {
			imgUrl = url;
			httpHandler = createHttpConnection();

			httpHandler.setRequestType(0);
			httpHandler.setRequestMethod(1);
			httpHandler.setRequestUrl(url);

			httpHandler.setHttpListener(new HttpConnectionListener() {

				public void downloadEnd(HttpHandler ht, Object data) {
					// A null result changes nothing, leaving the URL's state as it was.
					if (data != null) {
						BitmapDrawable d = null;
						try {
							// The result is expected as a byte array; any other type fails the
							// cast and counts as a failed download.
							byte[] result = (byte[]) data;
							try {
								d = (BitmapDrawable) ParamsManager
										.byteToDrawable(result,1);
							} catch (Exception ex) {
							}
							if (d != null) {
								DataContainer.putImageState(mAtbId + mActivityId, imgUrl, 1);
								DataContainer.putDrawable(mAtbId + mActivityId, imgUrl, d);
							}
						} catch (Exception e) {
						}
						if (d == null) {
							DataContainer.putImageState(mAtbId + mActivityId, imgUrl, 2);
							if (mHt_ImgCache != null && mHt_ImgCache.containsKey("NO_IMAGE")) {
								d = (BitmapDrawable) mHt_ImgCache.get("NO_IMAGE");
							}
							if (d == null) {
								// The subclass's empty image resource is the last fallback when no
								// NO_IMAGE placeholder was stored.
								d = (BitmapDrawable) getResources().getDrawable(getEmptyDrawableResId());
							}
						}
						if (imgView != null) {
							final BitmapDrawable bd = d;
							final String tagUrl = imgUrl;
							mWebHandler.post(new Runnable() {

								public void run() {
									// The image is set only when the view's tag still names this
									// URL, since a recycled row may now show another image, and
									// never from a recycled bitmap.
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
			// Cancels the running download, if one was started.
			if (httpHandler != null)
				httpHandler.cancel(ca);
		}

	}
	
}
