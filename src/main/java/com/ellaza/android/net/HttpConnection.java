/*
 * Defines how an HTTP request is configured and run. Callers set the URL, method, request type,
 * post data, gzip, cache options and listeners, then call execute. Results and state changes come
 * back through the listener interfaces.
 */
package com.ellaza.android.net;

/**
 * 用于Http请求的连接接口
 */
public interface HttpConnection {

	/**
	 * 请求方式,get,post
	 */
	public final static int MAPBAR_HTTP_POST = 0;

	/**
	 * post的请求方式是分为两种，一种是发送IO流，另外一种是发送Bytes数组 以下两个常量对于两种方式的区别
	 */
	public final static int MAPBAR_HTTP_GET = 1;
	/**
	 * Constant groups reuse values; for example, MAPBAR_HTTP_POST and MAPBAR_HTTP_GETBYTES are
	 * both 0. A value only has meaning for the setter it is passed to.
	 */
	public final static int MAPBAR_HTTP_SENDDATA = 2;
	
	
	public final static int MAPBAR_HTTP_GETBYTES = 0; //request使用byte流方式
	public final static int MAPBAR_HTTP_GETBYTESBYGET = 4;
	public final static int MAPBAR_HTTP_GETINPUTSTREAM =1 ;
	public final static int MAPBAR_HTTP_GETSTRING = 3;

	/*
	 *  MapBar_Http_ConnectFailed 连接失败
	 *  MapBar_Http_ConnectSucc   连接成功，
	 *  MapBar_Http_SendRequestFailed 发送请求失败 ，
	 *  MapBar_Http_Read 读取有效数据
	 *  MapBar_Http_ReadFail 读取无效数据
	 *  Mapbar_Http_ReadFinish 读取结束
	 */
	public final static int Mapbar_Http_ConnectFailed = 0;
	public final static int Mapbar_Http_ConnectSucc = 1;
	public final static int Mapbar_Http_SendRequestFailed = 2;
	public final static int Mapbar_Http_Read = 3 ;
	public final static int Mapbar_Http_ReadFail = 5;
	/**
	 * ReadFinish is 4 and ReadFail is 5, so the numbers do not follow the order of the list above.
	 */
	public final static int Mapbar_Http_ReadFinish = 4;
	
	final static public int MAPBAR_HTTP_ALIPAY = 5;
	

	 /**
	  * Values for setCacheStyle.
	  */
	 final static public short MAPBAR_CACHE_SYTLE_DEFUALT = 0;//系统默认缓存
	 final static public short MAPBAR_CACHE_SYTLE_TODAY = 1;
	 final static public short MAPBAR_CACHE_SYTLE_ANHOUR = 2;//同一小时内不过期
	 
	 void setHttpHandlerListener(HttpHandlerStateListener listener);
		void setHttpListener(HttpConnectionListener downloadListener);

	void setStateChangeListener(HttpStateListener smsHandler);

	void setRequestUrl(String url);

	void setPostData(byte[] data);

	/**
	 * Takes MAPBAR_HTTP_POST or MAPBAR_HTTP_GET.
	 */
	void setRequestMethod(int method); //判断post,get
	
	/**
	 * Takes one of the MAPBAR_HTTP_GET* result-type constants.
	 */
	void setRequestType(int type); //判断二进制流还是String

	void setUseGzip(boolean gzip);

	boolean cancel(boolean gzip);

	/**
	 * Runs the request using all settings made before the call.
	 */
	void execute();

	void setStateId(int stateId);
	
	public void setCacheStyle(short m);
	void setUseCache(boolean isUseCache);
}
