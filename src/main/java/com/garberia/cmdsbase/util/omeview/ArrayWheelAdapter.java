package com.garberia.cmdsbase.util.omeview;

import java.util.Arrays;
import java.util.List;

/**
 * Wheel adapter over a list or an array; each item is shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	public ArrayWheelAdapter(T[] items) {
		this(Arrays.asList(items));
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index).toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
