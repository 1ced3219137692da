/*
 * Listener for real-time traffic operations: onStateChanged reports which operation became ready
 * and whether its network response succeeded.
 */
package com.ellaza.android.net;

/**
 * 实时路况操作状态监听。
 */
public interface TmcStateListener {
    /**
     * Operation codes passed as operType.
     */
    public static final int TMC_OPERATION_SEARCH_READY = 0;
    public static final int TMC_OPERATION_CITY_READY = 1;
    public static final int TMC_OPERATION_OPEN_READY = 2;

    /**
     * Result codes passed as responeState.
     */
    public static final int TMC_RESPONE_STATE_SUCCESSED = 0;
    public static final int TMC_RESPONE_STATE_FAILED = 1;

    /**
     * 操作返回状态
     * 
     * @param operType TMC_OPERATION_SEARCH_READY:查询状态就绪.<br>
     *            TMC_OPERATION_CITY_READY:切换地图状态就绪.<br>
     *            TMC_OPERATION_OPEN_READY:打开状态就绪.<br>
     * @param responeState 网络状态<br>
     *            TMC_RESPONE_STATE_SUCCESSED:成功<br>
     *            TMC_RESPONE_STATE_FAILED:失败<br>
     */
    void onStateChanged(int operType, int responeState);
}
