package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * E-mail field that suggests the typed name with common mail domains ("name@gmail.com", ...).
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "gmail.com", "yahoo.com", "hotmail.com",
			"outlook.com", "icloud.com", "qq.com", "163.com" };

	public EmailAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThreshold(1);
	}

	/**
	 * Rebuilds the suggestions from the part before "@"; the adapter's filter then keeps those
	 * that start with the typed text.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String name = text.toString();
		int at = name.indexOf('@');
		if (at >= 0) {
			name = name.substring(0, at);
		}
		String[] items = new String[DOMAINS.length];
		for (int i = 0; i < DOMAINS.length; i++) {
			items[i] = name + "@" + DOMAINS[i];
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, items));
		super.performFiltering(text, keyCode);
	}
}
