/*
 * Loads comment entries for one id page by page. getValues asks for page 1 and getNext for later
 * pages; getComment builds the query URL and runs an HTTP handler whose download callback parses
 * the reply and posts it to mHandler, which is created on the constructing thread's looper.
 * mHandler hands the items to the stored callback and reports a status to the response listener.
 * Page number, page size, the 150-item cap and the last HTTP state are fields shared across these
 * calls, and getValues must run first, as only it stores the callback mHandler uses.
 */
package com.ellaza.android.pad.widget.lazyloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.mapbarmap.DebugManager;
import com.ellaza.android.pad.mapbarmap.R;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;

public class CommmentDataLoaderHandler implements DataLoaderHandler<POIObject>{
    private int nCurrentPage = 0;
    private int nCurrentCount = 5;
    private int MAX_ITEMS = 0;
    private String mNid;
    private boolean mLoading;
    private Context mContext;
    private DataResponseHandler<DataResult<POIObject>> mResponse;
    private DataLoadedCallback<POIObject> mCallback;
    /**
     * Message 0 carries a parsed DataResult with its page number in arg1; message -1 means the
     * download returned null.
     */
    private Handler mHandler = new Handler(){
       
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                DataResult<POIObject> result = (DataResult<POIObject>)msg.obj;
                int pageNum = msg.arg1;
                int status = 0;
                
                // An empty page 1 reports status -1 to the listener; an empty later page keeps
                // status 0 and ends the list with a null delivery.
                if (result == null || result.maxItems == 0) {
                    if (pageNum == 1) {
                        status = -1;
                    }
                    mCallback.dataLoaded(null);
                } else {
                    // Only the first non-empty page sets the total that getMaxItems reports.
                    if (mMaxItems == 0) {
                        mMaxItems = result.maxItems;
                    }
                    mCallback.dataLoaded(result.values);
                    
                }
                if (mResponse != null) {
                    mResponse.resultAvailable(status, result);
                }
                break;
            case -1:   //错误
                // No toast if the last recorded state was 200, so a 200 reply with a null body
                // fails quietly.
                if (currentHttpState != 200) {
                    Toast.makeText(
                            mContext,
                            R.string.connect_service_fail,
                            Toast.LENGTH_SHORT).show();
                }
                mCallback.dataLoaded(null);
                break;
            default:
                break;
            }
        }
    };
    private int mMaxItems;
    private int currentHttpState = 0;
    
    
    public CommmentDataLoaderHandler(Context _context,String _nid, DataResponseHandler<DataResult<POIObject>> response) {
        MAX_ITEMS = 150;
        mContext = _context;
        mNid = _nid;
        mResponse = response;
    }
    
    @Override
    public int getMaxItems() {
        return mMaxItems;
    }
    
    @Override
    public void getNext(DataLoadedCallback<POIObject> callback) {
        // maxSize counts items once the next page is in; with 5 per page, after page 30 it is 155
        // > 150, the remainder is 150 - 150 = 0, and paging ends.
        int maxSize = nCurrentPage * nCurrentCount + nCurrentCount;// 当前显示poi点的总数量
        boolean isOverMaxItems = false;
        int nLastGetCommentCount = 0;// 最后一次请求 ，评论的数量

        if (maxSize > MAX_ITEMS) {
            nLastGetCommentCount = MAX_ITEMS - nCurrentPage * nCurrentCount;
            nCurrentCount = MAX_ITEMS;
            isOverMaxItems = true;
        }

        if (isOverMaxItems) {
            // A zero or negative remainder sends no request and gives the callback null.
            if (nLastGetCommentCount <= 0) {
                callback.dataLoaded(null);
                return;
            }
            nCurrentPage++;
            nCurrentCount = nLastGetCommentCount;
            getComment(mNid, nCurrentPage, nCurrentCount, false);
        } else {
            nCurrentPage++;
            getComment(mNid, nCurrentPage, nCurrentCount, false);
        }
    }
    
    @Override
    public void getValues(DataLoadedCallback<POIObject> callback) {
        mCallback = callback;
        // nCurrentPage starts at 0, so the first request is page 1, which mHandler treats as the
        // first page.
        nCurrentPage++;
        getComment(mNid, nCurrentPage, nCurrentCount, false);
        
    }
    
    @Override
    public boolean isLoading() {
        return mLoading;
    }
    
    
    /**
     * 获取评论
     * @param _nid  id
     * @param pageNum  页数
     * @param rowNum   每页多少行
     * @param useCache  是否使用缓存
     * */
    public void getComment(String _nid, int pageNum, int rowNum, boolean useCache){
        // Cleared only when downloadEnd runs.
        mLoading = true;
        StringBuilder sb = new StringBuilder();
        sb.append("http://service.example/").append("search/?gb=02&")
        .append("&tp=").append(41+"_"+1)
        .append("&ch=").append("UTF-8")
        .append("&pn=").append(pageNum)
        .append("&rn=").append(rowNum);
                    // Without an id the query carries no q parameter.
                    if (!TextUtils.isEmpty(_nid)) {
                        sb.append("&q=").append(_nid);
                    }
        String url = sb.toString();
        DebugManager.println("CommmentDataLoaderHandler", "getComementUrl===" + url);

        HttpHandler http = new MapHttpHandler(mContext,
                3, 0, useCache, (short) 2);
        http.setRequestUrl(url);
        http.setHttpHandlerListener(new HttpHandlerStateListener() {
            
            @Override
            public void setHttpResponseState(HttpHandler http, int state) {
                // Kept for mHandler's error branch, which toasts only for states other than 200.
                currentHttpState = state;
                DebugManager.println("CommmentDataLoaderHandler",
                            "currentHttpState=" + currentHttpState);
            }
        });
        http.setHttpListener(new HttpConnectionListener() {

            @Override
            public void downloadEnd(HttpHandler http, Object data) {
                mLoading = false;
                Log.e("tag", "data="+data);
                if (data != null) {
                        DataResult<POIObject> result = DataAnalysis.getAllCommentinfos((String)data);
                        Log.e("tag", "result="+result);
                        Message msg = mHandler.obtainMessage(0, result);
                        // pageNum is fixed per request, so mHandler sees the page this reply
                        // belongs to.
                        msg.arg1 = pageNum;
                        msg.sendToTarget();
                    
                   
                } else {
                    Message msg = mHandler.obtainMessage(-1);
                    msg.sendToTarget();
                }
            }
        });
        http.execute();
    }
}
