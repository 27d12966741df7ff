package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PickerView whose text shrinks for languages with longer labels.
 */
public class PickerView2 extends PickerView {

	public PickerView2(Context context) {
		super(context);
	}

	public PickerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 0: Chinese (default size); 1: other languages, smaller text. */
	public void setLanguage(int language) {
		textScale = language == 1 ? 0.5f : 0.8f;
		invalidate();
	}
}
