package com.garberia.cmdsbase.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.PixelConvertUtil;

/**
 * Fills in the title bar that screens include from layout/titlebar. Every view but the title
 * starts GONE; each show method makes its view visible and returns it for the caller's listener.
 */
public class TitlebarUtil {

	/** Status bar height in px, measured once by setStateHeight. */
	private static int stateHeight;

	public static TextView showTitleName(Activity activity, int strId) {
		return showTitleName(activity, activity.getString(strId));
	}

	public static TextView showTitleName(Activity activity, String title) {
		TextView tv = (TextView) activity.findViewById(R.id.titlebar_title);
		tv.setText(title);
		return tv;
	}

	public static ImageButton showIbLeft(Activity activity, int drawableId) {
		return showImageButton(activity, R.id.titlebar_ib_left, drawableId);
	}

	public static ImageButton showIbRight(Activity activity, int drawableId) {
		return showImageButton(activity, R.id.titlebar_ib_right, drawableId);
	}

	public static Button showBtnLeft(Activity activity, int strId) {
		return showButton(activity, R.id.titlebar_btn_left, strId);
	}

	public static Button showBtnRight(Activity activity, int strId) {
		return showButton(activity, R.id.titlebar_btn_right, strId);
	}

	private static ImageButton showImageButton(Activity activity, int id, int drawableId) {
		ImageButton ib = (ImageButton) activity.findViewById(id);
		ib.setImageResource(drawableId);
		ib.setVisibility(View.VISIBLE);
		return ib;
	}

	private static Button showButton(Activity activity, int id, int strId) {
		Button btn = (Button) activity.findViewById(id);
		btn.setText(strId);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	/** For screens whose full-screen background shows through the bar. */
	public static void setBackgroundTransparent(Activity activity) {
		activity.findViewById(R.id.titlebar).setBackgroundColor(Color.TRANSPARENT);
	}

	public static void setStateHeight(Activity activity) {
		stateHeight = PixelConvertUtil.getBarHeight(activity);
	}

	/**
	 * Lets the window draw under a translucent status bar and sizes statusBar, the screen's spacer
	 * view, to the height measured by setStateHeight. The callers always pass mode 1.
	 */
	public static void setTranslucentStatus(Activity activity, View statusBar, int mode) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		statusBar.getLayoutParams().height = stateHeight;
		statusBar.requestLayout();
	}
}
