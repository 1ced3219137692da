/*
 * Builds a tab screen from a binary app file. onCreate reads the page record at the offset passed
 * in the launching Intent, applies its title and window flags, then adds one tab per entry, each
 * tab's content being an Intent from obtainItemIntent that carries the app id, the child page
 * offset and the file path. The selected tab index is kept in DataContainer under the key mAtbId +
 * mActivityId: it is read back at the end of onCreate and updated by onTabChanged. A static
 * pointer tracks the most recent tab screen, and a newer screen marks the older one as a second
 * tab so that the older one's onDestroy leaves the pointer alone.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.ellaza.android.activity.MTabActivity;
import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class MDynamicTabActivity extends MTabActivity implements
		MDynamicInterface, TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Stays true only while every tab read so far has an icon; once any tab has an icon size of
	 * zero or less it stays false for this activity.
	 */
	private boolean icon_exist = true;

	private int mActivityId;
	/**
	 * Keeps -1 unless the Intent carries an APP_ID above zero; it is added to mActivityId to form
	 * the DataContainer key, so ids 3 and 7 give the key 10.
	 */
	private int mAtbId = -1;
	private int mTabOffset = -1;

	private boolean isSecondTab = false;

	public int getTabOffset() {
		return mTabOffset;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A tab screen still registered is flagged before the pointer moves to this one, so its
		// later onDestroy does not clear mInstance.
		if (getInstance() != null) {
			getInstance().setSecondTab(true);
		}

		mInstance = this;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int atbId = bundle.getInt("APP_ID");
				if(atbId > 0){
					mAtbId = atbId;
				}
				// 选项卡页面文件相对位置
				mTabOffset = bundle.getInt("NEW_ITEM_APPOFFSET");
				// 整个应用文件的全路径
				String appFile = bundle.getString("APP_FILE_PATH");
				int actionType = bundle.getInt("ACTION_TYPE");							// 动作类型
				int itemOffset = bundle.getInt("ITEM_ACTIVITY_OFFSET");					// MItemActivity的相对位置
				int actionOffset = bundle.getInt("ACTION_OFFSET");						// 动作的相对位置
				// These returns leave onCreate early, so the tab listener and current tab set at
				// the end of it are skipped.
				if (appFile == null) {
					return;
				}
				if (mTabOffset == -1) {
					return;
				}
				RandomAccessFile randomFile = null;
				try {
					randomFile = new RandomAccessFile(appFile,
							"r");
					// Record layout from here: 1 skipped byte, a 4-byte activity id, a window-type
					// byte, a window-modal byte, a 4-byte title length and the UTF-8 title, then
					// 24 skipped bytes before the tab count byte.
					randomFile.seek(mTabOffset);	
					
					{
						byte[] tmp4Bytes = new byte[4];
						// 跳过1字节
						randomFile.skipBytes(1);
						// Activity的Id
						randomFile.read(tmp4Bytes);
						mActivityId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// 加入当前唯一Id
						DataContainer.addActivityId(mAtbId+mActivityId,
								mAtbId+mActivityId);
						// A window type of 0 removes the title bar, and a modal byte of 0 below
						// sets full screen.
						int windowType = randomFile.readByte();	//窗口类型
						if (windowType == 0) {					//窗口类型=无标题
							requestWindowFeature(Window.FEATURE_NO_TITLE);
						}
						int windowModal = randomFile.readByte();	//窗口模态
						if (windowModal == 0) {				//窗口模态=全屏
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
						// 抬头条文字
						randomFile.read(tmp4Bytes);
						int titleSize =ByteArrayUtil.byte2Int(tmp4Bytes);
						if(titleSize > 0){
							byte[] titleBytes = new byte[ByteArrayUtil.byte2Int(tmp4Bytes)];
							randomFile.read(titleBytes);
							String title = new String(titleBytes, "utf-8");
							setTitle(title);
						}
						
						// 跳过六个4字节字段
						randomFile.skipBytes(4);
						randomFile.skipBytes(4);
						randomFile.skipBytes(4);
						randomFile.skipBytes(4);
						randomFile.skipBytes(4);
						randomFile.skipBytes(4);
					}

					tabHost = getTabHost();
					// readByte is signed, so a count byte above 127 comes out negative and the
					// loop adds no tabs.
					int tabNum = randomFile.readByte();

					// Each tab entry holds a 2-byte title length and the UTF-8 title, a 4-byte
					// icon size and the icon bytes, then the 4-byte offset of the tab's child
					// page.
					for (int i = 0; i < tabNum; i++) {
						// The tag "tab" + i is what onTabChanged parses back into the tab index.
						TabHost.TabSpec tab1 = tabHost.newTabSpec("tab" + i);

						byte[] tmp2Bytes = new byte[2];
						randomFile.read(tmp2Bytes);
						byte[] title1Bytes = new byte[ByteArrayUtil
								.byte2Int(tmp2Bytes)];
						randomFile.read(title1Bytes);
						String title1 = new String(title1Bytes, "utf-8");

						// 图像
						byte[] tmp4Bytes = new byte[4];
						randomFile.read(tmp4Bytes);
						int iconSize = ByteArrayUtil.byte2Int(tmp4Bytes);
						
						Drawable icon1 = null;
						if(iconSize > 0){
							byte[] iconBytes = new byte[iconSize];
							randomFile.read(iconBytes);
							icon1 = ParamsManager.byteToDrawable(iconBytes, 1);
						}else{
							icon_exist = false;
						}

						// 选项卡子页面的相对位置
						randomFile.read(tmp4Bytes);
						int intentOffset = ByteArrayUtil.byte2Int(tmp4Bytes);
						
						if (icon1 != null) {
							tab1.setIndicator(title1, icon1);
						} else {
							tab1.setIndicator(title1);
						}
						
						
						Intent intentMTarget = obtainItemIntent();
						// 应用程序id
						intentMTarget.putExtra("APP_ID", mAtbId);
						// 页面相对于应用的偏移
						intentMTarget.putExtra("NEW_ITEM_APPOFFSET",
								intentOffset);
						// 应用程序文件路径
						intentMTarget.putExtra("APP_FILE_PATH", appFile);
						
						// For action type 10, only the tab whose child offset equals
						// ITEM_ACTIVITY_OFFSET gets the action offset and the return value, so the
						// result reaches just that child page.
						if(actionType == 10){
							//打开选项卡页时请求打开哪个子页面,若与此时加载的子页面相同,则需把传递过来的<此动作后返回值>给当前的子页面加载上
							if(itemOffset == intentOffset){
								//需要把传递进来的value值给putExtra进去
								String returnValue = bundle.getString("ACTIVITY_RETURN_VALUE");
								intentMTarget.putExtra("ACTION_OFFSET", actionOffset);
								intentMTarget.putExtra("ACTIVITY_RETURN_VALUE",returnValue);
							}
						}
						
						tab1.setContent(intentMTarget);
						tabHost.addTab(tab1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (randomFile != null) {
						try {
							randomFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		tabHost = getTabHost();
		// Restores the index that onTabChanged last saved for this app id and activity id pair.
		int currentTabIndex = DataContainer.getCurrentTabIndex(mAtbId + mActivityId); // 设置当前选项卡索引
		DataContainer.setId(mAtbId,mActivityId);
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(currentTabIndex);
	}


	public boolean isExistIcon() {
		return icon_exist;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public void onTabChanged(String tabId) {
		try {
			// Turns a tag such as "tab2" into 2; a tag without a number throws, and the exception
			// is only logged.
			int value = Integer.parseInt(tabId.replaceFirst("tab", ""));
			DataContainer.setCurrentTabIndex(mAtbId + mActivityId, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static MDynamicTabActivity mInstance;

	public static MDynamicTabActivity getInstance() {
		return mInstance;
	}

	public void setSecondTab(boolean isSecond) {
		isSecondTab = isSecond;
	}

	public boolean isSecondTab() {
		return isSecondTab;
	}

	@Override
	public void onDestroy() {
		// Only an instance never flagged as second clears the shared pointer, so destroying an
		// older screen does not drop the newer one.
		if (!isSecondTab) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public int getActivityId() {
		return mActivityId;
	}

	@Override
	public int getAtbId() {
		return mAtbId;
	}
	
	/**
	 * 生成Intent
	 */
	public abstract Intent obtainItemIntent();

}
