/*
 * Shows a wheel picker for one value, either in a PopupWindow centered on an anchor view
 * (showDialogWheel) or inside a MyDialog with a title and OK button (getWheelView plus
 * showDialog), depending on the constructor. The wheel is filled from a String list or a String
 * array and starts at the given position. The built-in listeners write the chosen text into a
 * TextView and commit the selected index to the user_setting preferences under key. Some
 * constructors attach a caller's scroll listener instead of a built-in one, and several scroll a
 * ScrollView to its bottom 100 ms after construction. showDialogWheel or getWheelView must run
 * before the adapter setters, because they create wheelView.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dialog.MyDialog;

import java.util.List;

/**
 * 封装滚轮
 * 
 */
public class MyWheel4 {
	private Context context;
	private TextView tv;
	private List<String> list;
	/**
	 * Starting index for the wheel; onListClick and onItemsClick also read it for the initial
	 * text.
	 */
	private Integer position;
	private String key;
	private String[] items;
	/**
	 * Appended to list-based texts; only the first constructor sets it, so elsewhere it stays
	 * empty.
	 */
	private String unit = "";
	private TextView tvUnit = null;
	/**
	 * Anchor for the popup in showDialogWheel; most constructors set it to tv itself.
	 */
	private View view;
	private LayoutInflater inflater;
	private PopupWindow Popwheel;
	private View layout;
	private WheelView wheelView;
	public static boolean isScrolled;
	/**
	 * Last chosen list entry; it is appended to the dialog title when the dialog is built and is
	 * empty at that point.
	 */
	private String selectData = "";
	/**
	 * Assigned by showDialog; read by the OK button and by onListClick's listener.
	 */
	public MyDialog myWheelDialog;

	public MyWheel4(Context context, TextView tv, List<String> list,
			int position, ScrollView sc, String wheelViewTitle, String unit) {
		this.context = context;
		this.tv = tv;
		this.view = tv;
		this.list = list;
		this.position = position;
		this.unit = unit;
		// The wheel must exist before the adapter and listener are attached, and showDialog comes
		// after so that the dialog holds the filled wheel.
		this.wheelView = getWheelView();
		setListAdapter();
		onListClick();
		showDialog(wheelViewTitle);
		tv.setText(list.get(position) + this.unit);
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper, so the scroll runs 100 ms later on
		// that thread rather than during construction.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sc.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	public MyWheel4(Context context, TextView tv, String[] items, String key,
			Integer position) {
		this.context = context;
		this.tv = tv;
		this.view = tv;
		this.items = items;
		this.key = key;
		this.position = position;
		// The popup appears at once, the wheel is filled afterwards, and onItemsClick sets tv and
		// saves later selections.
		showDialogWheel();
		setArrayAdapter();
		onItemsClick();
	}

	public MyWheel4(Context context, TextView tv, String[] items, String key,
			int position, OnWheelScrollListener listener, View view, ScrollView SV) {
		this.context = context;
		this.tv = tv;
		this.view = tv;
		this.items = items;
		this.key = key;
		this.position = position;
		// Made visible now and hidden again by setOnClick when the popup is dismissed; the field
		// view still points at tv.
		view.setVisibility(View.VISIBLE);
		tv.setText(items[position]);
		showDialogWheel();
		setArrayAdapter();
		setOnClick(view);
		// Only the caller's listener is attached, so this constructor saves nothing to preferences
		// itself.
		wheelView.addScrollingListener(listener);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SV.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	public MyWheel4(Context context, TextView tv, String[] items, String key,
			int position, OnWheelScrollListener listener, ScrollView SV) {
		this.context = context;
		this.tv = tv;
		this.view = tv;
		this.items = items;
		this.key = key;
		this.position = position;
		tv.setText(items[position]);
		showDialogWheel();
		setArrayAdapter();
		wheelView.addScrollingListener(listener);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SV.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	public MyWheel4(Context context, TextView tv, List<String> list,
			int position, TextView tvUnit, View view, ScrollView sc,
			String title) {
		this.context = context;
		this.tv = tv;
		this.view = tv;
		this.list = list;
		this.tvUnit = tvUnit;
		this.position = position;
		wheelView = getWheelView();
		setListAdapter();
		onListClick();
		showDialog(title);
		// Same dialog route as the first constructor, but the unit TextView is shown and unit
		// stays empty.
		tvUnit.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sc.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);

	}

	public MyWheel4(Context context, TextView tv, View view, List<String> list,
			int position, TextView tvUnit) {
		this.context = context;
		this.tv = tv;
		this.tvUnit = tvUnit;
		// The popup is anchored to this separate view rather than to tv.
		this.view = view;
		this.list = list;
		this.position = position;
		showDialogWheel();
		setListAdapter();
		onListClick();
	}

	public MyWheel4(Context context, View view, List<String> list,
			OnWheelScrollListener listener, int position) {
		this.context = context;
		this.view = view;
		this.list = list;
		this.position = position;
		showDialogWheel();
		setListAdapter();
		// With no TextView, the caller's listener is the only reaction to scrolling.
		wheelView.addScrollingListener(listener);
	}

	private void showDialogWheel() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(
				R.layout.dialog_more_wheel_layout4, null);
		// Focusable popup that spans the full width and wraps its content height; showAtLocation
		// needs view to be attached to a window.
		Popwheel = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Popwheel.setBackgroundDrawable(new BitmapDrawable());
		Popwheel.showAtLocation(view, Gravity.CENTER, 0, 0);
		// wheelView comes from this popup's layout, which is why the adapters can only be set
		// after this call.
		wheelView = (WheelView) layout
				.findViewById(R.id.measure_wheel_food_name);
		wheelView.setVisibleItems(7);
	}

	private WheelView getWheelView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the same layout without a popup; the wheel lives inside layout, which the
		// dialog later shows.
		layout = inflater.inflate(
				R.layout.dialog_more_wheel_layout4, null);
		wheelView = (WheelView) layout
				.findViewById(R.id.measure_wheel_food_name);
		wheelView.setVisibleItems(7);
		return wheelView;
	}

	private MyDialog getWheelViewDialog(final String wheelViewTitle) {
		MyDialog.Builder builder = new MyDialog.Builder(context);

		Log.v("MyWheel4::getWheelViewDialog", "selectData=" + selectData);
		// selectData is still empty when this runs from a constructor, so the title is the given
		// text; later picks change it through updateTitleData.
		builder.setMyViewTitle(wheelViewTitle + selectData);

		builder.setView(wheelView);
		String okStr = "ok";
		// A getLanguage result of 1 switches the button label; any other value keeps "ok".
		if (Constant.getLanguage(context) == 1) {
			okStr = "完成";
		}
		builder.setPositiveButton(okStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the field, which showDialog assigns before the dialog can be
						// clicked.
						myWheelDialog.dismiss();
					}
				});
		builder.setView(layout);
		builder.isShowLine(false);
		return builder.create();
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog(String wheelViewTitle) {
		myWheelDialog = getWheelViewDialog(wheelViewTitle);
		myWheelDialog.show();
	}

	public void setListAdapter() {
		wheelView.setAdapter(new ArrayWheelAdapter<String>(list));
		// position must be a valid index into list, because the initial text lookups use it
		// directly.
		wheelView.setCurrentItem(position);
	}

	public void setArrayAdapter() {
		wheelView.setAdapter(new ArrayWheelAdapter<String>(items));
		wheelView.setCurrentItem(position);
	}

	public void onItemsClick() {
		// unit is empty in every array-based constructor, so this text matches what the scroll
		// listener writes later.
		tv.setText(items[position] + unit);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int selectedId = wheel.getCurrentItem();
				tv.setText(items[selectedId]);
				saveNewValue(selectedId);
			}
		});
	}

	public void onListClick() {

		String displayTitle = list.get(position) + unit;

		tv.setText(displayTitle);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int selectedId = wheel.getCurrentItem();
				// Reads the settled index; index 2 of ["50", "55", "60"] with unit " kg" shows "60
				// kg" and stores 2.
				tv.setText(list.get(selectedId) + unit);
				selectData = list.get(selectedId);
				Log.v("MyWheel4::onListClick", "selectData=" + selectData);
				Log.v("MyWheel4::onListClick", tv.getText().toString());
				saveNewValue(selectedId);
				// Refreshes the dialog title with the chosen entry.
				myWheelDialog.updateTitleData(selectData);

				if (tvUnit != null) {
					tvUnit.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void saveNewValue(int selectedId) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_setting", Context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		// Stores the index, not the text; commit writes synchronously, so each settled scroll does
		// one write on this thread.
		editor.putInt(key, selectedId).commit();
	}

	public void dismiss() {
		// Closes only the popup created by showDialogWheel; the dialog route closes through its OK
		// button.
		Popwheel.dismiss();
	}

	public void setOnClick(final View v) {
		// Replaces any earlier dismiss listener; v is hidden whenever the popup closes, whether
		// from an outside touch or dismiss().
		Popwheel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				v.setVisibility(View.GONE);
			}
		});
	}
}
