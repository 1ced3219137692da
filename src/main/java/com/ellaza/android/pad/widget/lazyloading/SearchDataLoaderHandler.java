/*
 * Loads POI result pages in the mode held in the shared ResultContainer.mStateTarget. In mode 1301
 * it runs a keyword or type search or reuses a stored search URL, in 1401 a nearby search around a
 * stored point, and in 1700 a service-point listing. getValues and getNext keep the page number
 * and size, capped at 150 items, and call getSearchResult, which builds the URL and passes it to
 * getDataFromNet. That method runs an HTTP handler whose callbacks clear the matching
 * ResultContainer busy flag, parse the reply and post it to mHandler. mHandler forwards the items
 * to the stored callback and reports to the response listener. getValues must run first, since
 * only it stores that callback.
 */
package com.ellaza.android.pad.widget.lazyloading;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.mapbarmap.DebugManager;
import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.R;
import com.ellaza.android.pad.mapbarmap.ResultContainer;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;

public class SearchDataLoaderHandler implements DataLoaderHandler<POIObject> {
    private int nCurrentPage = 0;
    private int nCurrentCount = 10;

    /**
     * Both data constructors set this to 150; the no-argument constructor leaves it 0, and then
     * every getNext call ends paging at once.
     */
    private int MAX_ITEMS = 0;

    private String mKeyword;
    private String mTypename;
    private String mCity;
    private String mTypeid;
    private boolean mLoading;
    private Context mContext;
    private DataResponseHandler<DataResult<POIObject>> mResponse;
    private DataLoadedCallback<POIObject> mCallback;

    private int mMaxItems;

    /**
     * The constructors cast the context to MapViewActivity, so any other Context throws
     * ClassCastException there.
     */
    private MapViewActivity mapView;
    /**
     * Page counter for reissuing a stored search URL; it starts at 1 and moves independently of
     * nCurrentPage.
     */
    private int i = 1;
    private int currentHttpState = 0;

    /** 请求Http */
    public HttpHandler http;

    /**
     * Message 0 carries a parsed DataResult with the page number in arg1; message -1 marks a
     * download that returned null.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                DataResult<POIObject> result = (DataResult<POIObject>) msg.obj;
                int pageNum = msg.arg1;
                int status = 0;
                // An empty result on page 1 is reported with status -1; on later pages status
                // stays 0 and the callback just gets null.
                if (result == null || result.maxItems == 0) {
                    if (pageNum == 1) {
                        status = -1;
                    }
                    mCallback.dataLoaded(null);
                } else {
                    // mMaxItems latches the count from the first non-empty page and does not
                    // change afterwards.
                    if (mMaxItems == 0) {
                        mMaxItems = result.maxItems;
                    }
                    mCallback.dataLoaded(result.values);

                }
                // addMap fires only for page 1, even when that result is null, and always before
                // resultAvailable.
                if (mResponse != null && pageNum == 1) {
                    mResponse.addMap(result);
                }
                if (mResponse != null) {
                    mResponse.resultAvailable(status, result);
                }
                break;
            case -1: // 错误
                // No toast when the last HTTP state was 200, so a 200 reply that still delivered
                // null data stays silent.
                if (currentHttpState != 200) {
                    Toast.makeText(mContext, R.string.connect_service_fail,
                            Toast.LENGTH_SHORT).show();
                }
                mCallback.dataLoaded(null);
                break;
            default:
                break;
            }
        }
    };

    public SearchDataLoaderHandler() {
    }

    /**
     * Leaves mTypeid null; the 1401 branch uses typeId for its type parameter.
     */
    public SearchDataLoaderHandler(Context _context, String _city,
            String _keyword, String _taypename,
            DataResponseHandler<DataResult<POIObject>> response) {
        MAX_ITEMS = 150;
        mContext = _context;
        mKeyword = _keyword;
        mResponse = response;
        mTypename = _taypename;
        mCity = _city;
        mapView = (MapViewActivity) _context;
    }

    public SearchDataLoaderHandler(Context _context, String _city,
            String _keyword, String _taypename, String _typeid,
            DataResponseHandler<DataResult<POIObject>> response) {
        MAX_ITEMS = 150;
        mContext = _context;
        mKeyword = _keyword;
        mResponse = response;
        mTypename = _taypename;
        mTypeid = _typeid;
        mCity = _city;
        mapView = (MapViewActivity) _context;
    }

    @Override
    public int getMaxItems() {
        return mMaxItems;
    }

    @Override
    public void getValues(DataLoadedCallback<POIObject> callback) {
        mCallback = callback;
        // Incrementing from 0 makes the first request page 1, which mHandler treats as the first
        // page for status and addMap.
        nCurrentPage++;
        getSearchResult(mCity, mKeyword, mTypename, mTypeid, nCurrentPage,
                nCurrentCount, false);
    }

    @Override
    public void getNext(DataLoadedCallback<POIObject> callback) {
        // With 10 per page: after page 14 maxSize is 150, not over the cap, so page 15 is fetched;
        // after page 15 it is 160 > 150, the remainder 150 - 150 is 0, and the callback gets null.
        int maxSize = nCurrentPage * nCurrentCount + nCurrentCount;// 当前显示poi点的总数量
        boolean isOverMaxItems = false;
        int nLastGetCommentCount = 0;// 最后一次请求 ，评论的数量
        DebugManager.println("SearchDataLoaderHandler", "maxSize=" + maxSize);
        DebugManager.println("SearchDataLoaderHandler", "MAX_ITEMS="
                + MAX_ITEMS);
        if (maxSize > MAX_ITEMS) {
            nLastGetCommentCount = MAX_ITEMS - nCurrentPage * nCurrentCount;
            nCurrentCount = MAX_ITEMS;
            isOverMaxItems = true;
        }

        if (isOverMaxItems) {
            if (nLastGetCommentCount <= 0) {
                callback.dataLoaded(null);
                return;
            }
            nCurrentPage++;
            nCurrentCount = nLastGetCommentCount;
            getSearchResult(mCity, mKeyword, mTypename, mTypeid, nCurrentPage,
                    nCurrentCount, false);
        } else {
            nCurrentPage++;
            getSearchResult(mCity, mKeyword, mTypename, mTypeid, nCurrentPage,
                    nCurrentCount, false);
        }
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    /**
     * 获取正常搜索结果
     * 
     * @param city
     *            搜索城市
     * @param keyword
     *            关键字
     * @param typeName
     *            POI属性信息的名称
     * @param typeId
     *            POI属性信息的ID
     * @param pageNum
     *            请求的页数
     * @param rowNum
     *            每页显示的行数
     * @param useCache
     *            true使用缓存，false忽略缓存
     */
    public void getSearchResult(String city, String keyword, String typeName,
            String typeId, int pageNum, int rowNum, boolean useCache) {
        // Cleared only in downloadEnd, so it stays true when mStateTarget matches no case and no
        // request is sent.
        mLoading = true;
        StringBuilder sb = new StringBuilder();
        DebugManager.println("SearchDataLoaderHandler",
                "ResultContainer.mStateTarget==="
                        + ResultContainer.mStateTarget);
        switch (ResultContainer.mStateTarget) {
        case 1301:
            String url;
            // A stored search URL is reused with its &pn=1 replaced by the counter i, so its
            // paging follows i and ignores pageNum and rowNum; e.g. with i at 3 the request asks
            // for &pn=3.
            if (ResultContainer.mSearchUrl != null) {
                url = ResultContainer.mSearchUrl;
                url = url.replace("&pn=1", "&pn=" + i);
                i++;
            } else {
                sb.append("http://service.example/")
                        .append("search/?gb=02&").append("&tp=")
                        .append("1").append("&ch=")
                        .append("UTF-8").append("&fd=4")
                        .append("&rn=").append(rowNum).append("&pn=")
                        .append(pageNum).append("&ct=")
                        .append(Tools.encodeUTF8(city));
                // When the type name equals the keyword only type is sent, otherwise both q and
                // type; typeName must be non-null here, since equals is called on it.
                if (typeName.equals(keyword)) // 属性
                {
                    sb.append("&type=").append(Tools.encodeUTF8(typeName));
                } else // 关键字
                {
                    sb.append("&q=").append(Tools.encodeUTF8(keyword))
                            .append("&type=").append(Tools.encodeUTF8(typeName));
                }
                GeoPoint pt = ResultContainer.mgp;
                // A stored GeoPoint limits the search around it; each E6 coordinate is divided by
                // 10 before getEncryptNum, e.g. 123456789 becomes 12345678.
                if (pt != null) {// 范围搜索
                    sb.append("&cp=")
                            .append(DataAnalysis.getEncryptNum(pt
                                    .getLongitudeE6() / 10))
                            .append(",")
                            .append(DataAnalysis.getEncryptNum(pt
                                    .getLatitudeE6() / 10));
                }
                sb.append("&mg=1");
                url = sb.toString();

            }
            DebugManager.println("SearchDataLoaderHandler", "getSearchResult==="
                    + url);
            // Keyword searches honour the caller's useCache while the 1401 and 1700 branches pass
            // true; dataType 2 selects the POI list parser.
            getDataFromNet(url.toString(), 3,
                    0, useCache,
                    (short) 0, 2,
                    mContext.getResources().getString(
                            R.string.progress_title_wait_please),
                    mContext.getResources().getString(
                            R.string.progress_content_searching), true);
            break;

        case 1401: // 周边搜索
            // The shared search model is created on demand and overwritten with this type and
            // keyword, so other readers of ResultContainer see the latest nearby query.
            if (ResultContainer.searchKey_data == null) { // 实例searchKey_data
                ResultContainer.searchKey_data = new SearchKey_data();
            }
            ResultContainer.searchKey_data.setType(typeName); // 更新数据模型
            ResultContainer.searchKey_data.setKeyword(keyword); // 更新数据模型
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append("http://service.example/").append("search/?gb=02&");
            Point pt;
            // Without a valid stored point no cp, tp, rn, pn or ct parameters are added, and the
            // request carries only type and q.
            if (ResultContainer.searchKey_data != null
                    && Tools.isAvailPoint(ResultContainer.searchKey_data
                            .getPoint())) { // 传入数据模型不为空
                pt = ResultContainer.searchKey_data.getPoint(); // 获取搜索位置坐标点
                String regionName = ResultContainer.searchKey_data.getPoi()
                        .getRegionName(); // 获取当前城市
                String s;
                if (TextUtils.isEmpty(regionName)) {
                    s = "\u5317\u4eac\u5e02"; // 当前城市为空则使用默认城市
                } else {
                    s = regionName;
                }
                ResultContainer.mSearchForm = 1; // 周边搜索冲定位范围发起的搜索
                // 加密坐标
                sbUrl.append("&cp=")
                        .append(DataAnalysis.getEncryptNum(pt.x))
                        .append(",")
                        .append(DataAnalysis.getEncryptNum(pt.y))
                        .append("&m=8000")
                        .append("&tp=2&ch=utf-8&fd=6")
                        .append("&rn=").append(rowNum).append("&pn=")
                        .append(pageNum).append("&ct=")
                        .append(DataAnalysis.encodeUTF8(s));
            }
            // Unlike the keyword branch, this one null-checks typeName and sends typeId, not
            // typeName, as the type.
            if (typeName != null && typeName.equals(keyword)) {// 属性
                sbUrl.append("&type=").append(Tools.encodeUTF8(typeId));
            } else { // 关键字
                sbUrl.append("&q=").append(Tools.encodeUTF8(keyword))
                        .append("&type=").append(Tools.encodeUTF8(typeId));

            }
            DebugManager.println("SearchDataLoaderHandler",
                    "getSearchNearResult===" + sbUrl.toString());
            getDataFromNet(sbUrl.toString(), 3,
                    0, true, (short) 0,
                    2,
                    mContext.getResources().getString(
                            R.string.progress_title_wait_please),
                    mContext.getResources().getString(
                            R.string.progress_content_searching), true);
            break;

        case 1700: // 获取服务点
            // Service points are listed for the city with fixed channel parameters; dataType 1
            // selects the service-point parser.
            sb.append("http://service.example/")
                    .append("channels/?").append("&ct=")
                    .append(Tools.encodeUTF8(city)).append("&ch=")
                    .append("utf-8").append("&tp=")
                    .append("31_8").append("&pn=")
                    .append(pageNum).append("&rn=").append(rowNum)
                    .append("&ktp=oppo&fd=1");
            String url1 = sb.toString();
            DebugManager.println("SearchDataLoaderHandler", "getServiceResult==="
                    + url1);
            getDataFromNet(url1.toString(), 3,
                    0, true, (short) 0,
                    1,
                    mContext.getResources().getString(
                            R.string.progress_title_wait_please),
                    mContext.getResources().getString(
                            R.string.progress_content_get_service_point), true);
            break;
        default:
            break;
        }
    }

    /**
     * Clears the search and nearby busy flags, resets both layer flags on the activity to 1 and
     * cancels the last request; SERVICE_GO is left as it is.
     */
    public void httpCancel() {
        /**
         * 取消上一次请求
         */
        ResultContainer.SEARCH_GO = false;
        ResultContainer.SEARCH_NEAR_GO = false;
        if (mapView != null) {
            mapView.nSearchLayerFlag = 1;
            mapView.nNearbySearchLayerFlag = 1;
        }
        if (http != null) {
            http.cancel(true);
        }
    }

    /**
     * Synchronized only against other calls on this instance; it replaces http, registers a state
     * listener and a download listener, then starts the request. IsShowProgressDialog here only
     * gates the extra state message sent on failure.
     */
    private synchronized void getDataFromNet(String url, int resultType,
            int methodType, boolean useCache, short cacheStyle,
            final int dataType, String progressTitle, String progressContent,
            boolean IsShowProgressDialog) {

        http = new MapHttpHandler(mContext, resultType, methodType, useCache,
                cacheStyle);
        http.setRequestUrl(url);
        http.setHttpHandlerListener(new HttpHandlerStateListener() {

            @Override
            public void setHttpResponseState(HttpHandler http, int state) {
                // Any non-200 state clears the busy flag that matches the current mStateTarget,
                // then the state is recorded for mHandler's toast check.
                if (state != 200) {
                    switch (ResultContainer.mStateTarget) {
                    case 1700:

                        ResultContainer.SERVICE_GO = false;
                        break;
                    case 1301:
                        ResultContainer.SEARCH_GO = false;
                        break;

                    case 1401:
                        ResultContainer.SEARCH_NEAR_GO = false;
                        break;

                    }
                }
                currentHttpState = state;
                DebugManager.println("SearchDataLoaderHandler",
                        "currentHttpState=" + currentHttpState);
            }
        });
        http.setHttpListener(new HttpConnectionListener() {

            @Override
            public void downloadEnd(HttpHandler http, Object data) {
                mLoading = false;
                if (data != null) {
                    switch (dataType) {
                    // Each service point gets this loader's city as its region name before
                    // posting; the parser's result and its values list must be non-null, since the
                    // loop reads them directly.
                    case 1: { // 获取服务点
                        // 解析
                        ResultContainer.SERVICE_GO = false;
                        DataResult<POIObject> result = DataAnalysis
                                .getAfterServiceInfo((String) data);
                        for (int i = 0; i < result.values.size(); i++) {
                            result.values.get(i).setRegionName(mCity);
                        }
                        Message msg = mHandler.obtainMessage(0, result);
                        // arg1 takes nCurrentPage as it stands when the reply arrives, and
                        // mHandler uses it to recognise page 1.
                        msg.arg1 = nCurrentPage;
                        msg.sendToTarget();
                        break;
                    }
                    case 2: { // 查询
                        // The mode is read again at reply time to clear the busy flag for 1301 or
                        // 1401; other modes leave the flags untouched.
                        switch (ResultContainer.mStateTarget) {
                        case 1301: // 查询
                            ResultContainer.SEARCH_GO = false;
                            break;
                        case 1401: // 周边搜索
                            ResultContainer.SEARCH_NEAR_GO = false;
                            break;
                        default:
                            break;
                        }
                        // 解析
                        DataResult<POIObject> result = DataAnalysis
                                .getREQ_POI_LIST2((String) data);
                        DebugManager.println("SearchReslutData", "data=" + data);

                        Message msg1 = mHandler.obtainMessage(0, result);
                        msg1.arg1 = nCurrentPage;
                        msg1.sendToTarget();
                        break;
                    }
                    default:
                        break;
                    }
                } else {
                    // currentHttpState is sent as a bare message code, so only states 0 and -1
                    // reach a handled case; e.g. a 404 falls to default, and the error path comes
                    // from the -1 message below.
                    if (IsShowProgressDialog) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(currentHttpState);
                        }
                    }
                    // On null data a -1 message always follows, so mHandler's error branch
                    // delivers null to the callback.
                    Message msgError = mHandler.obtainMessage(-1);
                    msgError.sendToTarget();
                }
            }
        });
        http.execute();
    }
}
