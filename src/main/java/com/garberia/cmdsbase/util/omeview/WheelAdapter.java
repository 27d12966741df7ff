package com.garberia.cmdsbase.util.omeview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	
	/**
	 * 返回总的数量
	 */
	public int getItemsCount();
	
	/**
	 * 根据索引返回相关数据
	 */
	public String getItem(int index);
	
	/**
	 * 返回最长字符串的长度，它用于确定巧妙的调整宽度的大小
	 */
	public int getMaximumLength();
}
