package com.garberia.cmdsbase.util.omeview;

/**
 * 滚轮滚动结束接口
 * 
 */
public interface OnWheelScrollListener4 {
    /**
     * 在滚轮运动的开始的回调方法
     * @param wheel 滚轮
     */
    void onScrollingStarted(WheelView4 wheel);
    
    /**
     * 在滚轮结束时的回调方法
     * @param wheel 滚轮
     */
    void onScrollingFinished(WheelView4 wheel) throws Exception;
}
