/*
 * Builds AlertDialogs whose button, item and cancel events are forwarded to JavaScript in a
 * WebView of the hosting activity, which is found by view id through MActivityInterface. Each
 * handler builds a string like name(activityId,which); and passes it unchanged to that WebView's
 * loadUrl. List rows can also be greyed out: with ctlItemEnabled set, showDialog registers this
 * object as the list's scroll listener, and onScroll reapplies the per-row disabled flags to the
 * visible rows. Configure the dialog with the set methods, then call showDialog; refresh does
 * nothing before the dialog has been created.
 */
package com.ellaza.android.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MDialog extends AlertDialog.Builder implements AbsListView.OnScrollListener {

	/** xml对象 */
	private MActivityInterface mTargetActivity = null;
	/** 对话框 */
	private AlertDialog mAlertDialog = null;

	/** 列表项disabled标记位 */
	private boolean[] arrsItemsDisabled;
	/** 列表项choice标记位 */
	private boolean[] arrsItemsChoiced;

	/** 是否控制列表项禁用状态 */
	private boolean ctlItemEnabled = false;

	/**
	 * Only a Context that implements MActivityInterface gets callbacks. With any other Context,
	 * every JavaScript forward is skipped and setIconDrawable fails inside its catch.
	 */
	public MDialog(Context context) {
		super(context);
		if (context instanceof MActivityInterface) {
			mTargetActivity = (MActivityInterface) context;
		}
	}

	/** 获取列表项禁用标记位 */
	public boolean getDisabledStateAt(int position) {
		// Throws if no disabled array has been set or created by showDialog, or if position is
		// outside its range.
		return arrsItemsDisabled[position];
	}

	/** 获取列表项选中标记位 */
	public boolean getChoicedStateAt(int position) {
		// Reads the array passed to setMultiChoiceItems, and is null before that call.
		return arrsItemsChoiced[position];
	}

	/** 设置是否控制列表项禁用状态 */
	public void setCtlItemEnabled(boolean controled) {
		ctlItemEnabled = controled;
	}

	/** 设置列表项禁用标记位组 */
	public void setItemsDisabledStates(boolean[] arrsStates) {
		// Stores the caller's array itself, so later changes by either side are shared. Setting it
		// before showDialog keeps showDialog from allocating a new all-false array.
		arrsItemsDisabled = arrsStates;
	}

	public void setPositiveButton(String text, final int activityId, final int viewId,
			final String jsFunctionName) {
		super.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mTargetActivity != null) {
					WebView wv = (WebView) mTargetActivity.findViewById(viewId);
					if (null != wv) {
						// For the positive button, which is DialogInterface.BUTTON_POSITIVE (-1),
						// so a name onOk with activity 3 gives onOk(3,-1); as the URL.
						String url = jsFunctionName + "(" + activityId + ","
								+ which + ");";
						wv.loadUrl(url);
					}
				}
			}
		});
	}

	public void showDialog() {
		// Must come after all set calls, since create uses the builder's settings at this moment.
		mAlertDialog = this.create();
		mAlertDialog.show();
		if (ctlItemEnabled) {
			ListView lv = mAlertDialog.getListView();
			if (lv != null) {
				// Without this listener the disabled flags never reach the row views.
				lv.setOnScrollListener(this);
				if (arrsItemsDisabled == null) {
					// Sized to the adapter count only when no caller array was given; for example,
					// 5 items gives five rows that all start enabled.
					arrsItemsDisabled = new boolean[lv.getAdapter().getCount()];
				}
			}
		}
	}

	public void dismiss() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	public void setItemEnabled(int index, boolean isEnable) {
		// Ignored unless control was turned on. When it is on, the array must exist and index must
		// be in range.
		if (ctlItemEnabled)
			arrsItemsDisabled[index] = !isEnable;
	}

	/**
	 * 响应系统中NegativeBtn
	 */
	public void setNegativeButton(String text, final int activityId, final int viewId,
			final String jsFunctionName) {
		super.setNegativeButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mTargetActivity != null) {
					WebView wv = (WebView) mTargetActivity.findViewById(viewId);
					if (null != wv) {
						String url = jsFunctionName + "(" + activityId + ","
								+ which + ");";
						// Here which is DialogInterface.BUTTON_NEGATIVE (-2), giving for example
						// onNo(3,-2);.
						wv.loadUrl(url);
					}
				}
			}
		});
	}

	/**
	 * 响应系统中OnCancelListener
	 */
	public void setOnCancelListener(final int activityId, final int viewId,
			final String jsFunctionName) {
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (mTargetActivity != null) {
					WebView wv = (WebView) mTargetActivity.findViewById(viewId);
					if (null != wv) {
						// Cancel callbacks pass only the activity id, for example onBack(3);.
						String url = jsFunctionName + "(" + activityId + ");";
						wv.loadUrl(url);
					}
				}
			}
		});
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * 仅用于Dialog的setTitle
	 */
	public void setTitleForDialog(String title) {
		super.setTitle(title);
	}

	public void setMessage(String message) {
		super.setMessage(message);
	}

	/**
	 * 设置图标
	 */
	public void setIconDrawable(int imgOffset) {
		try {
			RandomAccessFile raf = mTargetActivity.getRAF();
			raf.seek(imgOffset);
			byte[] tmp4Bytes = new byte[4];
			raf.read(tmp4Bytes);
			// Reads a 4-byte size at imgOffset in the activity's open file, then that many image
			// bytes.
			int imgSize = ByteArrayUtil.byte2Int(tmp4Bytes);
			byte[] imgBytes = new byte[checkedSize(raf, imgSize)];
			raf.read(imgBytes);
			Drawable mDrawable = ParamsManager.byteToDrawable(imgBytes);
			if (null != mDrawable) {
				super.setIcon(mDrawable);
			}
		} catch (Exception e) {
			// Any failure, including a bad size or a host that is not an MActivityInterface,
			// leaves the icon unchanged.
			e.printStackTrace();
		}
	}

	private static int checkedSize(RandomAccessFile raf, int size) throws IOException {
		// Rejects negative sizes and sizes beyond the bytes left. For example, with length 100 and
		// pointer 90, size 20 throws and size 10 passes, so a corrupt length cannot allocate a
		// huge array.
		if (size < 0 || size > raf.length() - raf.getFilePointer()) {
			throw new IOException("Invalid size: " + size);
		}
		return size;
	}

	/**
	 * 设置RadioButton
	 * 
	 * @param arrs
	 * @param index
	 */
	public void setSingleChoiceItems(String[] arrs, int index,
			final int activityId, final int viewId, final String jsFunctionName) {
		super.setSingleChoiceItems(arrs, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mTargetActivity != null) {
					WebView wv = (WebView) mTargetActivity.findViewById(viewId);
					if (null != wv) {
						String url = jsFunctionName + "(" + activityId + ","
								+ which + ");";
						wv.loadUrl(url);
					}
				}
			}
		});
	}

	/**
	 * 设置CheckButton
	 * 
	 * @param arrNames
	 * @param arrsState
	 */
	public void setMultiChoiceItems(String[] arrNames, boolean[] arrsState,
			final int activityId, final int viewId, final String jsFunctionName) {

		// Keeps the same array that is handed to the builder, so getChoicedStateAt reads that
		// array.
		arrsItemsChoiced = arrsState;

		super.setMultiChoiceItems(arrNames, arrsState, new DialogInterface.OnMultiChoiceClickListener() {

			public void onClick(DialogInterface dialog, int which, boolean isChoiced) {
				if (mTargetActivity != null) {
					WebView wv = (WebView) mTargetActivity.findViewById(viewId);
					if (null != wv) {
						// Multi-choice adds the new state, for example onPick(3,2,true);.
						String url = jsFunctionName + "(" + activityId + ","
								+ which + "," + isChoiced + ");";
						wv.loadUrl(url);
					}
				}
			}
		});
	}
	
	/**
	 * 设置指定项禁用状态
	 */
	public void setItemDisabled(int index,boolean isDisabled){
		// Unlike setItemEnabled, this writes the flag whether or not control is turned on.
		arrsItemsDisabled[index] = isDisabled;
	}

	/** 数据发生改变时，刷新界面 */
	public void refresh() {
		if (mAlertDialog != null) {
			ListView lv = mAlertDialog.getListView();
			// Assumes the list adapter is a BaseAdapter; the cast throws otherwise.
			if (lv != null) {
				((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Uses the list's own first visible position, so child i maps to row first + i; for
		// example, with first 4, child 2 is row 6.
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			// Assumes every row view is a CheckedTextView, as in single-choice and multi-choice
			// lists.
			CheckedTextView v = (CheckedTextView) view.getChildAt(i);
			boolean isEnabled = !arrsItemsDisabled[(first + i)];
			v.setEnabled(isEnabled);
			// A disabled row is made clickable so that it takes the tap itself and the ListView
			// does not report an item click for it.
			v.setClickable(!isEnabled);
			if (!isEnabled) {
				// Clears any check so that a disabled row never shows as chosen.
				v.setChecked(false);
				v.setSelected(false);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Required by OnScrollListener; no work is needed on state changes.
		return;
	}

	/**
	 * setItems 默认disabled:false
	 * 
	 * @param arrs
	 * @param activityId
	 * @param viewId
	 * @param jsFunctionName
	 */
	public void setItems(String[] arrs, final int activityId, final int viewId,
			final String jsFunctionName) {
		// A null array adds no items and no listener.
		if (arrs != null) {
			super.setItems(arrs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mTargetActivity != null) {
						WebView wv = (WebView) mTargetActivity.findViewById(viewId);
						if (null != wv) {
							String url = jsFunctionName + "(" + activityId + ","
									+ which + ");";
							wv.loadUrl(url);
						}
					}
				}
			});
		}
	}

}
