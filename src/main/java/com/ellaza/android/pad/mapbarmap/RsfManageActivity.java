/*
 * Runs the screen that lists downloadable map data files in two sections: files already on the SD
 * card and files still offered by the server. Both lists live as static state in RsfManager, and
 * this activity only reads and edits them. onCreate or the refresh menu starts loading the lists.
 * setupList and updateList post messages to mHandler, which builds or refreshes ResultAdapter on
 * the handler's thread. Each row's button label encodes its state: a click dispatches on that
 * label to cancel, delete, update or download the item, then moves the item between the two lists
 * and asks for a refresh.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.rsfmanage.RsfManager;
import com.ellaza.android.pad.rsfmanage.RsfObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RsfManageActivity extends MSubActivity {
	private ListView lv_list;
	private ProgressDialog mProgressDialog;
	private Button btn_cancel;
	private TextView tv_no_info;
	private String mSdUnavailableMessage;
	private String mSdFreeSpaceMessage;
	/**
	 * These four titles are both shown on row buttons and compared against the clicked button's
	 * text, so the label doubles as the row's action state.
	 */
	private String cancelBtnTitle;
	private String deleteBtnTitle;
	private String downloadBtnTitle;
	private String updateBtnTitle;

	/**
	 * Loads only the lists RsfManager has not cached yet, behind a progress dialog, and builds the
	 * list at once only when both are already cached. Without an SD card, the list is hidden and
	 * the unavailable message shown instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.my_data_manage_title);
		setContentView(R.layout.layer_rsf_list);
		lv_list = (ListView) findViewById(R.id.lv_rsf_list);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toBack();
			}
		});
		mSdUnavailableMessage = getResources().getString(
				R.string.sd_unavailable_fail);
		mSdFreeSpaceMessage = getResources()
				.getString(R.string.sd_nospace_fail);
		cancelBtnTitle = getResources().getString(R.string.rsf_button_cancel);
		deleteBtnTitle = getResources().getString(R.string.rsf_button_delete);
		downloadBtnTitle = getResources().getString(
				R.string.rsf_button_download);
		updateBtnTitle = getResources().getString(R.string.rsf_button_update);
		RsfManager.isRefresh = false;
		if (RsfManager.checkSdAvailable()) {
			// Registers this activity with RsfManager; onDestroy clears the registration again.
			RsfManager.setRsfActivity(this);
			if (RsfManager.getLocalDatas() == null
					|| RsfManager.getServerDatas() == null) {
				showProgressDialog(
						null,
						getResources().getString(
								R.string.progress_title_wait_please),
						getResources().getString(
								R.string.progress_content_get_rsf_info));
				if (RsfManager.getLocalDatas() == null)
					RsfManager.loadLocalData(this, new File(
							"/sdcard/mapbar/local/china/"), false);
				if (RsfManager.getServerDatas() == null)
					RsfManager.loadDataFromServer(this, false);
			} else {
				setupList();
			}
		} else {
			lv_list.setAdapter(null);
			lv_list.setVisibility(View.GONE);
			tv_no_info.setVisibility(View.VISIBLE);
			tv_no_info.setText(mSdUnavailableMessage);
		}
	}

	/**
	 * Unregisters from RsfManager before the activity goes away, so the manager stops holding this
	 * instance.
	 */
	@Override
	public void onDestroy() {
		RsfManager.setRsfActivity(null);
		super.onDestroy();
	}

	/**
	 * Adds a single refresh entry with item id 120, which onOptionsItemSelected matches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 120, 0,
				getResources().getString(R.string.menu_rsf_refresh));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refresh discards the adapter and all running downloads, resets RsfManager through destory,
	 * and reloads both lists from disk and server with isRefresh set to true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 120:
			if (RsfManager.checkSdAvailable()) {
				RsfManager.isRefresh = true;
				showProgressDialog(null,
						getResources()
								.getString(R.string.progress_title_wait_please),
						getResources().getString(
								R.string.progress_content_get_rsf_info));
				lv_list.setAdapter(null);
				RsfManager.stopAllDownload();
				RsfManager.destory();
				RsfManager.loadLocalData(this, new File(
						"/sdcard/mapbar/local/china/"), false);
				RsfManager.loadDataFromServer(this, false);
			} else {
				lv_list.setAdapter(null);
				lv_list.setVisibility(View.GONE);
				tv_no_info.setVisibility(View.VISIBLE);
				tv_no_info.setText(mSdUnavailableMessage);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Routes the back key through toBack so the download notice and result are set, and consumes
	 * the event by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts local items with flag 1, the flag this class treats as an active download. If any are
	 * running, it shows the count in a long toast before finishing with RESULT_OK; for example,
	 * two such items produce the background-download message with 2.
	 */
	private void toBack() {
		int nDownloading = 0;
		if (RsfManager.getLocalDatas() != null) {
			for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
				RsfObject obj = RsfManager.getLocalDatas().get(i);
				if (obj != null && obj.getFlag() == 1) {
					nDownloading++;
				}
			}
		}
		if (nDownloading > 0) {
			String word = String.format(
					getResources().getString(R.string.rsf_background_download),
					nDownloading);
			Toast.makeText(this, word, Toast.LENGTH_LONG).show();
		}
		this.setResult(RESULT_OK, null);
		this.finish();
	}

	/**
	 * Dismisses the loading dialog and posts message 1 to rebuild the whole list. Pending
	 * duplicates are removed first so repeated calls collapse into one rebuild; dismiss errors are
	 * ignored.
	 */
	public void setupList() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Posts message 2, which only redraws the current adapter. Earlier pending redraws are
	 * dropped, so a burst of progress calls causes one redraw.
	 */
	public void updateList() {
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Redraws the rows and asks RsfManager to reload the map so the finished data can be shown.
	 */
	public void onDownloadFinish(RsfObject obj) {
		updateList();
		// notify repaint Map
		RsfManager.notifyMapReload();
	}

	public void onDownloadError(RsfObject obj, String errMsg) {
		updateList();
	}

	/**
	 * Moves obj from the server section to the local section by matching file names. The local
	 * list gets its title row first when empty, is sorted after the add, and the item's local
	 * version is set to the server version. Nothing is added when the name is not found on the
	 * server list.
	 */
	private void addLocalFile(RsfObject obj) {
		boolean bFind = false;
		for (int i = 0; RsfManager.getServerDatas() != null
				&& i < RsfManager.getServerDatas().size(); i++) {
			if (obj.getFileName().equals(
					RsfManager.getServerDatas().get(i)
							.getFileName())) {
				bFind = true;
				RsfManager.getServerDatas().remove(i);
				// After removal, one row left means only the server section's title remains, so
				// the list is emptied.
				if (RsfManager.getServerDatas().size() == 1) {
					RsfManager.getServerDatas().clear();
				}
				break;
			}
		}
		if (RsfManager.getLocalDatas() == null) {
			RsfManager.setLocalDatas(new ArrayList<RsfObject>());
		}
		if (RsfManager.getLocalDatas().size() == 0) {
			RsfObject title = new RsfObject();
			title.setFlag(-1);
			title.setTitle(getResources().getString(
					R.string.rsf_finished_download_data));
			RsfManager.getLocalDatas().add(title);
		}
		if (bFind) {
			RsfManager.getLocalDatas().add(obj);
			Collections.sort(RsfManager.getLocalDatas());
			obj.setLocalVersion(obj.getVersion());
			updateList();
		}
	}

	/**
	 * Removes obj's local file and returns the item to the server section. If a file under the
	 * server file name still exists, the item is instead repointed to that older file and stays
	 * local. bReloadData decides whether the map is told to reload after a deletion.
	 */
	private void deleteLocalFile(RsfObject obj, boolean bReloadData) {
		// Size is zeroed first so the row shows no local data whichever branch runs below.
		obj.setLocalFileSize(0);
		String targetName = null;
		if (obj.getLocalFileName() != null) {
			targetName = obj.getLocalFileName();
			// delete file
			File localFile = new File("/sdcard/mapbar/local/china/",
					targetName);
			if (localFile.exists()) {
				localFile.delete();
				// notify repaint Map
				if (bReloadData) {
					RsfManager.notifyMapReload();
				}
			}
			// fall back to the old version file on disk
			if (obj.getFileName() != null) {
				File oldVersionFile = new File(
						"/sdcard/mapbar/local/china/",
						obj.getFileName());
				if (oldVersionFile.exists()) {
					// getInfo reads name, size and version from the older file. If the server
					// version is newer, an upgrade task is queued, and the early return keeps the
					// item in the local section.
					RsfObject oldObj = RsfManager.getInfo(oldVersionFile);
					obj.setLocalFileName(oldObj.getLocalFileName());
					obj.setLocalFileSize(oldObj.getLocalFileSize());
					obj.setLocalVersion(oldObj.getLocalVersion());
					if (obj.getVersion() > obj.getLocalVersion()) {
						RsfManager.addUpgradeTask();
					}
					updateList();
					return;
				}
			}
		} else {
			targetName = obj.getFileName();
		}
		// delete item from local list
		boolean bFind = false;
		// Rows are matched by local file name when one is set, otherwise by server file name,
		// mirroring how targetName was chosen above.
		for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
			RsfObject obj2 = RsfManager.getLocalDatas().get(i);
			String candidateName = null;
			if (obj2.getLocalFileName() != null) {
				candidateName = obj2.getLocalFileName();
			} else {
				candidateName = obj2.getFileName();
			}
			if (targetName != null && targetName.equals(candidateName)) {
				bFind = true;
				RsfManager.getLocalDatas().remove(i);
				// One row left means only the local section's title remains, so the list is
				// emptied.
				if (RsfManager.getLocalDatas().size() == 1) {
					RsfManager.getLocalDatas().clear();
				}
				break;
			}
		}
		// add item to server list
		if (obj.getFileName() != null && bFind) {
			if (RsfManager.getServerDatas() == null) {
				RsfManager.setServerDatas(new ArrayList<RsfObject>());
			}
			if (RsfManager.getServerDatas().size() == 0) {
				RsfObject title = new RsfObject();
				title.setFlag(-1);
				title.setTitle(getResources().getString(
						R.string.rsf_more_download_data));
				RsfManager.getServerDatas().add(title);
			}
			RsfManager.getServerDatas().add(obj);
			Collections.sort(RsfManager.getServerDatas());
			obj.setLocalVersion(obj.getVersion());
			obj.setLocalFileSize(0);
		}
		// update list
		updateList();
	}

	/**
	 * Numbers every row across both lists with its own sequential view type, local rows first. For
	 * example, 3 local and 4 server rows get types 0 to 6. ResultAdapter returns these through
	 * getItemViewType, with getViewTypeCount giving the total of 7.
	 */
	private void initItemViewType() {
		int viewType = 0;
		if (RsfManager.getLocalDatas() != null
				&& !RsfManager.getLocalDatas().isEmpty()) {
			for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
				RsfObject obj = RsfManager.getLocalDatas().get(i);
				obj.setViewType(viewType);
				viewType++;
			}
		}
		if (RsfManager.getServerDatas() != null
				&& !RsfManager.getServerDatas().isEmpty()) {
			for (int i = 0; i < RsfManager.getServerDatas().size(); i++) {
				RsfObject obj = RsfManager.getServerDatas().get(i);
				obj.setViewType(viewType);
				viewType++;
			}
		}
	}

	/**
	 * Created as a field during construction, so its messages run on the thread that built the
	 * activity, and callers can hand list changes to it from elsewhere.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1: inserts a title row with flag -1 at the head of each non-empty list
			// unless one is already there, then shows the list or a no-data message.
			case 1:
				if (RsfManager.getLocalDatas() != null
						&& !RsfManager.getLocalDatas().isEmpty()) {
					if (RsfManager.getLocalDatas().get(0)
							.getFlag() != -1) {
						RsfObject obj = new RsfObject();
						obj.setFlag(-1);
						obj.setTitle(getResources().getString(
								R.string.rsf_finished_download_data));
						RsfManager.getLocalDatas().add(0, obj);
					}
				}
				if (RsfManager.getServerDatas() != null
						&& !RsfManager.getServerDatas().isEmpty()) {
					if (RsfManager.getServerDatas().get(0)
							.getFlag() != -1) {
						RsfObject obj = new RsfObject();
						obj.setFlag(-1);
						obj.setTitle(getResources().getString(
								R.string.rsf_more_download_data));
						RsfManager.getServerDatas().add(0, obj);
					}
				} else {
					// An empty server list with an HTTP state other than 200 is treated as a
					// network failure and the user is told to check the connection.
					if (RsfManager.getHttpState() != 200) {
						Toast.makeText(RsfManageActivity.this,
								R.string.rsf_checkout_net, Toast.LENGTH_LONG)
								.show();
					}
				}
				// The adapter is shown when either list has rows. Otherwise the text view explains
				// why: a network problem when the HTTP state is not 200, and no data when it is.
				if ((RsfManager.getServerDatas() != null && !RsfManager
						.getServerDatas().isEmpty())
						|| (RsfManager.getLocalDatas() != null && !RsfManager
								.getLocalDatas().isEmpty())) {
					initItemViewType();
					lv_list.setVisibility(View.VISIBLE);
					lv_list.setAdapter(new ResultAdapter(RsfManageActivity.this));
					tv_no_info.setVisibility(View.GONE);
				} else {
					if (RsfManager.getHttpState() != 200) {
						lv_list.setAdapter(null);
						lv_list.setVisibility(View.GONE);
						tv_no_info.setVisibility(View.VISIBLE);
						tv_no_info.setText(getResources().getString(
								R.string.rsf_checkout_net));
					} else {
						lv_list.setAdapter(null);
						lv_list.setVisibility(View.GONE);
						tv_no_info.setVisibility(View.VISIBLE);
						tv_no_info.setText(getResources().getString(
								R.string.rsf_without_info));
					}
				}
				break;
			// Message 2 only calls notifyDataSetChanged on the existing adapter; a missing adapter
			// or failed cast is ignored.
			case 2:
				if (lv_list != null) {
					try {
						ResultAdapter sAdapter = (ResultAdapter) lv_list
								.getAdapter();
						if (sAdapter != null) {
							sAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	/**
	 * Presents the local list followed by the server list as one sequence, with no copy: position
	 * p below the local size maps to local index p, and any other p maps to server index p minus
	 * the local size.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Total rows across both lists, counting a null list as zero.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (RsfManager.getLocalDatas() != null) {
				count += RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				count += RsfManager.getServerDatas().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the view type stored on the row by initItemViewType, or 0 for a position beyond
		 * both lists.
		 */
		@Override
		public int getItemViewType(int position) {
			RsfObject obj = null;
			int localSize = 0;
			int serverSize = 0;
			if (RsfManager.getLocalDatas() != null) {
				localSize = RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				serverSize = RsfManager.getServerDatas().size();
			}
			if (position < (localSize + serverSize)) {
				if (position < localSize) {
					obj = RsfManager.getLocalDatas().get(position);
				} else if (position < (localSize + serverSize)) {
					obj = RsfManager.getServerDatas().get(
							position - localSize);
				}
			}
			return obj != null ? obj.getViewType() : 0;
		}

		/**
		 * Equals the row count, matching the one-type-per-row numbering from initItemViewType.
		 */
		@Override
		public int getViewTypeCount() {
			int count = 0;
			if (RsfManager.getLocalDatas() != null) {
				count += RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				count += RsfManager.getServerDatas().size();
			}
			return count;
		}

		/**
		 * Rows with flag -1 render as section titles; all others render as file rows with size
		 * text, an action button and a progress bar. A recycled view is reused only when its tag
		 * holds the matching holder type; otherwise a new layout is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RsfObject obj;
			int localSize = 0;
			int serverSize = 0;
			if (RsfManager.getLocalDatas() != null) {
				localSize = RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				serverSize = RsfManager.getServerDatas().size();
			}
			if (position < (localSize + serverSize)) {
				final boolean bLocalFile;
				if (position < localSize) {
					obj = RsfManager.getLocalDatas().get(position);
					bLocalFile = true;
				} else if (position < (localSize + serverSize)) {
					obj = RsfManager.getServerDatas().get(
							position - localSize);
					bLocalFile = false;
				} else {
					return convertView;
				}
				// title
				if (obj.getFlag() == -1) {
					ViewTextHolder holder = null;
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewTextHolder) {
						holder = (ViewTextHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.layer_rsf_title_item, null);
						holder = new ViewTextHolder();
						holder.text1 = (TextView) convertView
								.findViewById(R.id.text1);
						convertView.setTag(holder);
					}
					String title = obj.getTitle();
					holder.text1.setText(title);
					// item
				} else {
					ViewHolder holder = null;
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewHolder) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.layer_rsf_list_item, null);
						holder = new ViewHolder();
						holder.text1 = (TextView) convertView
								.findViewById(R.id.text1);
						holder.text2 = (TextView) convertView
								.findViewById(R.id.text2);
						holder.btnAction = (Button) convertView
								.findViewById(R.id.btn_action);
						holder.progressBar = (ProgressBar) convertView
								.findViewById(R.id.progress_horizontal);
						convertView.setTag(holder);
					}
					String title = obj.getTitle();
					String localUnit = null;
					String serverUnit = null;
					// Bytes become megabytes truncated to one decimal: 5,300,000 / 104857.6 gives
					// 50.5, truncated to 50, divided by 10 gives 5.0 MB. Values below 0.1 MB
					// switch to kilobytes the same way: 50,000 / 102.4 gives 488, shown as 48.8
					// KB.
					float fileSize = (float) (int) (obj.getFileSize() / 104857.6) / 10;
					localUnit = "MB";
					serverUnit = "MB";
					if (fileSize < 0.1) {
						fileSize = (float) (int) (obj.getFileSize() / 102.4) / 10;
						serverUnit = "KB";
					}
					float localFileSize = (float) (int) (obj
							.getLocalFileSize() / 104857.6) / 10;
					if (localFileSize < 0.1) {
						localFileSize = (float) (int) (obj.getLocalFileSize() / 102.4) / 10;
						localUnit = "KB";
					}
					holder.text1.setTextColor(Color.BLACK);
					holder.text1.setText(title);
					// local file
					if (bLocalFile) {
						// local version is up to date
						if (obj.getLocalVersion() >= obj.getVersion()) {
							// view status -- complete
							if (obj.getLocalFileSize() >= obj.getFileSize()) {
								holder.text2.setText("(" + localFileSize
										+ localUnit + ")");
								holder.btnAction
										.setText(deleteBtnTitle);
								holder.progressBar.setVisibility(View.GONE);
							} else {
								if (obj.getFlag() == 1) {
									holder.btnAction
											.setText(cancelBtnTitle);
								} else if (obj.getFlag() == 2) {
									holder.btnAction
											.setText(cancelBtnTitle);
								} else {
									holder.btnAction
											.setText(downloadBtnTitle);
								}
								holder.text2.setText("(" + localFileSize
										+ localUnit + " / " + fileSize
										+ serverUnit + ")");
								holder.progressBar.setVisibility(View.VISIBLE);
								// Percent done from the byte counts: 2,500,000 of 5,000,000 bytes
								// gives 50.
								int progress = (int) (obj.getLocalFileSize()
										* 100 / obj.getFileSize());
								holder.progressBar.setProgress(progress);
							}
						} else {
							// view status -- update
							holder.text2.setText("(" + localFileSize
									+ localUnit + " / " + fileSize + serverUnit
									+ ")");
							holder.btnAction.setTextColor(Color.RED);
							holder.btnAction.setText(updateBtnTitle);
							holder.progressBar.setVisibility(View.GONE);
						}
						// show download button
					} else {
						// view status -- download
						holder.text2.setText("(" + fileSize + serverUnit + ")");
						holder.btnAction.setText(downloadBtnTitle);
						holder.progressBar.setVisibility(View.GONE);
					}
					// A new listener is bound on every getView so it captures this row's obj. The
					// branch taken depends on the label the button carries at click time.
					holder.btnAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Button btn = (Button) v;
							if (cancelBtnTitle.equals(btn.getText())) {
								// Whether the item was actively downloading is read before
								// stopDownload changes it. Confirming then starts another queued
								// download only in that case, clears the pause task and deletes
								// the partial file without a map reload.
								boolean bDownloading = (obj.getFlag() == 1);
								RsfManager.stopDownload(obj);
								boolean bOption = bDownloading;
								new AlertDialog.Builder(RsfManageActivity.this)
										.setTitle(
												getResources().getString(
														R.string.prompt))
										.setMessage(
												String.format(
														getResources()
																.getString(
																		R.string.rsf_cancel_download),
														obj.getTitle()))
										.setPositiveButton(
												getResources()
														.getString(
																R.string.button_text_ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														if (bOption)
															RsfManager
																	.startAnother();
														obj.setFlag(0);
														RsfManager
																.removePauseTask();
														deleteLocalFile(obj,
																false);
													}
												})
										.setNegativeButton(
												getResources()
														.getString(
																R.string.button_text_cancel),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Declining or dismissing the cancel dialog resumes
														// the stopped download.
														RsfManager
																.startDownload(
																		obj,
																		false);
														updateList();
													}
												})
										.setOnCancelListener(
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														RsfManager
																.startDownload(
																		obj,
																		false);
														updateList();
													}
												}).show();
							} else if (deleteBtnTitle.equals(btn.getText())) {
								new AlertDialog.Builder(RsfManageActivity.this)
										.setTitle(
												getResources().getString(
														R.string.prompt))
										.setMessage(
												String.format(
														getResources()
																.getString(
																		R.string.rsf_delete_data),
														obj.getTitle()))
										.setPositiveButton(
												getResources()
														.getString(
																R.string.button_text_ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Confirmed deletion clears the item's thread and
														// flag before deleteLocalFile removes the file and
														// reloads the map.
														obj.setThread(null);
														obj.setFlag(0);
														deleteLocalFile(obj,
																true);
													}
												})
										.setNegativeButton(
												getResources()
														.getString(
																R.string.button_text_cancel),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														/* User clicked Cancel */
													}
												}).show();
							} else if (updateBtnTitle.equals(btn.getText())) {
								// Update removes any earlier download file and checks for room for
								// the full server size. It then points the local name and version
								// at the new download, zeroes the local size so the row counts as
								// partial, and starts the download.
								String downFileName = obj.getDownloadFileName();
								File downFile = new File(
										"/sdcard/mapbar/local/china/",
										downFileName);
								if (downFile.exists()) {
									downFile.delete();
								}
								long fileSize = obj.getFileSize();
								if (!RsfManager.checkSdAvailable()) {
									Toast.makeText(RsfManageActivity.this,
											mSdUnavailableMessage,
											Toast.LENGTH_LONG).show();
								} else if (!RsfManager
										.checkFreeSpace(
												"/sdcard/mapbar/local/china/",
												fileSize)) {
									Toast.makeText(RsfManageActivity.this,
											mSdFreeSpaceMessage,
											Toast.LENGTH_LONG).show();
								} else {
									btn.setTextColor(Color.BLACK);
									RsfManager.removeUpgradeTask();
									obj.setLocalFileName(obj
											.getDownloadFileName());
									obj.setLocalVersion(obj.getVersion());
									obj.setLocalFileSize(0);
									RsfManager.startDownload(obj, true);
								}
							} else if (downloadBtnTitle.equals(btn.getText())) {
								// Only the bytes still missing must fit: 5,000,000 total minus
								// 2,000,000 already local needs 3,000,000 free. After starting,
								// addLocalFile moves the row into the local section.
								long fileSize = obj.getFileSize()
										- obj.getLocalFileSize();
								if (!RsfManager.checkSdAvailable()) {
									Toast.makeText(RsfManageActivity.this,
											mSdUnavailableMessage,
											Toast.LENGTH_LONG).show();
								} else if (!RsfManager
										.checkFreeSpace(
												"/sdcard/mapbar/local/china/",
												fileSize)) {
									Toast.makeText(RsfManageActivity.this,
											mSdFreeSpaceMessage,
											Toast.LENGTH_LONG).show();
								} else {
									RsfManager.startDownload(obj, true);
									addLocalFile(obj);
								}
							}
							updateList();
						}
					});
				}
			}
			// The row view's id is set to its position in the combined list.
			if (convertView != null)
				convertView.setId(position);
			return convertView;
		}

		/**
		 * Holder for title rows, distinguished from ViewHolder by type when views are recycled.
		 */
		class ViewTextHolder {
			TextView text1;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			Button btnAction;
			ProgressBar progressBar;
		}
	}

	/**
	 * Reuses a single dialog across calls and shows it only when msg is non-null; the title is set
	 * only when it is not blank. Back cancels the given HttpHandler, if any, and returns false so
	 * the dialog still handles the key, while the search key is consumed.
	 */
	private void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (msg != null) {
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
						return false;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			mProgressDialog.show();
		}
	}
}
