package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: the selected entry is drawn large in the middle, its neighbours smaller
 * and fainter above and below. Dragging moves the selection; releasing snaps to it and reports it.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	/** Called on touch-down, so a scrolling parent can stop intercepting the drag. */
	public interface onDisallowTouchListener {
		void onDisallowTouch();
	}

	private List<String> data = new ArrayList<String>();
	protected int selected;
	protected int visibleItems = 5;
	/** Height of the selected entry's text, as a share of one entry's height. */
	protected float textScale = 0.8f;
	private float offset;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener selectListener;
	private onDisallowTouchListener disallowTouchListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	/** Selects the entry equal to item; an unknown item changes nothing. */
	public void setSelected(String item) {
		int index = data.indexOf(item);
		if (index >= 0) {
			selected = index;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	public void setOnDisallowTouchListener(onDisallowTouchListener listener) {
		disallowTouchListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getHeight() / (float) visibleItems;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + (i - selected) * itemHeight + offset;
			float distance = Math.abs(y - centerY) / centerY;
			if (distance >= 1) {
				continue;
			}
			paint.setTextSize(itemHeight * textScale * (1 - distance / 2));
			paint.setAlpha((int) (255 * (1 - distance)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (disallowTouchListener != null) {
				disallowTouchListener.onDisallowTouch();
			}
			onScrollStarted();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Once the drag passes half an entry, the next entry becomes the selected one.
			float itemHeight = getHeight() / (float) visibleItems;
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			onScrollFinished();
			break;
		}
		return true;
	}

	protected void onScrollStarted() {
	}

	protected void onScrollFinished() {
		if (selectListener != null && !data.isEmpty()) {
			selectListener.onSelect(data.get(selected));
		}
	}
}
