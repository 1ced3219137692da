/*
 * Checks a server for a newer app package and downloads it to a fixed file under
 * Configs.MAPBAR_DATA_PATH, reporting each outcome to MapViewActivity as a dialog or toast.
 * checkVersion starts an HTTP request whose callback parses a binary reply, compares versions and
 * posts a numeric code to mHandler. downApk then streams from softUpdateUrl on a worker thread and
 * posts progress and completion codes to the same handler. bUpdating is the busy flag that both
 * entry points check and both paths clear when done, and downApk relies on an earlier check having
 * set softUpdateUrl and softSize.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.tools.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateProcess {

	private static UpdateProcess mUpdateProcess;
	private Context mContext;
	private MapViewActivity mActivity;
	private boolean bShowDialog;
	private int currentHttpState = 0;
	private boolean bUpdating = false;
	private String netVersion = null;
	private String softUpdateUrl = null;
	/**
	 * Package size in bytes from the version reply; it starts at 1 so the progress division in
	 * downApk has a nonzero divisor before any check has run.
	 */
	private int softSize = 1;
	private int curSize = 0;
	private boolean bRunBackGround = false;
	/**
	 * Written by cancelDown and read by the download thread after each chunk; volatile so the
	 * worker sees the change.
	 */
	private volatile boolean bKillThread = false;

	private UpdateProcess() {

	}

	/**
	 * Keeps one shared instance but rebinds context and activity on every call, so dialogs and
	 * toasts go to whichever activity asked last.
	 */
	public static UpdateProcess getInstance(Context context, MapViewActivity activity) {
		if (mUpdateProcess == null) {
			mUpdateProcess = new UpdateProcess();
		}
		mUpdateProcess.mContext = context;
		mUpdateProcess.mActivity = activity;

		return mUpdateProcess;
	}

	public int getSoftSize() {
		return softSize;
	}

	public void setRunBackGround(boolean runBackGround) {
		this.bRunBackGround = runBackGround;
	}

	/**
	 * The worker notices the flag only after its current read returns and then stops; the partial
	 * file is removed here.
	 */
	public void cancelDown() {
		bKillThread = true;
		deleteUpdateFile();
	}

	public boolean isRunBackGround() {
		return bRunBackGround;
	}

	/**
	 * A call while busy starts no second request; with a visible caller it toasts and, if the
	 * download had been sent to the background, reopens dialog 25.
	 */
	public void checkVersion(boolean bShowDialog) {
		if (bUpdating) {
			if (bShowDialog) {
				Toast.makeText(mContext, R.string.app_update_running, Toast.LENGTH_LONG).show();
				if (bRunBackGround) {
					bRunBackGround = false;
					mActivity.showDialog(25);
				}
			}
		} else {
			bUpdating = true;
			this.bShowDialog = bShowDialog;
			this.bRunBackGround = false;
			update();
		}
	}

	private void update() {
		HttpHandler http = new MapHttpHandler(mContext, 0, 0, false);

		String url = "http://update.example/map/android/pad/version.jsp?&t=" + System.currentTimeMillis();
		http.setRequestUrl(url);
		if (bShowDialog) {
			mActivity.showProgressDialog(http, "请稍等", "正在获取版本信息");
		}

		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			public void setHttpResponseState(HttpHandler handler, int state) {
				currentHttpState = state;
				DebugManager.println("UpdateProcess", "currentHttpState=" + currentHttpState);
			}
		});

		http.setHttpListener(new HttpConnectionListener() {

			public void downloadEnd(HttpHandler id, Object obj) {
				try {
					mActivity.dismissProgressDialog();
					if (obj != null) {
						try {
							ByteArrayInputStream fis = new ByteArrayInputStream((byte[]) obj);
							// Reply layout as read here: 2 skipped bytes, a 4-byte package size,
							// 11 skipped bytes, a one-byte entry count, then per entry a 2-byte
							// length, one skipped byte and that many UTF-8 bytes; entry 1 is the
							// server version, entry 2 the download URL.
							fis.skip(2);
							byte[] buffer = new byte[4];
							fis.read(buffer);
							softSize = ByteArrayUtil.byte2Int(buffer);// 包大小
							fis.skip(11);

							int count = fis.read();// 版本个数
							for (int i = 0; i < count; i++) {
								buffer = new byte[2];
								fis.read(buffer);
								int length = ByteArrayUtil.byte2Int(buffer);

								fis.skip(1);
								buffer = new byte[length];
								fis.read(buffer);
								String content = new String(buffer, "UTF-8");

								if (i == 1) {
									netVersion = content;
								}

								if (i == 2) {
									softUpdateUrl = content;
								}
							}

							// If netVersion is still null, no message is sent and only bUpdating
							// is cleared.
							if (netVersion != null) {
								// Example: server "V1.0.84441" gives [1,0,84441] against local
								// [1,0,84440]; the third field is larger, so the check falls
								// through instead of sending 26.
								int[] netInfo = getVersionInfo(netVersion);
								int[] localInfo = getVersionInfo("V1.0.84440");

								// 比较数据: the server version is not newer than the installed one
								if (netInfo[0] < localInfo[0]
										|| (netInfo[0] == localInfo[0] && (netInfo[1] < localInfo[1]
												|| (netInfo[1] == localInfo[1] && netInfo[2] <= localInfo[2])))) {
									mHandler.sendEmptyMessage(26);
									return;
								}

								String binVersion = getLocalBinVersion();
								if (binVersion == null) {
									mHandler.sendEmptyMessage(22);
									return;
								}

								// the downloaded package is already at least as new as the server version
								int[] binInfo = getVersionInfo(binVersion);
								if (netInfo[0] < binInfo[0]
										|| (netInfo[0] == binInfo[0] && (netInfo[1] < binInfo[1]
												|| (netInfo[1] == binInfo[1] && netInfo[2] <= binInfo[2])))) {
									mHandler.sendEmptyMessage(23);
									return;
								}

								// A stored package older than the server version is stale, so it
								// is removed before code 22 is sent.
								deleteUpdateFile();
								mHandler.sendEmptyMessage(22);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(28);
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(28);
				} finally {
					// Cleared on every path, including parse failures, so a later checkVersion can
					// run.
					bUpdating = false;
				}
			}
		});
		http.execute();
	}

	/**
	 * Strips every V or v, splits on dots and fills up to three fields; missing fields stay 0, so
	 * "V2" gives [2,0,0], and fields past the third are ignored.
	 */
	private int[] getVersionInfo(String strVersion) {
		String netVersion = strVersion;
		int[] vi = new int[3];
		netVersion = netVersion.replace("V", "");
		netVersion = netVersion.replace("v", "");
		String[] vs = netVersion.split("\\.");
		if (vs.length > 0) {
			vi[0] = Utils.str2Int(vs[0]);
		}

		if (vs.length > 1) {
			vi[1] = Utils.str2Int(vs[1]);
		}

		if (vs.length > 2) {
			vi[2] = Utils.str2Int(vs[2]);
		}
		return vi;
	}

	/**
	 * Reads the header of the stored package, a 2-byte length followed by that many UTF-8 bytes;
	 * returns null when the file is absent or reading throws IOException.
	 */
	private String getLocalBinVersion() {
		String version = null;
		File bin = new File(Configs.MAPBAR_DATA_PATH + "update_maps.bin");
		if (bin.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(bin);
				byte[] buffer = new byte[2];
				fis.read(buffer);
				int length = ByteArrayUtil.byte2Int(buffer);
				buffer = new byte[length];
				fis.read(buffer);
				version = new String(buffer, "UTF-8");
			} catch (IOException exception) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioe) {
					}
				}
			}
		}

		return version;
	}

	public static void deleteUpdateFile() {
		File updateFile = new File(Configs.MAPBAR_DATA_PATH + "update_maps.bin");
		if (updateFile.exists()) {
			updateFile.delete();
		}
	}

	/**
	 * Needs softUpdateUrl from an earlier checkVersion; if it is null, the URL constructor throws
	 * and the worker reports code 29.
	 */
	public void downApk() {
		if (bUpdating) {
			Toast.makeText(mContext, R.string.app_update_running, Toast.LENGTH_LONG).show();
			if (bRunBackGround) {
				bRunBackGround = false;
				mActivity.showDialog(25);
			}
		} else {
			bUpdating = true;
			// Progress and the cancel flag are reset before each download so a cancelled run does
			// not stop this one.
			curSize = 0;
			bKillThread = false;
			new Thread() {
				public void run() {
					boolean bSuccuss = true;
					File bin = null;
					InputStream is = null;
					FileOutputStream outStream = null;
					try {
						if (!new File(Configs.MAPBAR_DATA_PATH).exists()) {
							new File(Configs.MAPBAR_DATA_PATH).mkdirs();
						}

						bin = new File(Configs.MAPBAR_DATA_PATH + "update_maps.bin");
						if (bin.exists()) {
							bin.delete();
						}

						URL myURL = new URL(softUpdateUrl);
						URLConnection conn = myURL.openConnection();
						conn.connect();
						is = conn.getInputStream();

						outStream = new FileOutputStream(bin);
						byte buf[] = new byte[1000];

						int temp = -1;
						do {
							int numread = is.read(buf);
							if (numread <= 0) {
								break;
							}

							outStream.write(buf, 0, numread);
							curSize += numread;

							// Whole percentage: softSize 2000 and curSize 500 give 25. A message
							// goes out only when that value changes and the download is in the
							// foreground, so the handler gets about one per percent.
							int tt = curSize * 100 / softSize;
							if (temp != tt) {
								if (!bRunBackGround) {
									mHandler.sendEmptyMessage(25);
								}

								temp = tt;
							}

							if (bKillThread) {
								break;
							}
						} while (true);

						// A stream that ends before softSize bytes counts as a failure unless the
						// user cancelled.
						if (!bKillThread && curSize < softSize) {
							throw new IOException("incomplete download");
						}

					} catch (Exception ex) {
						bSuccuss = false;
						mHandler.sendEmptyMessage(29);
						deleteUpdateFile();
					} finally {
						bUpdating = false;
						try {
							if (is != null) {
								is.close();
							}
							if (outStream != null) {
								outStream.close();
							}
						} catch (Exception ioe) {
						}
					}

					// Success is reported only if the stream finished without a cancel; dialog 25
					// is closed only when it was showing in the foreground.
					if (bSuccuss && !bKillThread) {
						try {
							if (mActivity != null && !bRunBackGround) {
								mActivity.dismissDialog(25);
							}
						} catch (Exception ioe) {
						}
						mHandler.sendEmptyMessage(24);
					}
				}
			}.start();
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this instance; the worker thread and HTTP callback only post codes, and all activity calls
	 * happen here. Codes 26 and 28 are shown only when the check was started with bShowDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No reply body: if the server still answered 200 the data was bad, otherwise the
			// connection failed.
			case 1:
				try {
					if (bShowDialog) {
						String txt = mActivity.getString(R.string.connect_service_fail);
						if (currentHttpState == 200) {
							txt = mActivity.getString(R.string.get_data_fail);
						}
						Toast.makeText(mActivity, txt, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;
			case 26:
				try {
					if (mActivity != null && bShowDialog) {
						mActivity.showDialog(26);
					}
				} catch (Exception e) {
				}

				break;
			case 28:
				try {
					if (mActivity != null && bShowDialog) {
						mActivity.showDialog(28);
					}
				} catch (Exception e) {
				}
				break;
			case 29:
				try {
					if (mActivity != null) {
						mActivity.showDialog(29);
					}
				} catch (Exception e) {
				}
				break;
			case 23:
				try {
					if (mActivity != null) {
						mActivity.showDialog(23);
					}
				} catch (Exception e) {
				}
				break;
			case 22:
				try {
					if (mActivity != null) {
						mActivity.showDialog(22);
					}
				} catch (Exception e) {
				}
				break;
			case 25:
				// download progress
				try {
					if (mActivity != null) {
						mActivity.freshLoadProcess(curSize);
					}
				} catch (Exception e) {

				}
				break;
            case 24:
                try {
                    if (mActivity != null) {
                        mActivity.showDialog(24);
                    }
                } catch (Exception e) {

                }
                break;
			}
		}
	};
}
