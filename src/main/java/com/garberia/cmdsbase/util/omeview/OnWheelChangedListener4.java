package com.garberia.cmdsbase.util.omeview;

/**
 * Same callback as OnWheelChangedListener, but for WheelView4 wheels.
 */
public interface OnWheelChangedListener4 {
    /**
     * 回调方法
     * @param wheel 滚轮
     * @param oldValue 最老的值
     * @param newValue 新的值
     */
    void onChanged(WheelView4 wheel, int oldValue, int newValue);
}
