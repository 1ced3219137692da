/*
 * Shows the saved favorites in a multi-choice list so the user can check entries, check or clear
 * all of them, and delete the checked ones from the favorites provider after confirming. The
 * list's checked positions are the state shared by the buttons, checkDel, cancelAll and delete.
 * Each of these maps a list position directly onto the same index of mPoiList. The toggle button
 * flips isSelectAll and calls selectAll or cancelAll. The delete button goes through checkDel,
 * then dialogShow, then delete on OK. delete either finishes with RESULT_OK or reloads the list
 * through init.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;

import java.util.Vector;

public class MyFavoritesDeleteActivity extends MSubActivity implements
		View.OnClickListener, View.OnTouchListener {
	private ListView lv_my_favorites_list;
	private Vector<POIObject> mPoiList;
	private Button favorite_editor_delete;
	private Button favorite_editor_cancel;
	private Button favorite_editor_all;
	private boolean isSelectAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_favorites_list_title);
		setContentView(R.layout.my_favorites_list);
		lv_my_favorites_list = (ListView) findViewById(R.id.lv_my_favorites_list);
		lv_my_favorites_list.setFocusable(false);
		// Multiple choice mode makes the ListView itself keep the checked positions, which every
		// selection and delete method reads instead of a separate set.
		lv_my_favorites_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// init also runs after a partial delete, so mPoiList is replaced by a fresh query and a
		// new adapter is bound to it.
		mPoiList = FavoriteProviderUtil.getAlls(this, 1, -1);
		lv_my_favorites_list.setAdapter(new MListAdapter(this));
		this.favorite_editor_delete  = (Button)findViewById(R.id.favorite_editor_delete);
		this.favorite_editor_cancel   = (Button)findViewById(R.id.favorite_editor_cancel);
		this.favorite_editor_all = (Button)findViewById(R.id.favorite_editor_all);
		this.favorite_editor_delete.setOnClickListener(this);
		this.favorite_editor_delete.setOnTouchListener(this);
		this.favorite_editor_cancel.setOnClickListener(this);
		this.favorite_editor_cancel.setOnTouchListener(this);
		this.favorite_editor_all.setOnClickListener(this);
		this.favorite_editor_all.setOnTouchListener(this);
	}

	/**
	 * Gives 0 when the provider returned null, so the adapter shows an empty list.
	 */
	private int getListCount() {
		int count = 0;
		if (null != mPoiList) {
			count = mPoiList.size();
		}
		return count;
	}

	/**
	 * 检查是否有选择的数据
	 */
	private boolean checkDel(boolean r) {
		// The array can hold false entries for rows that were checked and then unchecked, so a
		// non-empty array alone does not mean anything is selected.
		SparseBooleanArray arr = lv_my_favorites_list
				.getCheckedItemPositions();
		if (arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				// The first true entry opens the confirmation dialog. If no entry is true, the
				// toast below is shown. The r argument comes back unchanged on every path.
				if (arr.get(arr.keyAt(i))) {
					dialogShow(); // 弹出对话框，确认是否删除
					return r;
				}
			}
			Toast
					.makeText(this, R.string.toast_unchoose_delete_msg,
							3000).show();
		} else {
			Toast.makeText(this, R.string.toast_unchoose_delete_msg,
					3000).show();
		}
		return r;
	}
	
	private void selectAll()//全选
	{
		// getCount here is the adapter's count, which equals mPoiList size, so every favorite row
		// gets checked.
		for( int i = 0; i< lv_my_favorites_list.getCount(); i++)
		{
		 lv_my_favorites_list.setItemChecked(i, true);	
		}
		//强制重绘list数据
		lv_my_favorites_list.invalidate();
	}
	
	
	private void cancelAll()//取消全选
	{

		SparseBooleanArray arr1 = lv_my_favorites_list
				.getCheckedItemPositions();
		int nCheckedCount = 0;

		if (arr1.size() > 0) {
			// Each entry that is still true is unchecked and counted. With {0:true, 2:false}, row
			// 0 is cleared, the count is 1 and the list redraws. With only {2:false}, the count
			// stays 0 and the toast is shown.
			for (int i = arr1.size() - 1; i >= 0; i--) {
				if (arr1.get(arr1.keyAt(i))) {
					lv_my_favorites_list.setItemChecked(arr1.keyAt(i), false);
					nCheckedCount++;
				}
			}
			if(nCheckedCount == 0){
				Toast.makeText(this, R.string.toast_unchoose_delete_msg,
						3000).show();
			}else{
				//强制重绘list数据
				lv_my_favorites_list.invalidate();
			}
		} else {
			Toast.makeText(this, R.string.toast_unchoose_delete_msg,
					3000).show();
		}
			
	}
	
	/**
	 * 删除确认对话框
	 */
	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_delete_message));
		// Consuming the search key keeps it from acting while the dialog is open. Other keys fall
		// through to the default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)// 屏蔽搜索键
					return true;
				return false;
			}
		});

		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete();
					}
				});
		// A null listener means Cancel only closes the dialog and leaves the checked rows as they
		// were.
		builder.setNegativeButton(getString(R.string.button_text_cancel), null);

		builder.show();
	}

	/**
	 * 执行删除
	 */
	private void delete() {
		SparseBooleanArray arr1 = lv_my_favorites_list
				.getCheckedItemPositions();
		int nCheckdedCount = 0;
		// Each true position is used as an index into mPoiList. This holds only because rows map
		// one-to-one onto mPoiList and the list has not been reloaded since the rows were checked.
		// Entries are removed one by one by their favorite ID.
		for (int i = 0; i < arr1.size(); i++) {
			if (arr1.get(arr1.keyAt(i))) {
				nCheckdedCount++;
				POIObject poi = mPoiList.elementAt(arr1.keyAt(i));
				int id = poi.getFavID();
				FavoriteProviderUtil.deleteSmsByID(this, id);
			}
		}
		// With 5 of 5 checked, the screen closes. With 2 of 5 checked, the list is reloaded and
		// the toggle is reset to its "select all" label and state.
		if(nCheckdedCount == mPoiList.size()){
			backActivity();
		}else{
			init();
			isSelectAll = false;
			favorite_editor_all.setText(getResources().getString(R.string.menu_text_selectall));
			lv_my_favorites_list.invalidate();
		}
	}

	public void backActivity() {
		// The Cancel button, the back key and deleting everything all end here with RESULT_OK and
		// no data.
		setResult(Activity.RESULT_OK, null);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bState = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backActivity();
			bState = true;
		} else {
			bState = super.onKeyDown(keyCode, event);
		}
		return bState;
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.favorite_editor_cancel:
			backActivity();
			break;
		case R.id.favorite_editor_delete:
			this.checkDel(true);
			break;
		case R.id.favorite_editor_all:
			// isSelectAll follows only the toggle button, not the real check state, so rows
			// checked by hand don't change which branch runs.
			if(this.isSelectAll){//已经全选完了，取消全选
				isSelectAll = false;
				this.favorite_editor_all.setText(getResources().getString(R.string.menu_text_selectall));
				this.cancelAll();
				
			}else{           //全选操作
				isSelectAll = true;
				favorite_editor_all.setText(getResources().getString(R.string.menu_text_cancelall));
				selectAll();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch continue on to the click handling.
		return false;
	}

	private class MListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return getListCount();
		}

		/**
		 * Positions stand in for items; getView reads mPoiList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag so reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_favorites_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.checkbox1 = (CheckBox) convertView
						.findViewById(R.id.checkmark1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When this check fails, a recycled row keeps its previous text.
			if (mPoiList != null && position < mPoiList.size()) {
				POIObject poi = mPoiList.elementAt(position);
				String name = poi.getName();
				String regionName = poi.getRegionName();
				// A region "R" and name "N" show as "[R]N". A null or blank region leaves the name
				// alone.
				if (regionName != null && !"".equals(regionName.trim())) {
						name = "[" + regionName + "]" + name;
				}
				holder.text1.setText(name);
				holder.text2.setText(poi.getAddress());

				// The checkbox is reset from the ListView's state on every bind, so recycled rows
				// never carry another row's check.
				holder.checkbox1.setChecked(lv_my_favorites_list
						.isItemChecked(position));
			}

			return convertView;
		}

	}
	
	class ViewHolder {
		TextView text1;
		TextView text2;
		CheckBox checkbox1;
	}
}
