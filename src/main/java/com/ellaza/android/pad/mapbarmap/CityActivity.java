/*
 * Lets the user pick a city from three tabs (a history list, an expandable list of groups with
 * their child cities, and a keyword search) and hands the chosen city's name and location back to
 * the caller. City data is read from SuggestionProviderUtil's local store. When the full list is
 * absent, getDataFromNet downloads it, parses it with DataAnalysis, inserts each group and its
 * children into the store, and then signals mHandler. mHandler rebuilds the expandable list and
 * dismisses the progress dialog. Every selection path that finds a city ends in returnResult,
 * which writes the choice to the default shared preferences, records it with insertSuggestion,
 * sets the result intent and finishes.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.dynamic.MTermDataInfo;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.datamodel.CityInfo;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.tools.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts as the listener for its own tabs, buttons and lists. The views are looked up in onCreate,
 * so every handler assumes onCreate has already run.
 */
public class CityActivity extends MSubActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener,
		ExpandableListView.OnChildClickListener, Suggestible,
		ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener,
		AdapterView.OnItemClickListener {

	private TabHost tabs;
	private ListView city_history_list;
	private ExpandableListView city_alls_list;
	private ListView city_search_list;
	private SuggestView city_search_key;
	private Button city_search_go;
	/**
	 * History entries loaded in initInfo. Row positions in city_history_list index straight into
	 * this list, so entries are removed before the adapter is set.
	 */
	private ArrayList<CityInfo> mHistoryCitys;

	/**
	 * Child cities of whichever group the adapter's getChildrenCount queried last. getChildView,
	 * getChildName, getValue and onChildClick all index it by child position, so it holds only one
	 * group's children at a time.
	 */
	private Vector<CityInfo> vChilds;
	/**
	 * Names from the last successful search. They back city_search_list by position, so
	 * onItemClick reads the row's name from here.
	 */
	private String[] mSearchCitys;
	/**
	 * Created lazily and reused for every download. It is dismissed from mHandler, not from the
	 * download callback.
	 */
	private ProgressDialog mProgressDialog;

	private ImageButton btn_key_clean;

	/**
	 * Set the first time the search tab opens, so that tab's store check and possible download
	 * happen only once per activity instance.
	 */
	private boolean isShowAll = false;

	/**
	 * Last state reported by the HTTP handler's state listener. downloadEnd sends it as the
	 * failure message code, and mHandler compares it with HTTP_OK to choose the toast text.
	 */
	private int currentHttpState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_city_list);
		setContentView(R.layout.layer_city);

		tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();

		TabHost.TabSpec history = tabs.newTabSpec("history");
		history.setContent(R.id.city_history_main);
		history.setIndicator(getResources().getString(R.string.tabhost_history),
				getResources().getDrawable(R.drawable.annals));
		tabs.addTab(history);
		TabHost.TabSpec alls = tabs.newTabSpec("alls");
		alls.setContent(R.id.city_alls_main);
		alls.setIndicator(getResources().getString(R.string.tabhost_all),
				getResources().getDrawable(R.drawable.all_off));
		tabs.addTab(alls);
		TabHost.TabSpec search = tabs.newTabSpec("search");
		search.setContent(R.id.city_search_main);
		search.setIndicator(
				getResources().getString(R.string.tabhost_search),
				getResources().getDrawable(R.drawable.search_off));
		tabs.addTab(search);

		// Tab height is twice the history icon's intrinsic height. For example, a 32px icon gives
		// 64px tabs, and the content gets 64px of top padding so it starts below them.
		Drawable db = getResources().getDrawable(R.drawable.annals);
		TabWidget tw = tabs.getTabWidget();
		for (int i = 0; i < tw.getTabCount(); i++) {
			View relLayout = tw.getChildTabViewAt(i);
			relLayout.getLayoutParams().height = db.getIntrinsicHeight() * 2;
		}
		tabs.getTabContentView().setPadding(0, db.getIntrinsicHeight() * 2, 0, 0);
		tabs.setOnTabChangedListener(this);

		city_history_list = (ListView) findViewById(R.id.city_history_list);
		city_alls_list = (ExpandableListView) findViewById(R.id.city_alls_list);
		city_search_list = (ListView) findViewById(R.id.city_search_list);
		city_search_key = (SuggestView) findViewById(R.id.city_search_key);
		city_search_go = (Button) findViewById(R.id.city_search_go);
		btn_key_clean = (ImageButton) findViewById(R.id.btn_key_clean);

		city_history_list.setOnItemClickListener(this);
		city_search_list.setOnItemClickListener(this);
		city_search_go.setOnClickListener(this);
		btn_key_clean.setOnClickListener(this);
		city_alls_list.setOnChildClickListener(this);
		city_alls_list.setOnGroupExpandListener(this);
		city_alls_list.setOnGroupClickListener(this);
		city_search_key.setDropDownItemResourceId(R.layout.station_spinner_item);
		city_search_key.setProvider(this);
		city_search_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(city_search_key.getWindowToken(), 0);
			}
		});
		city_search_key.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The search button is enabled only while the text passes Utils.isStrAvail, so the
			// button tracks every edit.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String txt = s.toString();
				if(Utils.isStrAvail(txt)) {
					city_search_go.setEnabled(true);
				} else {
					city_search_go.setEnabled(false);
				}
			}

		});

		// Run once after setup so the initially current tab, the first one added, gets the
		// selected title colour before any tab change fires.
		setTabTitleColor(tabs.getCurrentTab());
		initInfo();
	}

	private void setTabTitleColor(int currentTab) {
		if (tabs != null) {

			TextView tv;
			TabWidget tw = tabs.getTabWidget();
			for (int i = 0; i < tw.getTabCount(); i++) {
				View relLayout = tw.getChildTabViewAt(i);

				if (relLayout != null) {
					tv = (TextView) relLayout.findViewById(android.R.id.title);
					if (i == currentTab) {
						tv.setTextColor(getResources().getColorStateList(
								R.color.selected_tab_title_color));
					} else {
						tv.setTextColor(getResources().getColorStateList(
								R.color.tab_title_color));
					}
				}
			}
		}
	}

	private void initInfo() {
		// The loop walks backwards so remove(i) never shifts an entry that has not been visited
		// yet. For example, with three entries, dropping index 2 leaves indexes 1 and 0 unchanged.
		mHistoryCitys = SuggestionProviderUtil.getCityList(this, null, 1);
		if (mHistoryCitys != null) {
			for (int i = mHistoryCitys.size() - 1; i >= 0; i--) {
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(
						this, mHistoryCitys.get(i).getName(), 2, -1, 1);
				// A store match overrides the saved location. With no match, the entry keeps its
				// own location if it has one and is dropped otherwise.
				if (vCityInfo != null && vCityInfo.size() != 0) {
					mHistoryCitys.get(i).setLocation(
							vCityInfo.get(0).getLocation());
				} else if (!Utils.isStrAvail(mHistoryCitys.get(i)
						.getLocation())) {
					mHistoryCitys.remove(i);
				}
			}
			// The adapter is set only if at least one entry survives, so an empty history leaves
			// the list without an adapter.
			if (mHistoryCitys.size() > 0) {
				city_history_list.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_list_item_1, mHistoryCitys));
			}
		}
	}

	@Override
	public void onTabChanged(String tab) {
		setTabTitleColor(tabs.getCurrentTab());
		// A null result from the store means the list has not been downloaded yet. The fetch
		// passes dataType 1, and on success mHandler's case 1 sets the adapter.
		if (tab.equals("alls")) {
			Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(this,
					null, 2, -1, 1);
			if (vCityInfo == null) {
				getDataFromNet("http://citydata.example/search/?gb=02&&tp=11_1&ch=UTF-8&st=pro&al=1&lonlat=1",
						3, 0, 1,
						getString(R.string.dialog_title1),
						getString(R.string.dialog_city_message));
			} else {
				city_alls_list.setAdapter(new MyExpandableListAdapter(this,
						vCityInfo));
			}
		}
		if (tab.equals("search")) {
			// This check tests for an exactly empty string, unlike the text watcher's isStrAvail,
			// so it runs whenever the tab is reopened.
			if (!"".equals(city_search_key.getText().toString())) {
				city_search_go.setEnabled(true);
			} else {
				city_search_go.setEnabled(false);
			}
			// Only preloads the store so later searches have data. No adapter is set on this tab
			// here.
			if (!isShowAll) {
				isShowAll = true;
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(
						this, null, 2, -1, 1);
				if (vCityInfo == null) {
					getDataFromNet("http://citydata.example/search/?gb=02&&tp=11_1&ch=UTF-8&st=pro&al=1&lonlat=1",
							3, 0, 1,
							getString(R.string.dialog_title1),
							getString(R.string.dialog_city_message));
				}
			}
		}
	}

	/**
	 * resultType and methodType go to MapHttpHandler. dataType selects the parse branch in
	 * downloadEnd and doubles as the success message code for mHandler. The progress dialog is
	 * shown only when both title and content are non-null, and it receives the handler so the back
	 * key can cancel it.
	 */
	private void getDataFromNet(String url, final int resultType,
			int methodType, final int dataType, String progressTitle,
			String progressContent) {
		HttpHandler http = new MapHttpHandler(this, resultType,
				methodType);
		DebugManager.println("CityActivity", "url=" + url);
		if (progressTitle != null && progressContent != null) {
			showProgressDialog(http, progressTitle, progressContent);
		}
		http.setRequestUrl(url);
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
				// Records each reported state so a later failure can say whether the server
				// answered.
				currentHttpState = state;
				DebugManager.println("CityActivity", "currentHttpState="+currentHttpState);
			}
			
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// Views are never touched here; every outcome is posted to mHandler, which updates
				// the list and closes the dialog.
				if (data != null) {
					switch (dataType) {
					case 1:
						Vector<MTermDataInfo> vMTermDataInfo = DataAnalysis
								.getREQ_City_List1((String) data);
						if (vMTermDataInfo != null) {
							int size = vMTermDataInfo.size();
							for (int i = 0; i < size; i++) {
								MTermDataInfo mTermDataInfo = vMTermDataInfo
										.elementAt(i);
								// The group row is inserted first so getParentID can find its id,
								// which each child row then carries as its parent.
								SuggestionProviderUtil.insertCity(
										CityActivity.this, mTermDataInfo.name,
										2, -1, null);
								int parentID = SuggestionProviderUtil
										.getParentID(CityActivity.this,
												mTermDataInfo.name, 2);
								String[] values = mTermDataInfo.values;
								if (values != null) {
									int len = values.length;
									for (int j = 0; j < len; j++) {
										// Each value is split at '@'. For example, "A@B" gives the
										// name "A", and "B" is passed in the last argument, where
										// the group insert passes null.
										String[] city = values[j].split("\\@");
										SuggestionProviderUtil.insertCity(
												CityActivity.this, city[0],
												2, parentID, city[1]);
									}
								}
							}
							// Sends dataType (1) as the message code, which mHandler treats as the
							// signal to reload the list.
							mHandler.sendEmptyMessage(dataType);
						} else {
							// A parse that returns null is reported with the HTTP state code, so
							// mHandler shows a failure toast.
							mHandler.sendEmptyMessage(currentHttpState);
						}

						break;

					default:
						break;
					}
				} else {
					mHandler.sendEmptyMessage(currentHttpState);
				}
			}
		});
		http.execute();
	}

	/**
	 * Case 1 reloads the groups from the store, with a final argument of 0 rather than the 1 used
	 * in onTabChanged. Any other code shows a toast: the get-data-failed text when the last HTTP
	 * state was 200, meaning the server answered but nothing usable came back, otherwise the
	 * connect-failed text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(
						CityActivity.this, null, 2, -1, 0);
				if (vCityInfo != null) {
					city_alls_list.setAdapter(new MyExpandableListAdapter(
							CityActivity.this, vCityInfo));
				}
				break;
			default:
				String txt = null;
				txt = getString(R.string.connect_service_fail);
				if (currentHttpState == HttpURLConnection.HTTP_OK)
				{
					txt = getString(R.string.get_data_fail);
				}
				Toast.makeText(CityActivity.this, txt, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The dialog is dismissed after every message, success or failure. Exceptions from
			// dismiss are swallowed.
			try {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Nothing is shown when msg is null. Because the dialog is reused, a blank title leaves
	 * whatever title an earlier call set.
	 */
	private void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (msg != null) {
			if (title != null && !"".equals(title.trim()))
				mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					// Back cancels the request and returns false, so the dialog's normal back
					// handling still closes it. The search key returns true, which consumes it.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
						return false;

					}
					return (keyCode == KeyEvent.KEYCODE_SEARCH);
				}
			});
			mProgressDialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.city_search_go:
			// A blank key shows a toast. A null result shows a toast and clears the list.
			// Otherwise the keyboard is hidden and the names are listed.
			String key = city_search_key.getText().toString();
			if ("".equals(key.trim())) {
				Toast.makeText(this, getString(R.string.input_null),
						Toast.LENGTH_SHORT).show();
			} else {
				mSearchCitys = SuggestionProviderUtil.searchCitys(this, key, 2);
				if (mSearchCitys == null) {
					Toast.makeText(this, getString(R.string.get_data_fail),
							Toast.LENGTH_SHORT).show();
					city_search_list.setAdapter(null);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(city_search_key.getWindowToken(), 0);
					city_search_list.setAdapter(new ArrayAdapter(this,
							android.R.layout.simple_list_item_1, mSearchCitys));
				}

			}
			break;
		case R.id.btn_key_clean:
			city_search_key.setText("");
			break;
		default:
			break;
		}

	}

	/**
	 * A null city finishes without setting a result. When ResultContainer.mDynamicData has an
	 * intent, the extras are added to that same intent; otherwise a new one is created. Both
	 * return keys carry the city name.
	 */
	private void returnResult(CityInfo cityInfo) {
		if (cityInfo != null) {
			updateXmlCity(cityInfo);
			Intent intent = null;
			if (ResultContainer.mDynamicData != null) {
				intent = ResultContainer.mDynamicData.getIntent();
			}
			if (intent == null) {
				intent = new Intent();
			}
			intent.putExtra("CITY_RETURN_VALUE", cityInfo.getName());
			intent.putExtra("ACTIVITY_RETURN_VALUE", cityInfo.getName());
			intent.putExtra("MAP_LOCATION", cityInfo.getLocation());
			System.out.println(cityInfo.getLocation());
			setResult(RESULT_OK, intent);
			SuggestionProviderUtil.insertSuggestion(this,
					cityInfo.getName(), 1, cityInfo.getLocation());
			finish();
		} else {
			finish();
		}

	}

	/**
	 * mPointType 0 writes the start key, 1 the end key and 2 both. Any other value commits without
	 * writing either key. Values are "name@location"; for example, name "X" with location "Y" is
	 * stored as "X@Y".
	 */
	private void updateXmlCity(CityInfo cityInfo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor editor = sp.edit();
		if (ResultContainer.mPointType == 0) {
			editor.putString("MAP_SEARCH_START_KEYWORD", cityInfo.getName()
					+ "@" + cityInfo.getLocation());
		}

		else if (ResultContainer.mPointType == 1) {
			editor.putString("MAP_SEARCH_END_KEYWORD", cityInfo.getName()
					+ "@" + cityInfo.getLocation());
			DebugManager.println("CityActivity",
					"cityName=" + cityInfo.getName() + "@"
							+ cityInfo.getLocation());
		}

		else if (ResultContainer.mPointType == 2) {
			editor.putString("MAP_SEARCH_START_KEYWORD", cityInfo.getName()
					+ "@" + cityInfo.getLocation());
			editor.putString("MAP_SEARCH_END_KEYWORD", cityInfo.getName() + "@"
					+ cityInfo.getLocation());
		}
		editor.commit();
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The child is taken from vChilds by position alone, so this relies on getChildrenCount
		// having last run for the clicked group.
		CityInfo mCityInfo = vChilds.elementAt(childPosition);
		returnResult(mCityInfo);
		return true;
	}

	// 设置展开的项显示在列表第一位
	public void onGroupExpand(int groupPosition) {
		long packged = ExpandableListView.getPackedPositionForGroup(groupPosition);
		int position = city_alls_list.getFlatListPosition(packged);
		city_alls_list.setSelectionFromTop(position, 0);
	}

	/**
	 * Group opened by the last click on a different group, or -1 before any click.
	 */
	private int currentGroup = -1;

	// 再次单击 去掉展开项
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// A click on a new group collapses the previous one, so clicking keeps at most one group
		// open. Returning true consumes the click so the list's own toggle does not run as well.
		if (groupPosition != currentGroup) {
			if (currentGroup != -1) {
				city_alls_list.collapseGroup(currentGroup);
			}
			city_alls_list.expandGroup(groupPosition);
			currentGroup = groupPosition;
		} else {
			// A repeated click on the same group toggles it open or closed.
			if (groupPosition != -1) {
				if (city_alls_list.isGroupExpanded(groupPosition)) {
					city_alls_list.collapseGroup(groupPosition);
				} else {
					city_alls_list.expandGroup(groupPosition);
				}
			}
		}
		return true;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The click is dispatched by the list's view id. For history, an entry without a location
		// is looked up by name and the first match is returned; no match does nothing. For search,
		// the first store match for the row's name is returned.
		int adapterId = adapter.getId();
		switch (adapterId) {
		case R.id.city_history_list:
			CityInfo cityInfo = mHistoryCitys.get(position);
			if (!Utils.isStrAvail(cityInfo.getLocation())) {
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(
						this, cityInfo.getName(), 2, -1, 1);
				if (vCityInfo != null) {
					if (vCityInfo.size() > 0) {
						returnResult(vCityInfo.elementAt(0));
					}
				}
			} else {
				returnResult(cityInfo);
			}
			break;
		case R.id.city_search_list:
			String cityName = mSearchCitys[position];
			Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(this,
					cityName, 2, -1, 1);
			returnResult(vCityInfo.elementAt(0));
			break;
		default:
			break;
		}

	}

	/**
	 * Groups come from the vector passed in. Children are not held here; they are re-queried per
	 * group into the activity's vChilds.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		private Vector<CityInfo> vContainer;

		public MyExpandableListAdapter(Context context, Vector<CityInfo> arrs) {
			mInflater = LayoutInflater.from(context);
			vContainer = arrs;

		}

		/**
		 * Returns null when the position is past the end or there are no groups.
		 */
		private String getGroupName(int groupPosition) {
			String name = null;
			if (vContainer != null) {
				int size = vContainer.size();
				if (groupPosition < size) {
					name = vContainer.elementAt(groupPosition).getName();
				}
			}
			return name;
		}

		/**
		 * Ignores groupPosition and reads the shared vChilds.
		 */
		private String getChildName(int groupPosition, int childPosition) {
			String name = null;
			if (vChilds != null) {
				CityInfo cityInfo = vChilds.elementAt(childPosition);
				name = cityInfo.getName();
			}
			return name;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return getChildName(groupPosition, childPosition);
		}

		/**
		 * Ids are plain positions, which is what hasStableIds declares stable.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Each call queries the store for the group's id and replaces vChilds, so the most recent
		 * call decides which children every other method sees.
		 */
		public int getChildrenCount(int groupPosition) {
			int childCount = 0;
			if (vContainer != null) {
				CityInfo mCityInfo = vContainer.elementAt(groupPosition);
				vChilds = SuggestionProviderUtil.getCitys(CityActivity.this,
						null, 2, mCityInfo.getId(), 0);
				if (vChilds != null) {
					childCount = vChilds.size();
				}
			}
			return childCount;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The row comes from vChilds, the list filled by the latest getChildrenCount.
			CityInfo cityInfo = vChilds.elementAt(childPosition);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.expandablelist_children_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.expandablelist_text);
				holder.parent_item_text = (TextView) convertView
						.findViewById(R.id.expandablelist_parent_text);
				holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text.setText(cityInfo.getName());
			// Icon and tag are reset on every bind because convertView may be a recycled row.
			holder.icon.setImageResource(R.drawable.button_indicator_next);
			holder.icon.setTag("IMAGE_VIEW");
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			return getGroupName(groupPosition);
		}

		public int getGroupCount() {
			int groupsSize = 0;
			if (vContainer != null) {
				groupsSize = vContainer.size();
			}
			return groupsSize;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// The group layout has no icon lookup, so holder.icon stays null for group rows.
			CityInfo cityInfo = vContainer.elementAt(groupPosition);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.expandablelist_groups_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.expandablelist_text);
				holder.parent_item_text = (TextView) convertView
						.findViewById(R.id.expandablelist_parent_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String groupName = cityInfo.getName();
			holder.item_text.setText(groupName);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		private class ViewHolder {
			TextView item_text;
			TextView parent_item_text;
			ImageView icon;
		}

		public boolean performAction(int groupPosition) {
			return true;
		}

		/**
		 * A bounds-checked read of vChilds. It returns null when vChilds is unset or the position
		 * is past its end, and groupPosition is ignored.
		 */
		public CityInfo getValue(int groupPosition, int childPosition) {
			if (vChilds != null && childPosition < vChilds.size()) {
				return vChilds.elementAt(childPosition);
			}
			return null;
		}

		/**
		 * Returns null when there are no groups or the position is past the end.
		 */
		public CityInfo getValue(int groupPosition) {
			CityInfo mCityInfo = null;
			if (vContainer != null && groupPosition < vContainer.size()) {
				mCityInfo = vContainer.elementAt(groupPosition);
			}
			return mCityInfo;
		}
	}
	
	/**
	 * Copies the list into an array in the same order. An empty list gives an empty array.
	 */
	public String[] formatString(ArrayList<String> list) {
		int size = list.size();
		String[] result = new String[size];
		for(int i =0; i< size; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * Returns the values of Configs.searchCity whose keys start with the given prefix.
	 */
	public ArrayList<String> getCityName(String name){
		ArrayList<String>specialCity = new ArrayList<String>();
		Iterator iterator= null;
		Iterator valuesIterator = null;
		HashMap<String, String> citysName = new HashMap<String, String>();		
		citysName= Configs.searchCity;
		iterator = citysName.keySet().iterator();
		valuesIterator = citysName.values().iterator();
		// Keys and values are iterated side by side. An unchanged HashMap walks its keySet and
		// values views in the same order, so each key lines up with its own value.
		while(iterator.hasNext()){
			String cityKey = iterator.next().toString();
			String cityValues =valuesIterator.next().toString();
			// The prefix match is case-sensitive, and an empty name matches every key.
			if(cityKey.startsWith(name, 0)){
				specialCity.add(cityValues);
			}
		}
		return specialCity;
	}
	
	/**
	 * Returns null rather than an empty list when the name fails Utils.isStrAvail.
	 */
	public ArrayList<String> getSuggestList(String name) {
		ArrayList<String>citys = null;
		if (Utils.isStrAvail(name)) {
			citys = getCityName(name);
		}
		return citys;
	}

}
