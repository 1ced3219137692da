/*
 * Lists the saved favorites and reports the user's choice back to the calling activity through its
 * result. init loads vPois. If the list is empty or null, it hides the list, shows the no-info
 * text and disables the delete button. Tapping a row stores that POI in
 * ResultContainer.detailPoiObject and returns RESULT_OK with action 0. The delete button returns
 * RESULT_OK with action 1. Cancel and the back key return RESULT_CANCELED.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class MyFavoritesListActivity extends MSubActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Vector<POIObject> vPois;
	private Button favorite_editor_delete;  //删除按钮
	private Button favorite_editor_cancel;       //返回按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_favorites_list_title);
		setContentView(R.layout.layer_favorite_list);
		init();
		
	}
	private void init(){
		this.favorite_editor_delete = (Button)this.findViewById(R.id.favorite_editor_delete); //删除按钮
		this.favorite_editor_cancel = (Button)this.findViewById(R.id.favorite_editor_cancel); //返回按钮
		this.favorite_editor_delete.setOnClickListener(this);
		this.favorite_editor_cancel.setOnClickListener(this);
		vPois = FavoriteProviderUtil.getAlls(this, 1, -1);
		ListView lv_favorites_list = (ListView) findViewById(R.id.lv_favorites_list);
		// With no entries, neither the adapter nor the item listener is set, so onItemClick only
		// runs when vPois has elements.
		if ((vPois != null) && (!vPois.isEmpty())) {
			lv_favorites_list.setAdapter(new ResultAdapter(this));
			lv_favorites_list.setOnItemClickListener(this);
		} else {
			favorite_editor_delete.setEnabled(false);
			lv_favorites_list.setAdapter(null);
			lv_favorites_list.setVisibility(View.GONE);
			TextView tv_no_info = (TextView) this.findViewById(R.id.tv_no_info);
			tv_no_info.setVisibility(View.VISIBLE);
		}
	}
	
	public void backActivity() {
		// Cancel and back both finish with RESULT_CANCELED and no intent, so the caller gets no
		// action extra.
		this.setResult(Activity.RESULT_CANCELED, null);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bState = false;
		// The back key is consumed here, so the result is always RESULT_CANCELED rather than
		// whatever the superclass would do.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backActivity();
			bState = true;
		} else {
			bState = super.onKeyDown(keyCode, event);
		}
		return bState;
	}

	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int count = 0;
			if (null != vPois) {
				count = vPois.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				// Inflating with a null parent means layout_* attributes on the item's root are
				// not applied.
				convertView = mInflater.inflate(
						R.layout.layer_favorite_list_item, null);

				holder = new ViewHolder();

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (vPois != null) {
				// There is no bounds check here. It relies on getCount returning vPois.size.
				POIObject mPOIObject = vPois.elementAt(position);
				String name = Utils.formatStr(mPOIObject.getName());
				String address = Utils.formatStr(mPOIObject.getAddress());
				String regionName = mPOIObject.getRegionName();
				if (regionName != null && !"".equals(regionName.trim())) {
						name = "[" + regionName + "]" + name;
				}
				holder.text1.setTextColor(Color.BLACK);
				// Rows are numbered from 1. Position 0 with name "A" and region "R" shows
				// "1.[R]A".
				holder.text1.setText(position + 1 + "." + name);
				holder.text2.setText(address);
			}
			// Each row view's ID is set to its position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			
		}
	}
	/**
	 * 返回到地图界面
	 */
	private void returnResult(int action){
		// mStateTarget is set to 15 before every RESULT_OK result from this screen.
		ResultContainer.mStateTarget = 15;
		Intent intent = new Intent();
		// The action is 0 for a picked favorite and 1 for a request to open the delete screen.
		intent.putExtra("FAVORITELIST_RETURN_ACTION", action);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The position indexes vPois directly, matching the adapter's one-to-one rows.
		ResultContainer.detailPoiObject = vPois.elementAt(position);
		returnResult(0);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.favorite_editor_cancel:
			//触发返回地图事件
			backActivity();
			break;
		case R.id.favorite_editor_delete:
			//触发去编辑收藏夹事件
			returnResult(1);
			break;
		default:
			break;
		}
	}
}
