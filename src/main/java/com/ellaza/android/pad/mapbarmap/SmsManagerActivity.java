/*
 * Lists stored location messages in two tabs, an inbox and an outbox, each loaded from
 * FavoriteProviderUtil into a Vector and shown through MyAdapter. Tapping a row stores the chosen
 * POIObject and tab index in ResultContainer and finishes with SMS_RETURN_ACTION 0. The delete
 * menu item finishes with action 1, and the back key finishes cancelled. curTabIndex follows the
 * visible tab and decides which list the menu checks. An ISmsAttention callback, registered in
 * onCreate and removed in onDestroy, reloads the inbox when notified.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.map.sms.EnterService;
import com.ellaza.android.pad.map.sms.ISmsAttention;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class SmsManagerActivity extends MSubActivity implements AdapterView.OnItemClickListener,TabHost.OnTabChangeListener {

	private TabHost tabs;
	private ListView sms_inbox_list, sms_outbox_list;

	/**
	 * Row data for each list; a clicked row's position is used directly as the Vector index, and
	 * each reload replaces the Vector.
	 */
	private Vector<POIObject> inPois;
	private Vector<POIObject> outPois;
	/**
	 * 0 means inbox and 1 means outbox; onTabChanged keeps it current.
	 */
	private int curTabIndex;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_locmessage_list_title);
		setContentView(R.layout.layer_sms_manager);

		tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();
		// TabSpec 内部类
		TabHost.TabSpec spec1 = tabs.newTabSpec("inbox");
		spec1.setContent(R.id.sms_inbox_main);
		spec1.setIndicator(getResources().getString(R.string.inbox),
				getResources().getDrawable(R.drawable.inbox));
		tabs.addTab(spec1);

		TabHost.TabSpec spec2 = tabs.newTabSpec("outbox");
		spec2.setContent(R.id.sms_outbox_main);
		spec2.setIndicator(getResources().getString(R.string.outbox), getResources().getDrawable(R.drawable.outbox));
		tabs.addTab(spec2);

		// Each tab is made twice the indicator icon's height, so a 32px icon gives 64px tabs, and
		// the content area is padded at the top by the same amount.
		Drawable drawable = getResources().getDrawable(R.drawable.inbox);
		TabWidget tw = tabs.getTabWidget();
		for (int i = 0; i < tw.getTabCount(); i++) {
			View relLayout = tw.getChildTabViewAt(i);
			relLayout.getLayoutParams().height = drawable.getIntrinsicHeight() * 2;
		}

		tabs.getTabContentView().setPadding(0, drawable.getIntrinsicHeight() * 2, 0, 0);
		
		sms_inbox_list = (ListView) this.findViewById(R.id.sms_inbox_list);
		sms_outbox_list = (ListView) this.findViewById(R.id.sms_outbox_list);

		sms_inbox_list.setOnItemClickListener(this);
		sms_outbox_list.setOnItemClickListener(this);

		// The saved tab is restored before the change listener is registered, so onTabChanged does
		// not fire for it; the title colors are therefore set by an explicit call just below.
		curTabIndex = ResultContainer.smsManagerTabIndex;
		tabs.setCurrentTab(curTabIndex);

		tabs.setOnTabChangedListener(this);
		setTabTitleColor(tabs.getCurrentTab());

		initInfo();
		
		// Registered only after both lists are filled, so a notification always finds the list
		// views ready.
		EnterService.addAttention(attention);
	}
	
	@Override
	public void onDestroy() {
		EnterService.removeAttention(attention);
		super.onDestroy();
	}

	/**
	 * Gives the selected tab's title the selected color and every other tab the normal color,
	 * skipping any index that has no tab view.
	 */
	private void setTabTitleColor(int currentTab) {
		if (tabs == null) {
			return;
		}

		TabWidget tw = tabs.getTabWidget();

		for (int i = 0; i < tw.getTabCount(); i++) {
			View relLayout = tw.getChildTabViewAt(i);
			if (relLayout == null) {
				continue;
			}
			TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
			if (i == currentTab) {
				tv.setTextColor(getResources().getColorStateList(R.color.selected_tab_title_color));
			} else {
				tv.setTextColor(getResources().getColorStateList(R.color.tab_title_color));
			}
		}

	}
	
	/**
	 * Types 0, 1 and 3 reload the inbox; any other type, and every InfoAttention call, does
	 * nothing.
	 */
	ISmsAttention.Stub attention = new ISmsAttention.Stub() {
		@Override
		public void SmsAttention(int type) throws RemoteException {
			if(type==0||type==1){
				showList();
			}else if(type==3){
				showList();
			}
		}
		
		@Override
		public void InfoAttention(int type, String str) throws RemoteException {
			
		}
	};
	
	/**
	 * Reloads only the inbox, switching between the list and its "no info" text depending on
	 * whether any entries came back.
	 */
	public void showList(){
		inPois = FavoriteProviderUtil.getAlls(this, 2, 2);
		if (inPois != null && !inPois.isEmpty()) {
			TextView tv_inbox_no_info = (TextView) this.findViewById(R.id.tv_inbox_no_info);
			sms_inbox_list.setVisibility(View.VISIBLE);
			tv_inbox_no_info.setVisibility(View.GONE);
			sms_inbox_list.setAdapter(new MyAdapter(this, inPois,2));
		} else {
			sms_inbox_list.setAdapter(null);
			TextView tv_inbox_no_info = (TextView) this.findViewById(R.id.tv_inbox_no_info);
			sms_inbox_list.setVisibility(View.GONE);
			tv_inbox_no_info.setVisibility(View.VISIBLE);
		}
	}

	private void initInfo() {
		inPois = FavoriteProviderUtil.getAlls(this, 2,
				2);
		if (inPois != null && !inPois.isEmpty()) {
			sms_inbox_list.setAdapter(new MyAdapter(this, inPois,2));
		} else {
			sms_inbox_list.setAdapter(null);
			TextView tv_inbox_no_info = (TextView) this
					.findViewById(R.id.tv_inbox_no_info);
			sms_inbox_list.setVisibility(View.GONE);
			tv_inbox_no_info.setVisibility(View.VISIBLE);
		}

		// The outbox passes 1 as the last argument where the inbox passes 2, and the same value
		// becomes the adapter's flag.
		outPois = FavoriteProviderUtil.getAlls(this, 2,
				1);
		if (outPois != null && !outPois.isEmpty()) {
			sms_outbox_list.setAdapter(new MyAdapter(this, outPois,1));
		} else {
			sms_outbox_list.setAdapter(null);
			TextView tv_outbox_no_info = (TextView) this
					.findViewById(R.id.tv_outbox_no_info);
			sms_outbox_list.setVisibility(View.GONE);
			tv_outbox_no_info.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		if (curTabIndex == 0) {
			if (inPois != null && !inPois.isEmpty()) {
				MenuInflater menuinf = getMenuInflater();
				menuinf.inflate(R.menu.my_favorites_delete, menu);
			}
		} else {
			if (outPois != null && !outPois.isEmpty()) {
				MenuInflater menuinf = getMenuInflater();
				menuinf.inflate(R.menu.my_favorites_delete, menu);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnVal = super.onCreateOptionsMenu(menu);
		MenuInflater menuinf = getMenuInflater();
		menuinf.inflate(R.menu.my_favorites_delete, menu);

		return returnVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.my_favorites_list_delete:
			ResultContainer.smsManagerTabIndex = curTabIndex;
			Intent intent = new Intent();
			intent.putExtra("SMS_RETURN_ACTION", 1);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
		return returnVal;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		int adapterId = adapter.getId();
		switch (adapterId) {
		case R.id.sms_inbox_list:
			ResultContainer.smsManagerTabIndex = 0;
			ResultContainer.setMPoiObject(inPois.elementAt(position));
			if(ResultContainer.getMPoiObject().state == 0){
				FavoriteProviderUtil.updateState(this, ResultContainer.getMPoiObject().getFavID(), 1);
			}
			Intent intent = new Intent();
			intent.putExtra("SMS_RETURN_ACTION", 0);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.sms_outbox_list:
			ResultContainer.smsManagerTabIndex = 1;
			ResultContainer.setMPoiObject(outPois.elementAt(position));
			Intent intent1 = new Intent();
			intent1.putExtra("SMS_RETURN_ACTION", 0);
			this.setResult(RESULT_OK, intent1);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds POIObject rows; a flag of 2 styles rows by their read state, and any other flag shows
	 * the sent icon.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Vector<POIObject> vPois;
		private int mFlag = 1;

		public MyAdapter(Context context, Vector<POIObject> pois,int flag) {

			mInflater = LayoutInflater.from(context);
			this.vPois = pois;
			this.mFlag = flag;
		}

		public int getCount() {

			return vPois != null ? vPois.size() : 0;
		}

		public boolean areAllItemsEnabled() {

			return false;
		}

		/**
		 * Returns the position rather than the POIObject; the click handler reads rows from the
		 * activity's Vectors instead.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.qw_message_item, parent,
						false);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView
						.findViewById(R.id.locMeg_name);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.locMeg_time);
				holder.imageview1 = (ImageView) convertView
						.findViewById(R.id.locMeg_statu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows outside the Vector are returned without new data.
			if ((vPois != null) && (position < vPois.size())) {
				POIObject poi = vPois.elementAt(position);
				holder.text1.setText(poi.number);
				holder.text2.setText(Utils.getTime(poi.date));
				// Unread entries (state 0) get the reply icon and black bold text. Read entries
				// get the read icon and colored bold text.
				if(mFlag == 2){
					if(poi.state == 0){
						holder.imageview1.setImageResource(R.drawable.ic_sms_reply);
						holder.text1.setTextColor(0xff000000);
						holder.text1.setTypeface(null,Typeface.BOLD);
						holder.text2.setTextColor(0xff000000);
						holder.text2.setTypeface(null,Typeface.BOLD);
					}else{
						holder.imageview1.setImageResource(R.drawable.ic_sms_mark_as_read);
						holder.text1.setTextColor(0xfffa9c08);
						holder.text1.setTypeface(null,Typeface.BOLD);
						holder.text2.setTextColor(0xff457890);
						holder.text2.setTypeface(null,Typeface.BOLD);
					}
				}else{
					holder.imageview1.setImageResource(R.drawable.ic_send_succ);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			ImageView imageview1;
		}
	}

	/**
	 * Clears ResultContainer entry 18 and finishes with RESULT_CANCELED and no data.
	 */
	private void backActivity() {
		ResultContainer.destroy(18);

		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTabChanged(String tabId) {
		setTabTitleColor(tabs.getCurrentTab());
		if ("inbox".equals(tabId)) {
			curTabIndex = 0;
		} else{
			curTabIndex = 1;
		}
	}

}
