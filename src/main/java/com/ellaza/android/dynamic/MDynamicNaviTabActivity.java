/*
 * Builds a tab screen from a record in an .atb file. onCreate reads the file path and record
 * offset from its Intent, decodes the window flags, a title and a tab list, and adds one tab per
 * entry whose content comes from the subclass's obtainItemIntent. Each child Intent carries the
 * app id, the file path and that tab's own record offset, and the tab matching a pending get-value
 * action also gets the return value. The selected tab index is saved in DataContainer under atb id
 * plus activity id and restored on creation. A static mInstance points to the newest instance.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.activity.MTabActivity;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class MDynamicNaviTabActivity extends MTabActivity implements
		MDynamicInterface, TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Starts true and turns false once any tab lacks an icon; it never turns back.
	 */
	private boolean icon_exist = true;

	private int mAtbId = -1;
	/**
	 * Bundle.getInt gives 0 for a missing key, so only an explicit -1 stops parsing at the check
	 * below.
	 */
	private int mTabOffset = -1;
	private int mActivityId;

	public int getTabOffset() {
		return mTabOffset;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The earlier instance is flagged as second, so its onDestroy does not clear mInstance,
		// which now points here.
		if (getInstance() != null) {
			getInstance().setSecondTab(true);
		}
		mInstance = this;
		Intent intent = this.getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				int atbId = bundle.getInt(MDynamicConfigs.MARK_APP_ID);
				if (atbId > 0)
					mAtbId = atbId;
				mTabOffset = bundle.getInt(MDynamicConfigs.MARK_INIT_OFFSET);
				String appFile = bundle.getString(MDynamicConfigs.MARK_APP_FILEPATH);
				int actionType = bundle.getInt(MDynamicConfigs.MARK_ACTION_TYPE);
				int itemOffset = bundle.getInt(MDynamicConfigs.MARK_ITEM_ACTIVITY_OFFSET);
				int actionOffset = bundle.getInt(MDynamicConfigs.MARK_ACTION_OFFSET);
				// Returns from onCreate entirely, which skips the listener and current-tab setup
				// at the end.
				if (appFile == null || mTabOffset == -1)
					return;
				RandomAccessFile randomFile = null;
				try {
					randomFile = new RandomAccessFile(appFile, "r");
					/** 获取startoffset */
					randomFile.seek(mTabOffset);
					// Record layout: one skipped byte, 4-byte activity id, title flag byte,
					// fullscreen flag byte, 4-byte title size and title, six skipped 4-byte
					// fields, and a tab count byte. Then each tab has a 2-byte title size and
					// title, a 4-byte icon size and icon, and a 4-byte content offset.
					byte[] tmp4Bytes = new byte[4];
					randomFile.skipBytes(1);
					randomFile.read(tmp4Bytes);
					mActivityId = ByteArrayUtil.byte2Int(tmp4Bytes);

					// The sum of atb id and activity id is used as both key and value, and the
					// same sum keys the saved tab index.
					DataContainer.addActivityId(mAtbId + mActivityId, mAtbId
							+ mActivityId);

					/** 是否存在Title，若不存在，则隐藏 */
					if (randomFile.readByte() == 0)
						this.requestWindowFeature(Window.FEATURE_NO_TITLE);

					/** 是否是全屏，若是，则隐藏状态栏 */
					if (randomFile.readByte() == 0)
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// Comes after the window feature calls, since requestWindowFeature must
					// precede content setup, which getTabHost triggers.
					tabHost = this.getTabHost();
					/** 设置Title */
					randomFile.read(tmp4Bytes);
					int titleSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					// A size of zero or less reads no title bytes and leaves the title as it is.
					if (titleSize > 0) {
						byte[] titleBytes = new byte[checkedSize(randomFile, titleSize)];
						randomFile.read(titleBytes);
						String title = new String(titleBytes, MDynamicConfigs.MAPBAR_CHARSET);
						setTitle(title);
					}
					/** 跳过未使用的字段 */
					randomFile.skipBytes(4);
					randomFile.skipBytes(4);
					randomFile.skipBytes(4);
					randomFile.skipBytes(4);
					randomFile.skipBytes(4);
					randomFile.skipBytes(4);
					/** 页面数量 */
					int tabNum = randomFile.readByte();
					// readByte is signed, so a count byte above 127 reads as negative and no tabs
					// are added.
					for (int i = 0; i < tabNum; i++) {
						/** 新建TabSpec */
						TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i);
						byte[] tmp2Bytes = new byte[2];
						randomFile.read(tmp2Bytes);
						int tabTitleSize = ByteArrayUtil.byte2Int(tmp2Bytes);
						byte[] tabTitleBytes = new byte[checkedSize(randomFile, tabTitleSize)];
						randomFile.read(tabTitleBytes);
						String tabTitle = new String(tabTitleBytes, MDynamicConfigs.MAPBAR_CHARSET);
						randomFile.read(tmp4Bytes);
						int iconSize = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable iconDrawable = null;
						if (iconSize > 0) {
							byte[] iconBytes = new byte[checkedSize(randomFile, iconSize)];
							randomFile.read(iconBytes);
							iconDrawable = ParamsManager.byteToDrawable(iconBytes,
									1);
						} else {
							// Set false for any iconless tab, even if other tabs have icons.
							icon_exist = false;
						}

						randomFile.read(tmp4Bytes);
						// Offset of the child screen's own record, passed to it as
						// MARK_INIT_OFFSET.
						int intentOffset = ByteArrayUtil.byte2Int(tmp4Bytes);

						if (iconDrawable != null) {
							tabSpec.setIndicator(tabTitle, iconDrawable);
						} else {
							tabSpec.setIndicator(tabTitle);
						}
						/** 设置显示（构建intent） */
						Intent intentMTarget = obtainItemIntent();
						intentMTarget.putExtra(MDynamicConfigs.MARK_APP_ID, mAtbId);
						intentMTarget.putExtra(MDynamicConfigs.MARK_INIT_OFFSET, intentOffset);
						intentMTarget.putExtra(MDynamicConfigs.MARK_APP_FILEPATH, appFile);

						// 如果当前tab中存在动作，则记录返回值
						if (actionType == MDynamicConfigs.Act_isGetValue
								&& (itemOffset == intentOffset)) {
							// Only the tab whose intentOffset equals itemOffset gets the return
							// value; for example, itemOffset 120 matches only the tab at offset
							// 120.
							String returnValue = bundle
									.getString(MDynamicConfigs.ACTIVITY_RETURN_VALUE);
							// 标记位
							intentMTarget.putExtra(MDynamicConfigs.MARK_ACTION_OFFSET,
									actionOffset);
							// 返回值
							intentMTarget.putExtra(
									MDynamicConfigs.ACTIVITY_RETURN_VALUE, returnValue);
						}

						tabSpec.setContent(intentMTarget);
						tabHost.addTab(tabSpec);
					}
				} catch (Exception e) {
					// A parse failure stops adding tabs, but tabs already added stay and the setup
					// below still runs.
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
		// The listener is attached before setCurrentTab, so restoring a different tab fires
		// onTabChanged, which saves the same index again.
		int currentTabIndex = DataContainer.getCurrentTabIndex(mAtbId + mActivityId);
		DataContainer.setId(this.mAtbId, this.mActivityId);
		tabHost = this.getTabHost();
		this.tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(currentTabIndex);
	}

	private static int checkedSize(RandomAccessFile raf, int size) throws IOException {
		if (size < 0 || size > raf.length() - raf.getFilePointer()) {
			throw new IOException("Invalid size: " + size);
		}
		return size;
	}

	public boolean isExistIcon() {
		return icon_exist;
	}
	
	/**
	 * A separate Intent per call keeps each tab's extras apart.
	 */
	public abstract Intent obtainItemIntent();

	public void onTabChanged(String tabId) {
		int value;
		try {
			// Turns tags like tab2 back into index 2; a tag without a number is logged and not
			// saved.
			value = Integer.parseInt(tabId.replaceFirst("tab", ""));
			DataContainer.setCurrentTabIndex(mAtbId + mActivityId, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static MDynamicNaviTabActivity mInstance;

	public static MDynamicNaviTabActivity getInstance() {
		return mInstance;
	}

	private boolean isSecondTab = false;

	public void setSecondTab(boolean isSecondTab) {
		this.isSecondTab = isSecondTab;
	}

	public boolean isSecondTab() {
		return isSecondTab;
	}

	@Override
	public void onDestroy() {
		// Clears the static reference only when no later instance has flagged this one as second.
		if (!isSecondTab) {
			mInstance = null;
		}
		super.onDestroy();
	}

	public int getActivityId() {
		return mActivityId;
	}

	public int getAtbId() {
		return mAtbId;
	}
}
