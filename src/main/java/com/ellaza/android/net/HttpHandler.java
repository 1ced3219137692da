/*
 * Runs one HTTP request per handler on a background task and hands the result to an
 * HttpConnectionListener through downloadEnd. The caller sets the URL, request type, method, post
 * data and listeners, then calls execute; doInBackground runs runingGetData, which first tries the
 * on-disk HttpDataCache and only goes to the network on a miss. The request type selects a fetcher
 * that returns bytes, a decoded string, an open stream, or pushes chunks to an HttpStateListener.
 * Each Apache-client fetcher builds its request the same way: GET or POST, an optional port-80
 * proxy chosen from the mobile APN, 20-second timeouts, identity headers from the abstract
 * getters, and a form or raw body.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ellaza.android.net.cache.HttpDataCache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses supply the identity values behind the maptag, Version, IMEI and User-Agent headers
 * through the abstract getters. Instance fields are written by setters on the caller's thread and
 * read on the worker thread.
 */
public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object>
		implements ConnectionListener, HttpConnection {
	/**
	 * Charset for form bodies and for decoding string responses.
	 */
	private static final String CHARSET = "utf-8";
	/**
	 * Read timeout in milliseconds for the Apache-client requests.
	 */
	private static final int SOCKET_TIMEOUT = 20000;

	/**
	 * Connect timeout in milliseconds, also applied in getStringFromAlipay.
	 */
	private static final int CONNECT_TIMEOUT = 20000;

	/**
	 * Static, so it is built by the first handler that asks for it and then shared by every later
	 * instance.
	 */
	private static StringBuffer sbUserAgent = null;

	/**
	 * Day and hour stamps appended to cache keys by formatCacheUrl; both instances are shared
	 * across threads, so formatStamp locks them.
	 */
	private static SimpleDateFormat mSDF1 = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat mSDF2 = new SimpleDateFormat("yyyyMMddHH");

	/**
	 * Selects the fetcher in runingGetData: 0 bytes, 1 stream, 2 chunked listener callbacks, 3
	 * string, 4 bytes over GET, 5 getStringFromAlipay; any other value skips the network and
	 * delivers null.
	 */
	private int type = 0;
	/**
	 * 0 builds an HttpPost and sends a body; any other value builds an HttpGet.
	 */
	private int method = 0;
	private String url = "";
	private int id = 0;
	/**
	 * Only ever set to true, by checkNetInfo, so once a matching APN is seen the proxy stays on
	 * for this instance.
	 */
	private boolean isUseProxy = false;
	/**
	 * While true, runingGetData polls once a second; onReceive or the wait limit clears it.
	 */
	private boolean isWaitingForGPRS = false;
	private ConnectedReceiver mConnectedReceiver;

	private ConnectivityManager mConnMgr;
	/**
	 * Proxy host used with port 80 when isUseProxy is set; checkNetInfo may replace it.
	 */
	private String PROXY_IP = "10.0.0.172";

	// 是不是取消了
	private boolean bCancelled = false;
	private Context mContext;
	/**
	 * Seconds already waited in the connectivity loop; never reset, so a second run on the same
	 * instance waits less.
	 */
	private int waitNum = 0;
	private HttpHandlerStateListener mHttpHandlerStateListener;
	/**
	 * Form fields for POST; when non-empty they take priority over mPostData.
	 */
	private HashMap<String, String> hmPostParam;
	private HttpConnectionListener mHttpConnectionListener;

	/**
	 * Last HTTP status from the Apache-client fetchers; runingGetData caches only when it is 200.
	 */
	private int mStatusCode;

	private boolean mUseCache;

	private boolean mUseGzip;

	/**
	 * 1 adds a daily cacheTime stamp to the cache key, 2 an hourly one, any other value none.
	 */
	private short mCacheStyle;

	private byte[] mPostData;

	private HttpDataCache mCache;

	/**
	 * Passed back in every HttpStateListener callback so a listener shared by several handlers can
	 * tell them apart.
	 */
	private int mStateID;

	private HttpStateListener mHttpStateListener;

	private String mMapbarSpace;

	/**
	 * Defaults to cacheStyle 0 and gzip on.
	 */
	public HttpHandler(String executorType, Context context, int type,
			int method, boolean useCache) {
		this(executorType, context, type, method, useCache, (short) 0);
	}

	/**
	 * Defaults to type 0 (bytes), method 0 (POST) and caching on.
	 */
	public HttpHandler(String executorType, Context context) {
		this(executorType, context, 0, 0, true);
	}

	public HttpHandler(String executorType, Context context, int type,
			int method) {
		this(executorType, context, type, method, true);
	}

	public HttpHandler(String executorType, Context context, int type,
			int method, boolean useCache, short cacheStyle) {
		this(executorType, context, type, method, useCache, cacheStyle, true);
	}

	public HttpHandler(String executorType, Context context, int type,
			int method, boolean useCache, boolean useGzip) {
		this(executorType, context, type, method, useCache,
				(short) 0, useGzip);
	}

	/**
	 * All other constructors end here. The ConnectivityManager comes from the shared
	 * ConnectedReceiver, and the cache is opened only when useCache is true and the cache
	 * directory can be made.
	 */
	public HttpHandler(String executorType, Context context, int type,
			int method, boolean useCache, short cacheStyle, boolean useGzip) {
		super(executorType);
		this.mContext = context;
		this.type = type;
		this.method = method;
		this.mConnectedReceiver = ConnectedReceiver.getInstance(context);
		this.mConnMgr = mConnectedReceiver.getConnectivityManager();
		mUseCache = useCache;
		mCacheStyle = cacheStyle;
		mUseGzip = useGzip;
		if (mUseCache) {
			File cachePath = getCachePath(this.mContext);
			if (null != cachePath)
				mCache = HttpDataCache.getInstance(cachePath);
		}
		mMapbarSpace = null;
	}

	@Override
	public void setRequestType(int type) {
		this.type = type;
	}

	@Override
	public void setRequestMethod(int method) {
		this.method = method;
	}

	/**
	 * Value sent as the MapbarSpace header; null leaves the header out.
	 */
	public void setMapbarSapce(String mMapbarSpace) {
		this.mMapbarSpace = mMapbarSpace;
	}

	/**
	 * A null URL leaves the previous one in place. Line breaks are removed anywhere in the string,
	 * not only at the ends, so a URL pasted across lines still joins into one.
	 */
	@Override
	public void setRequestUrl(String url) {
		try {
			if (url != null) {
				// 去掉首尾空白及换行符
				this.url = url.trim();

				this.url = this.url.replaceAll("\r\n", "").replaceAll("\r", "")
						.replaceAll("\n", "");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the stream to its end into mPostData, replacing any earlier body; the stream is not
	 * closed here. If reading fails, mPostData keeps its old value.
	 */
	public void setInputStream(BufferedInputStream in) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			mPostData = baos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	@Override
	public void setHttpListener(HttpConnectionListener in) {
		this.mHttpConnectionListener = in;
	}

	@Override
	public void setHttpHandlerListener(HttpHandlerStateListener in) {
		this.mHttpHandlerStateListener = in;
	}

	/**
	 * Wi-Fi leaves the proxy settings as they are. On mobile the lower-cased APN name is searched
	 * for each of three substrings; any match turns the proxy on, and the "ctwap" match also
	 * switches PROXY_IP.
	 */
	private void checkNetInfo() {
		NetworkInfo info = mConnMgr.getActiveNetworkInfo();
		if (info != null) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				// 如果用的wifi则按照wifi的方式获得数据
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				String apn = info.getExtraInfo();

				if (apn != null) {
					apn = apn.toLowerCase();
					if (apn.indexOf("cmwap") != -1) {
						isUseProxy = true;
					} else if (apn.indexOf("ctwap") != -1) {
						isUseProxy = true;
						PROXY_IP = "10.0.0.200";
					} else if (apn.indexOf("3gwap") != -1) {
						isUseProxy = true;
					}
				}
			}
		}
	}

	/**
	 * Cancelling does not stop a request already in flight; it only stops downloadEnd from being
	 * called when the work finishes.
	 */
	@Override
	protected void onCancelled() {
		bCancelled = true;
		super.onCancelled();
	}

	/**
	 * The parameter passed by execute is ignored; the URL is read from the field and the result
	 * goes out through the listener, so the task itself returns null.
	 */
	@Override
	public Object doInBackground(Object... objects) {
		runingGetData();
		return null;
	}

	/**
	 * SimpleDateFormat keeps internal state while formatting, so the shared instance is locked for
	 * each call.
	 */
	private static String formatStamp(SimpleDateFormat sdf) {
		synchronized (sdf) {
			return sdf.format(System.currentTimeMillis());
		}
	}

	/**
	 * Builds the cache key, not the request URL. With style 1 a URL without '?' gets
	 * "?&cacheTime=" plus a yyyyMMdd stamp, so a cached entry stops matching when the day changes;
	 * style 2 uses yyyyMMddHH, so it changes every hour.
	 */
	private String formatCacheUrl(String url) {
		StringBuilder urlBud = new StringBuilder();
		urlBud.append(url);
		try {
			switch (mCacheStyle) {
			case 1:
				// 按天校验缓存
				if (this.url.indexOf("?") < 0)
					urlBud.append("?");
				urlBud.append("&cacheTime=").append(
						formatStamp(mSDF1));
				break;
			case 2:
				// 按小时校验缓存
				if (this.url.indexOf("?") < 0)
					urlBud.append("?");
				urlBud.append("&cacheTime=").append(
						formatStamp(mSDF2));
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
		return urlBud.toString();
	}

	/**
	 * The cache is read and written under the stamped key, but the network request always uses the
	 * plain URL.
	 */
	private void runingGetData() {
		Object obj = null;
		String cacheUrl = formatCacheUrl(url);
		// 判断是不是需要从缓存中读取数据
		if (mUseCache && null != mCache) {
			obj = mCache.loadData(cacheUrl);
		}
		// 如果缓存中存在数据
		if (null != obj) {
			// A cache hit is reported as status 200 so listeners treat it the same as a fresh
			// download.
			if (null != mHttpHandlerStateListener) {
				mHttpHandlerStateListener.setHttpResponseState(this, 200);
			}
		} else {

			// 每次数据请求前都要检查网络类型
			checkNetInfo();
			// 如果此时是中断状态，则等待最长10秒钟看看GPRS是否打开
			if (isWaitingForGPRS) {
				// waitNum is checked before it is incremented: with a start of 0 the flag clears
				// when it reaches 11, after which one more one-second sleep runs, giving at most
				// about 12 seconds.
				while (isWaitingForGPRS) {

					if (waitNum > 10) {
						isWaitingForGPRS = false;
					}

					++waitNum;

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
			// 根据要求的类型相对应的获取相应的方法
			switch (type) {
			case 0:
				obj = getbytesformNet(url);
				break;
			case 1:
				obj = getInputStreamFromNet(url);
				break;
			case 2:
				// Delivers data only through HttpStateListener callbacks, so obj stays null here
				// and nothing is cached.
				sendDataAndRespone(url);
				break;
			case 3:
				obj = getStringFromNet(url);
				break;
			case 4:
				obj = getbytesformNetByGet(url);
				break;
			case 5:
				obj = getStringFromAlipay(url);
				break;
			}

			// Empty strings and zero-length byte arrays are not cached, so a blank 200 response is
			// fetched again next time.
			if (mStatusCode == 200 && mUseCache && null != mCache
					&& null != obj) {
				if (obj instanceof String) {
					if (!TextUtils.isEmpty((String) obj)) {
						mCache.saveData(cacheUrl, obj);
					}
				} else if (obj instanceof byte[]) {
					if (((byte[]) obj).length > 0) {
						mCache.saveData(cacheUrl, obj);
					}
				} else {
					mCache.saveData(cacheUrl, obj);
				}
			}
		}

		// obj is null after any failure, a non-200 status or type 2, and the listener must handle
		// that.
		if (!bCancelled && null != mHttpConnectionListener) {
			mHttpConnectionListener.downloadEnd(this, obj);// 完成
		}
	}

	/**
	 * Uses a plain HttpURLConnection POST of mPostData with no proxy, extra headers or form
	 * fields. Response lines are joined without line breaks and the result is URL-decoded as
	 * UTF-8. Any exception makes it return null.
	 */
	public String getStringFromAlipay(String pURL) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		InputStream in = null;
		try {
			URL url = new URL(pURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();
			OutputStream os = connection.getOutputStream();
			os.write(mPostData);
			in = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			return URLDecoder.decode(sb.toString(), "utf-8");
		} catch (Exception e) {

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				reader = null;
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Forces GET by switching method to 1 for the call; the finally block restores the old value
	 * even if the fetch throws.
	 */
	public byte[] getbytesformNetByGet(String pURL) {
		int oldMethod = method;
		method = 1;
		try {
			return getbytesformNet(pURL);
		} finally {
			method = oldMethod;
		}
	}

	/**
	 * Streams the body to mHttpStateListener instead of returning it. State 1 means a 200 status
	 * was received, 3 carries each chunk, 4 marks the end, 2 means a non-200 status and 0 means an
	 * exception. No Accept-Encoding is sent, so chunks arrive as the server sends them.
	 */
	public void sendDataAndRespone(String pURL) {
		HttpClient client = null;
		org.apache.http.client.methods.HttpRequestBase request = null;

		if (method == 0) {
			request = new HttpPost(pURL);
		} else {
			request = new HttpGet(pURL);
		}

		client = new DefaultHttpClient();

		if (isUseProxy) {
			// 设置代理服务器
			HttpParams mHttpParams = client.getParams();
			// The proxy is set on the client's own params; the later setParams call replaces only
			// the request's params, so the proxy stays in effect.
			HttpHost proxy = new HttpHost(PROXY_IP, 80);
			ConnRouteParams.setDefaultProxy(mHttpParams, proxy);
			request.setParams(mHttpParams);
		}

		// 设置超时时间,同时request也有同名称设置超时方法，为什么要设置两次？？
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		request.setParams(httpParameters);

		String mapTag = getMapTag();

		if (mapTag != null && mapTag.trim().length() > 0) {
			request.addHeader("maptag", mapTag);
		}

		if (null != mMapbarSpace)
			request.addHeader("MapbarSpace", mMapbarSpace);

		request.addHeader("Version", getSoftVersion());
		request.addHeader("IMEI", getIMEI());
		request.setHeader("User-Agent", getUserAgentString());
		// The same cached user-agent string is sent both as User-Agent and as s_n.
		request.addHeader("s_n", getUserAgentString());

		// Form fields win over raw bytes. With neither set, the POST is sent without a body.
		if (method == 0) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (null != postEntity) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (null != mPostData) {
				HttpEntity entity = new ByteArrayEntity(mPostData);
				((HttpPost) request).setEntity(entity);
			}
		}

		// The same buffer is reused for every chunk, so a listener must copy the bytes before
		// returning from the state-3 call.
		byte[] buffer = new byte[1024];

		try {
			HttpResponse response = client.execute(request);
			mStatusCode = response.getStatusLine().getStatusCode();
			if (response.getStatusLine().getStatusCode() == 200) {
				if (mHttpStateListener != null)
					mHttpStateListener.httpStateChanged(mStateID,
							1, null, 0);

				InputStream mInputStream = response.getEntity().getContent();
				// 读取数据
				int cnt = 0;

				while ((cnt = mInputStream.read(buffer)) != -1) {
					if (mHttpStateListener != null)
						mHttpStateListener.httpStateChanged(mStateID,
								3, buffer, cnt);
				}

				if (mHttpStateListener != null)
					mHttpStateListener.httpStateChanged(mStateID,
							4, null, 0);
			} else {
				if (mHttpStateListener != null)
					mHttpStateListener.httpStateChanged(mStateID,
							2, null, 0);
			}
		} catch (Exception e) {
			// Aborting releases the connection before the client is shut down in finally.
			request.abort();

			if (mHttpStateListener != null)
				mHttpStateListener.httpStateChanged(mStateID,
						0, null, 0);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Returns the whole body on status 200 and null otherwise. Status-code outcomes go to
	 * mHttpHandlerStateListener; failures are reported with fixed codes instead: 500 for
	 * IOException, 413 for OutOfMemoryError, 400 for IllegalArgumentException and 503 for any
	 * other exception.
	 */
	public byte[] getbytesformNet(String pURL) {

		HttpClient client = null;
		org.apache.http.client.methods.HttpRequestBase request = null;

		if (method == 0) {
			request = new HttpPost(pURL);
		} else {
			request = new HttpGet(pURL);
		}

		client = new DefaultHttpClient();

		if (isUseProxy) {
			// 设置代理服务器
			HttpParams mHttpParams = client.getParams();
			HttpHost proxy = new HttpHost(PROXY_IP, 80);
			ConnRouteParams.setDefaultProxy(mHttpParams, proxy);
			request.setParams(mHttpParams);
		}

		// 设置超时时间,同时request也有同名称设置超时方法，为什么要设置两次？？
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		request.setParams(httpParameters);

		String mapTag = getMapTag();

		if (mapTag != null && mapTag.trim().length() > 0) {
			request.addHeader("maptag", mapTag);
		}
		// 声明支持gzip
		if (mUseGzip)
			request.setHeader("Accept-Encoding", "gzip, deflate");

		if (null != mMapbarSpace)
			request.addHeader("MapbarSpace", mMapbarSpace);

		request.addHeader("Version", getSoftVersion());
		request.addHeader("IMEI", getIMEI());
		request.setHeader("User-Agent", getUserAgentString());
		request.addHeader("s_n", getUserAgentString());

		if (method == 0) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (null != postEntity) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (null != mPostData) {
				HttpEntity entity = new ByteArrayEntity(mPostData);
				((HttpPost) request).setEntity(entity);
			}
		}
		HttpResponse response;
		try {
			response = client.execute(request);
			mStatusCode = response.getStatusLine().getStatusCode();
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this,
						mStatusCode);
			}
			if (mStatusCode == 200) {
				Header[] headers = response
						.getHeaders("Content-Encoding");
				boolean bGzip = false;
				boolean bDeflate = false;
				// Any Content-Encoding value containing "gzip" or "deflate", in any case, makes
				// the body be inflated here.
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String encode = headers[i].getValue();
						if (encode != null) {
							if (encode.toLowerCase().indexOf("gzip") > -1) {
								bGzip = true;
								break;
							}
							if (encode.toLowerCase().indexOf("deflate") > -1) {
								bDeflate = true;
							}
						}
					}
				}
				byte[] bytes = null;
				// If the headers are "deflate" and then "gzip", both flags end up set; bGzip is
				// tested first, so the body is read as gzip.
				if (bGzip || bDeflate) {
					InflaterInputStream gzin = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						InputStream content = response.getEntity().getContent();
						gzin = bGzip ? new GZIPInputStream(content) : new InflaterInputStream(content);
						byte[] buffer = new byte[1024];
						int len = gzin.read(buffer);
						// read returns -1 at end of stream, and with a 1024-byte buffer it never
						// returns 0 before then, so this stops exactly at the end.
						while (len > 0) {
							baos.write(buffer, 0, len);
							len = gzin.read(buffer);
						}
						try {
							baos.close();
						} catch (Exception e) {
						}
						bytes = baos.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
						// Rethrown so the outer catches report the failure status and abort the
						// request.
						throw e;
					} finally {
						if (gzin != null) {
							try {
								gzin.close();
								gzin = null;
							} catch (Exception e) {
							}
						}
					}
				} else {
					bytes = EntityUtils.toByteArray(response.getEntity());
				}

				return bytes;
			}
		} catch (IOException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 500);
			}

			request.abort();

		} catch (OutOfMemoryError e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 413);
			}
			request.abort();

		} catch (IllegalArgumentException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 400);
			}

			request.abort();

		} catch (Exception e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 503);
			}

			request.abort();

		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return null;
	}
	 

	/**
	 * Raw POST body used when no form fields were added; also the body written by
	 * getStringFromAlipay.
	 */
	@Override
	public void setPostData(byte[] data) {
		this.mPostData = data;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addPostParamete(String key, String value) {
		if (null == hmPostParam)
			hmPostParam = new HashMap<String, String>();

		hmPostParam.put(key, value);
	}

	/**
	 * Builds the request like getbytesformNet and maps failures to the same listener codes. It
	 * returns the body decoded as UTF-8, inflating gzip or deflate bodies first, and returns null
	 * on a non-200 status or failure.
	 */
	private String getStringFromNet(String pURL) {
		HttpClient client = null;

		org.apache.http.client.methods.HttpRequestBase request = null;

		if (method == 0) {
			request = new HttpPost(pURL);
		} else {
			request = new HttpGet(pURL);
		}

		client = new DefaultHttpClient();

		if (isUseProxy) {
			// 设置代理服务器
			HttpParams mHttpParams = client.getParams();
			HttpHost proxy = new HttpHost(PROXY_IP, 80);
			ConnRouteParams.setDefaultProxy(mHttpParams, proxy);
			request.setParams(mHttpParams);
		}

		// 设置超时时间,同时request也有同名称设置超时方法，为什么要设置两次？？
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		request.setParams(httpParameters);

		String mapTag = getMapTag();

		if (mapTag != null && mapTag.trim().length() > 0) {
			request.addHeader("maptag", mapTag);
		}

		if (mUseGzip)
			request.setHeader("Accept-Encoding", "gzip, deflate");

		if (null != mMapbarSpace)
			request.addHeader("MapbarSpace", mMapbarSpace);

		request.addHeader("Version", getSoftVersion());
		request.addHeader("IMEI", getIMEI());
		request.setHeader("User-Agent", getUserAgentString());
		request.addHeader("s_n", getUserAgentString());

		if (method == 0) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (null != postEntity) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (null != mPostData) {
				HttpEntity entity = new ByteArrayEntity(mPostData);
				((HttpPost) request).setEntity(entity);
			}
		}

		String reStr = null;

		try {
			HttpResponse response = client.execute(request);
			mStatusCode = response.getStatusLine().getStatusCode();
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this,
						mStatusCode);
			}
			if (mStatusCode == 200) {
				Header[] headers = response
						.getHeaders("Content-Encoding");
				boolean bGzip = false;
				boolean bDeflate = false;
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String encode = headers[i].getValue();
						if (encode != null) {
							if (encode.toLowerCase().indexOf("gzip") > -1) {
								bGzip = true;
								break;
							}
							if (encode.toLowerCase().indexOf("deflate") > -1) {
								bDeflate = true;
							}
						}
					}
				}
				if (!bGzip && !bDeflate) {
					reStr = EntityUtils.toString(response.getEntity(), CHARSET);
				} else {
					InflaterInputStream gzin = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						InputStream content = response.getEntity().getContent();
						gzin = bGzip ? new GZIPInputStream(content) : new InflaterInputStream(content);
						byte[] buffer = new byte[1024];
						int len = gzin.read(buffer);
						while (len > 0) {
							baos.write(buffer, 0, len);
							len = gzin.read(buffer);
						}
						try {
							baos.close();
						} catch (Exception e) {
						}
						reStr = new String(baos.toByteArray(), CHARSET);
					} catch (Exception e) {
						throw e;
					} finally {
						if (gzin != null) {
							try {
								gzin.close();
								gzin = null;
							} catch (Exception e) {
							}
						}
					}
				}

			}
		} catch (IOException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 500);
			}

			request.abort();

		} catch (OutOfMemoryError e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 413);
			}
			request.abort();

		} catch (IllegalArgumentException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 400);
			}

			request.abort();

		} catch (Exception e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 503);
			}

			request.abort();

		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return reStr;
	}

	public abstract String getMapTag();

	public abstract String getSoftVersion();

	public abstract String getIMEI();

	/**
	 * On status 200 the client is left open and the caller owns the returned stream, which reads
	 * straight from the live connection. Non-200 and failures return null and shut the client
	 * down. No Accept-Encoding is sent, so the stream is not decompressed here.
	 */
	private InputStream getInputStreamFromNet(String pURL) {

		HttpClient client = null;
		org.apache.http.client.methods.HttpRequestBase request = null;

		if (method == 0) {
			request = new HttpPost(pURL);
		} else {
			request = new HttpGet(pURL);
		}

		client = new DefaultHttpClient();
		if (isUseProxy) {
			// 设置代理服务器
			HttpParams mHttpParams = client.getParams();
			HttpHost proxy = new HttpHost(PROXY_IP, 80);
			ConnRouteParams.setDefaultProxy(mHttpParams, proxy);
			request.setParams(mHttpParams);
		}

		// 设置超时时间,同时request也有同名称设置超时方法，为什么要设置两次？？
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		request.setParams(httpParameters);

		String mapTag = getMapTag();

		if (mapTag != null && mapTag.trim().length() > 0) {
			request.addHeader("maptag", mapTag);
		}
		if (null != mMapbarSpace)
			request.addHeader("MapbarSpace", mMapbarSpace);

		request.addHeader("Version", getSoftVersion());
		request.addHeader("IMEI", getIMEI());
		request.setHeader("User-Agent", getUserAgentString());
		request.addHeader("s_n", getUserAgentString());

		if (method == 0) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (null != postEntity) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (null != mPostData) {
				HttpEntity entity = new ByteArrayEntity(mPostData);
				((HttpPost) request).setEntity(entity);
			}
		}

		boolean keepOpen = false;
		try {
			HttpResponse response = client.execute(request);

			mStatusCode = response.getStatusLine().getStatusCode();

			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this,
						mStatusCode);
			}

			if (mStatusCode == 200) {
				InputStream content = response.getEntity().getContent();
				// Set before returning so the finally block skips shutdown while the caller still
				// reads the stream.
				keepOpen = true;
				return content;
			} else {
				return null;
			}

		} catch (OutOfMemoryError e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 413);
			}
			request.abort();

		} catch (IllegalArgumentException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 400);
			}
			request.abort();

		} catch (IOException e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 500);
			}
			request.abort();

		} catch (Exception e) {
			if (mHttpHandlerStateListener != null) {
				mHttpHandlerStateListener.setHttpResponseState(this, 503);
			}

			request.abort();

		} finally {
			if (!keepOpen)
				client.getConnectionManager().shutdown();
		}

		return null;
	}

	public abstract String getIMSI();

	public abstract String getProduct();

	public abstract String getPlatform();

	/**
	 * Any connectivity broadcast ends the wait loop in runingGetData. When the broadcast reports
	 * no connectivity, the ConnectedReceiver is also told to stop using its network feature.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			// 如果中断当前的网络连接的通道
			if (noConnectivity) {
				mConnectedReceiver.stopUsingNetworkFeature();
			}

			// 此时关闭等待
			isWaitingForGPRS = false;
		}
	}

	/**
	 * Uses a "net" folder under the app cache directory, deleting a plain file of that name so the
	 * folder can be made. Any exception yields null, and callers then run without a cache.
	 */
	private File getCachePath(Context context) {
		File cachePath = null;
		try {
			cachePath = new File(context.getCacheDir(), "net");
			if (null != cachePath) {
				if (cachePath.exists()) {
					if (!cachePath.isDirectory()) {
						cachePath.delete();
						cachePath.mkdirs();
					}
				} else {
					cachePath.mkdirs();
				}
			}
		} catch (Exception e) {
			cachePath = null;
		}
		return cachePath;
	}

	/**
	 * Format is platform_product_version;IMEI;IMSI;brand;model;SDK. Because the buffer is static,
	 * later handlers reuse the first handler's values. An exception yields an empty string.
	 */
	protected String getUserAgentString() {
		String runningIMSI = "";

		try {
			if (null == sbUserAgent) {
				sbUserAgent = new StringBuffer();
				sbUserAgent.append(getPlatform()).append("_")
						.append(getProduct()).append("_")
						.append(getSoftVersion()).append(";")
						.append(getIMEI()).append(";").append(getIMSI())
						.append(";").append(Build.BRAND).append(";")
						.append(Build.MODEL).append(";")
						.append(Build.VERSION.SDK);
			}
			runningIMSI = sbUserAgent.toString();
		} catch (Exception e) {
		}
		return runningIMSI;
	}

	/**
	 * Returns null for a null or empty map, so callers fall back to mPostData. Field order follows
	 * HashMap iteration and is not fixed.
	 */
	private UrlEncodedFormEntity getPostEntity(
			HashMap<String, String> hmPostParam) {
		if (null != hmPostParam && hmPostParam.size() > 0) {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			Iterator<Map.Entry<String, String>> iterator = hmPostParam.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				postData.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));

			}
			try {
				return new UrlEncodedFormEntity(postData, CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Passes the URL as the task parameter, but doInBackground reads the field; set the URL before
	 * calling this.
	 */
	@Override
	public void execute() {
		super.execute(url);
	}

	@Override
	public void setCacheStyle(short requestValidateStyle) {
		mCacheStyle = requestValidateStyle;
	}

	@Override
	public void setStateChangeListener(HttpStateListener l) {
		mHttpStateListener = l;
	}

	@Override
	public void setStateId(int id) {
		mStateID = id;
	}

	/**
	 * Opens the cache lazily when caching is turned on after construction. Turning it off keeps
	 * mCache, but runingGetData checks mUseCache first.
	 */
	@Override
	public void setUseCache(boolean b) {
		mUseCache = b;
		if (mUseCache && null == mCache) {
			File cachePath = getCachePath(this.mContext);
			if (null != cachePath)
				mCache = HttpDataCache.getInstance(cachePath);
		}
	}

	/**
	 * Affects only the byte and string fetchers, the only ones that send Accept-Encoding.
	 */
	@Override
	public void setUseGzip(boolean b) {
		mUseGzip = b;
	}
}
