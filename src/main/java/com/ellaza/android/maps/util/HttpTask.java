/*
 * Runs one HTTP POST or GET on a background task and hands the result to a DownloadListener.
 * doInBackground first checks the active network. On a mobile connection whose extra info names a
 * WAP access point, it turns on an HTTP proxy. requestType then picks whether the body comes back
 * as a byte array, a UTF-8 string or an in-memory InputStream. Each request builds its own client
 * with 10-second timeouts and optional device headers, reports status codes (or substitute codes
 * for exceptions) to an optional HttpResponseListener, and shuts the client down afterwards. The
 * static product and channel setters need to run before the first request with headers, because
 * the User-Agent string is built once and cached in a static field.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The task's own result is always null, so callers receive data only through downloadListener.
 */
public class HttpTask extends BackgroundTask<Object, Integer, Object> {
    /**
     * 0 returns a byte array, 1 an InputStream and 3 a String; any other value, including 2,
     * yields null.
     */
    private int requestType = 0;

    /**
     * 0 sends a POST; any other value sends a GET.
     */
    private int httpMethod = 0;

    /**
     * Status code of the latest response; it is left unchanged when execute itself throws.
     */
    private int responseCode;

    private String url = "";

    /**
     * Receives the request result, which is null when the request failed, the status was not 200
     * or requestType is unknown.
     */
    private DownloadListener downloadListener;

    private ConnectivityManager connectivityManager;

    private int counter = 0;

    /**
     * Set only by doInBackground; once true it stays true for this instance.
     */
    private boolean useProxy = false;

    private boolean flag = false;

    /**
     * Default proxy host; a ctwap access point switches it to a different host before any request
     * is made.
     */
    private String proxyHost = "10.0.0.172";

    /**
     * When true, each request carries the IMEI, map version, User-Agent and s_n headers.
     */
    private boolean withHeaders;

    /**
     * These three statics are shared by all instances and read only by buildUserAgent, whose
     * output is cached after the first call.
     */
    private static String productName;

    private static String productVersion;

    private static String channelId;

    /**
     * Null until the first buildUserAgent call, then reused for all later requests in every
     * instance.
     */
    private static StringBuffer userAgent = null;

    private NetworkHelper networkHelper;

    /**
     * Optional; it gets the real status code, and if reading the body then throws, a second call
     * with a substitute code.
     */
    private HttpResponseListener stateListener;

    /**
     * Only stores settings and fetches the ConnectivityManager through the NetworkHelper
     * singleton. url starts empty, so setUrl is expected before the task runs.
     */
    public HttpTask(Context context, int requestType, int httpMethod, boolean withHeaders) {
        this.requestType = requestType;
        this.httpMethod = httpMethod;
        this.withHeaders = withHeaders;
        networkHelper = NetworkHelper.getInstance(context);
        connectivityManager = networkHelper.getConnectivityManager();
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public final void setStateListener(HttpResponseListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public final Object doInBackground(Object... params) {
        // A null NetworkInfo (no active network) skips proxy detection, and the request is still
        // attempted without a proxy.
        NetworkInfo currNetInfo = connectivityManager.getActiveNetworkInfo();

        if (currNetInfo != null) {
            int currNetType = currNetInfo.getType();

            /*
             * 如果是WIFI,不使用代理
             */
            if (currNetType == ConnectivityManager.TYPE_WIFI) {
            } else if (currNetType == ConnectivityManager.TYPE_MOBILE) {
                // On mobile data the extra info holds the access point name. For example, "CMWAP"
                // lowercases to "cmwap", matches the first branch and enables the proxy with the
                // default host.
                String proxy = currNetInfo.getExtraInfo();

                if (proxy != null) {
                    String proxyLower = proxy.toLowerCase();

                    // indexOf matches substrings, so any name containing one of these markers
                    // counts.
                    if (proxyLower.indexOf("cmwap") != -1) {
                        useProxy = true;
                    } else if (proxyLower.indexOf("ctwap") != -1) {
                        useProxy = true;
                        proxyHost = "10.0.0.200";
                    } else if (proxyLower.indexOf("3gwap") != -1) {
                        useProxy = true;
                    }
                }
            }
        }
        // Only request types 0, 1 and 3 have a case.
        Object object = null;

        switch (requestType) {
            case 0:
                object = requestBytes(url);
                break;
            case 1:
                object = openStream(url);
                break;

            case 3:
                object = requestString(url);
                break;
            default:
                object = null;
                break;
        }

        // Called even when object is null, so the listener has to treat null as failure.
        if (downloadListener != null) {
            downloadListener.downloadEnd(object);
        }

        return null;
    }

    /**
     * 以字节方式返回数据
     * @param url
     * @return byte[] b
     */
    private byte[] requestBytes(String url) {
        // Stays null unless the status is 200 and the whole body is read; failures reach the
        // caller only through stateListener.
        byte[] b = null;
        // A new client for each call; its connection manager is shut down in the finally block, so
        // it cannot serve a second request.
        HttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase httpRequestBase = null;
        if(httpMethod == 0) {
            httpRequestBase = new HttpPost(url);
        } else  {
            httpRequestBase = new HttpGet(url);
        }

        /*
         * 如果是WAP接入点,使用代理
         */
        if (useProxy) {
            HttpParams httpParams = httpClient.getParams();
            // The proxy goes into the client's parameters on port 80.
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, 80));
            httpRequestBase.setParams(httpParams);
        }

        /*
         * 设置请求超时和等待响应的时间为10秒
         */
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        httpRequestBase.setParams(httpParams);
        if(withHeaders) {
            /*
             * 在请求头内加入IMEI和地图的版本号
             */
            httpRequestBase.addHeader("IMEI", DeviceInfo.imei);
            httpRequestBase.addHeader("mv", DeviceInfo.mapVersion);
            // User-Agent and s_n carry the same cached string.
            httpRequestBase.setHeader("User-Agent", buildUserAgent());
            httpRequestBase.addHeader("s_n", buildUserAgent());
        }
        // Advertising compression is why the body below may need inflating.
        httpRequestBase.setHeader("Accept-Encoding", "gzip, deflate");
        HttpResponse httpResponse = null;
        int state = 0;
        try {
            if(httpMethod == 0) {
                httpResponse = httpClient.execute((HttpPost)httpRequestBase);
            } else {
                httpResponse = httpClient.execute((HttpGet)httpRequestBase);
            }
            // Reported before the body is read, so a later read failure produces a second listener
            // call with a substitute code.
            responseCode = httpResponse.getStatusLine().getStatusCode();
            if (stateListener != null) {
                stateListener.setHttpResponseState(responseCode);
            }

            if (responseCode == 200) {
                Header[] contentEncoding = httpResponse.getHeaders("Content-Encoding");
                boolean isGzip = false;
                boolean isDeflate = false;
                // Any Content-Encoding header that contains "gzip", in any letter case, marks the
                // body as gzip, e.g. "GZIP" or "x-gzip"; "deflate" marks it as zlib data.
                if (contentEncoding != null && contentEncoding.length > 0) {
                    // A gzip match breaks the loop, while deflate keeps scanning. With headers
                    // "deflate" then "gzip", isGzip ends true and gzip decoding wins.
                    for (int i = 0; i < contentEncoding.length; i++) {
                        String value = contentEncoding[i].getValue();
                        if (value != null && value.toLowerCase().indexOf("gzip") >= 0) {
                            isGzip = true;
                            break;
                        }
                        if (value != null && value.toLowerCase().indexOf("deflate") >= 0) {
                            isDeflate = true;
                        }
                    }
                }

                if (isGzip || isDeflate) {
                    InflaterInputStream gInputStream = null;
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream content = httpResponse.getEntity().getContent();
                        // Without gzip, a deflate body is read as zlib-wrapped data by
                        // InflaterInputStream.
                        gInputStream = isGzip ? new GZIPInputStream(content) : new InflaterInputStream(content);
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((len = gInputStream.read(buffer)) > 0) {
                            output.write(buffer, 0, len);
                        }
                        output.close();
                        b = output.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown so the outer handlers map it to a substitute status code.
                        throw e;
                    } finally {
                        // Close failures are ignored so they do not replace the result or the
                        // exception already in flight.
                        try {
                            if (gInputStream != null) {
                                gInputStream.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        b = EntityUtils.toByteArray(httpResponse.getEntity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Substitute codes are 413 when the body does not fit in memory, 400 for an
            // IllegalArgumentException during the request, 408 for a socket timeout, 500 for other
            // I/O failures and 503 for anything else.
            state = 413;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            // Aborting releases the connection before the finally block shuts the client down.
            httpRequestBase.abort();
        } catch (IllegalArgumentException e) {
            state = 400;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (SocketTimeoutException e) {
            // This catch has to stay above the IOException catch, its superclass, or the compiler
            // rejects it as unreachable.
            state = 408;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (IOException e) {
            state = 500;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (Exception e) {
            state = 503;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } finally {
            // Runs on every path, including after abort, freeing the connections of this per-call
            // client.
            httpClient.getConnectionManager().shutdown();
        }
        // Null for any non-200 status or any caught failure.
        return b;
    }

    /**
     * 网络请求的结果以字符串方式返回
     */
    private String requestString(String url) {
        // Follows the same steps as requestBytes but decodes the body as text. With no separate
        // socket-timeout catch, a timeout lands in the IOException branch and is reported as 500.
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        HttpRequestBase httpRequestBase = null;
        if(httpMethod == 0) {
            httpRequestBase = new HttpPost(url);
        } else {
            httpRequestBase = new HttpGet(url);
        }

        /*
         * 如果是WAP接入点,使用代理
         */
        if (useProxy) {
            HttpParams httpParams = httpClient.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, 80));
            httpRequestBase.setParams(httpParams);
        }

        /*
         * 设置请求超时和等待响应的时间为10秒
         */
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        httpRequestBase.setParams(httpParams);

        if(withHeaders) {
            /*
             * 在请求头内加入IMEI和地图的版本号
             */
            httpRequestBase.addHeader("IMEI", DeviceInfo.imei);
            httpRequestBase.addHeader("mv", DeviceInfo.mapVersion);
            httpRequestBase.setHeader("User-Agent", buildUserAgent());
            httpRequestBase.addHeader("s_n", buildUserAgent());
        }

        httpRequestBase.setHeader("Accept-Encoding", "gzip, deflate");

        HttpResponse httpResponse = null;
        int state = 0;
        try {
            /*
             * 发起请求,POST
             */
            if(httpMethod == 0) {
                httpResponse = httpClient.execute((HttpPost)httpRequestBase);
            } else { // GET
                httpResponse = httpClient.execute((HttpGet)httpRequestBase);
            }
            responseCode = httpResponse.getStatusLine().getStatusCode();
            if (stateListener != null) {
                stateListener.setHttpResponseState(responseCode);
            }

            /*
             * 如果请求成功
             */
            if (responseCode == 200) {
                Header[] contentEncoding = httpResponse.getHeaders("Content-Encoding");
                boolean isGzip = false;
                boolean isDeflate = false;
                if (contentEncoding != null && contentEncoding.length > 0) {
                    for (int i = 0; i < contentEncoding.length; i++) {
                        String value = contentEncoding[i].getValue();
                        if (value != null && value.toLowerCase().indexOf("gzip") >= 0) {
                            isGzip = true;
                            break;
                        }
                        if (value != null && value.toLowerCase().indexOf("deflate") >= 0) {
                            isDeflate = true;
                        }
                    }
                }

                if (isGzip || isDeflate) {
                    InflaterInputStream gInputStream = null;
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream content = httpResponse.getEntity().getContent();
                        gInputStream = isGzip ? new GZIPInputStream(content) : new InflaterInputStream(content);
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        while ((len = gInputStream.read(buffer)) > 0) {
                            output.write(buffer, 0, len);
                        }
                        output.close();
                        // Decompressed bytes are always decoded as UTF-8, whatever charset the
                        // response declares.
                        result = new String(output.toByteArray(), "utf-8");
                    } catch (Exception e) {
                        // Rethrown without logging, for the outer handlers to map to a status
                        // code.
                        throw e;
                    } finally {
                        try {
                            if (gInputStream != null) {
                                gInputStream.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Here UTF-8 is only the fallback: EntityUtils uses the entity's declared
                    // charset when it names one.
                    result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                }
            }
        } catch (OutOfMemoryError e) {
            state = 413;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (IllegalArgumentException e) {
            state = 400;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (IOException e) {
            // This branch also covers socket timeouts, which are IOExceptions.
            state = 500;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } catch (Exception e) {
            state = 503;
            if (stateListener != null) {
                stateListener.setHttpResponseState(state);
            }
            httpRequestBase.abort();
        } finally {
            // Always releases this call's client, whether the request succeeded, failed or was
            // aborted.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Returns the entity's content, buffered in memory, only for a 200 response. The client's connection manager
     * is shut down in the finally block before this method returns.
     */
    private InputStream openStream(String url) {
        // No Accept-Encoding header is sent on this path, and the body is passed on without any
        // decompression.
        InputStream inputStream = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase httpRequestBase = null;

        if(httpMethod == 0) {
            httpRequestBase = new HttpPost(url);
        } else {
            httpRequestBase = new HttpGet(url);
        }

        if (useProxy) {
            HttpParams httpParams = httpClient.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, 80));
            httpRequestBase.setParams(httpParams);
        }

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        httpRequestBase.setParams(httpParams);
        if(withHeaders) {
            httpRequestBase.addHeader("IMEI", DeviceInfo.imei);
            httpRequestBase.addHeader("mv", DeviceInfo.mapVersion);
            httpRequestBase.setHeader("User-Agent", buildUserAgent());
            httpRequestBase.addHeader("s_n", buildUserAgent());
        }

        HttpResponse httpResponse = null;

        try {
            if(httpMethod == 0) {
                httpResponse = httpClient.execute((HttpPost)httpRequestBase);
            } else {
                httpResponse = httpClient.execute((HttpGet)httpRequestBase);
            }

            responseCode = httpResponse.getStatusLine().getStatusCode();

            if (stateListener != null) {
                stateListener.setHttpResponseState(responseCode);
            }

            if (responseCode == 200) {
                // The whole body is buffered in memory, so the stream stays readable after the
                // finally block shuts the client down. A body too large for memory raises
                // OutOfMemoryError, reported as 413.
                inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
            }
        } catch (OutOfMemoryError e) {
            if (stateListener != null) {
                stateListener.setHttpResponseState(413);
            }
            httpRequestBase.abort();
        } catch (IllegalArgumentException e) {
            if (stateListener != null) {
                stateListener.setHttpResponseState(400);
            }
            httpRequestBase.abort();
        } catch (IOException e) {
            // This method reports I/O failures as 502, not the 500 the other two request methods
            // use.
            if (stateListener != null) {
                stateListener.setHttpResponseState(502);
            }
            httpRequestBase.abort();
        } catch (Exception e) {
            if (stateListener != null) {
                stateListener.setHttpResponseState(503);
            }
            httpRequestBase.abort();
        } finally {
            // Shuts down the connection manager on every path, after the body has already been
            // copied into memory.
            httpClient.getConnectionManager().shutdown();
        }

        // Null unless the status was 200 and buffering succeeded.
        return inputStream;
    }

    /**
     * @param productName the productName to set
     */
    public static void setProductName(String productName) {
        // Takes effect only if called before the first request with headers, because
        // buildUserAgent caches its output.
        HttpTask.productName = productName;
    }

    /**
     * @param productVersion the productVersion to set
     */
    public static void setProductVersion(String productVersion) {
        // Same timing rule as setProductName.
        HttpTask.productVersion = productVersion;
    }

    /**
     * @param channelId the channelId to set
     */
    public static void setChannelId(String channelId) {
        // Same timing rule as setProductName.
        HttpTask.channelId = channelId;
    }

    /**
     * Joins productName_productVersion_channelId with IMEI, serial number, brand, model and SDK
     * level, separated by semicolons. For example, "app", "2.1" and "c7" give a string starting
     * "app_2.1_c7;". A null field appears as the text "null", which is how StringBuffer appends
     * null strings.
     */
    private static String buildUserAgent() {
        String userAgentStr = "";

        try {
            // Only the first call builds the buffer; later calls just convert it to a string.
            if (userAgent == null) {
                userAgent = new StringBuffer();
                userAgent.append(productName).append("_").append(productVersion).append("_")
                    .append(channelId).append(";").append(DeviceInfo.imei).append(";")
                    .append(DeviceInfo.serialNumber).append(";").append(android.os.Build.BRAND)
                    .append(";").append(android.os.Build.MODEL).append(";")
                    .append(android.os.Build.VERSION.SDK);
                // Logged once, when the string is first built.
                DebugLog.log("HttpHandler", "sbUserAgent=" + userAgent);
            }

            userAgentStr = userAgent.toString();
        } catch (Exception e) {
            // On any exception the header value becomes empty, so the request still goes ahead.
            userAgentStr = "";
        }

        return userAgentStr;
    }
}
