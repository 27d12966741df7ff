package com.garberia.cmdsbase.util.omeview;

/**
 * 轮切换消息
 */
public interface OnWheelChangedListener {
    /**
     * 回调方法
     * @param wheel 滚轮
     * @param oldValue 最老的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
