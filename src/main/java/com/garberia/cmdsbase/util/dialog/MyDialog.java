package com.garberia.cmdsbase.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garberia.cmdsbase.R;

/**
 * App-styled alert dialog: a title, an optional message or custom view, and up to two buttons.
 * Button listeners get the dialog and dismiss it themselves.
 */
public class MyDialog extends Dialog {

	private TextView titleView;
	private CharSequence title;

	private MyDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	/** Shows the title the dialog was built with, followed by data. */
	public void updateTitleData(String data) {
		titleView.setText(title + data);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private boolean showLine = true;
		private boolean positiveRed;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		/** Title of a dialog that shows a custom view. */
		public Builder setMyViewTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/** Whether the divider under the title is shown (default true). */
		public Builder isShowLine(boolean showLine) {
			this.showLine = showLine;
			return this;
		}

		/** Shows the positive button's text in red, for destructive actions. */
		public Builder setPositiveRed(boolean positiveRed) {
			this.positiveRed = positiveRed;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = context.getString(textId);
			negativeListener = listener;
			return this;
		}

		/** Builds a new dialog from the current settings. */
		public MyDialog create() {
			MyDialog dialog = new MyDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
			dialog.title = title;
			dialog.titleView = (TextView) layout.findViewById(R.id.my_dialog_title);
			dialog.titleView.setText(title);
			layout.findViewById(R.id.my_dialog_line).setVisibility(showLine ? View.VISIBLE : View.GONE);
			if (message != null) {
				TextView messageView = (TextView) layout.findViewById(R.id.my_dialog_message);
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}
			if (view != null) {
				((ViewGroup) layout.findViewById(R.id.my_dialog_content)).addView(view);
			}
			Button positive = (Button) layout.findViewById(R.id.my_dialog_positive);
			setButton(dialog, positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			if (positiveRed) {
				positive.setTextColor(Color.RED);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.my_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** Like AlertDialog.Builder.show: builds from the current settings and shows. */
		public MyDialog show() {
			MyDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private static void setButton(final MyDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
