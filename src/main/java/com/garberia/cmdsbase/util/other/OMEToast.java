package com.garberia.cmdsbase.util.other;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.cmdsbase.R;

/**
 * App-wide toasts. show reuses one Toast, so a new text replaces the one on screen instead of
 * queueing behind it.
 */
public class OMEToast {

	private static Toast toast;

	public static void show(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public static void show(Context context, int strId) {
		show(context, context.getString(strId));
	}

	/**
	 * Centred toast with a title and two lines, e.g. the sign-in reward.
	 */
	public static void showView(Context context, String title, String line1, String line2) {
		View view = LayoutInflater.from(context).inflate(R.layout.ome_toast, null);
		((TextView) view.findViewById(R.id.ome_toast_title)).setText(title);
		((TextView) view.findViewById(R.id.ome_toast_line1)).setText(line1);
		((TextView) view.findViewById(R.id.ome_toast_line2)).setText(line2);
		Toast viewToast = new Toast(context.getApplicationContext());
		viewToast.setView(view);
		viewToast.setDuration(Toast.LENGTH_LONG);
		viewToast.setGravity(Gravity.CENTER, 0, 0);
		viewToast.show();
	}
}
