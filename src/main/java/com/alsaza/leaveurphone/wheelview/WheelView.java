package com.alsaza.leaveurphone.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of the adapter's items: the current item stands in the middle with its label and
 * the items around it above and below. A vertical drag moves the current item one item per item
 * height; a cyclic wheel wraps past either end, others stop there.
 */
public class WheelView extends View {

	/**
	 * The middle item and two on each side: offsets -2 to 2.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;
	private float dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = wrap(index, count);
		} else {
			// A wheel that doesn't wrap stops at the first or last item.
			index = Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	/** The index a cyclic wheel shows for any index, past either end included. */
	private static int wrap(int index, int count) {
		// Java's % keeps the sign, hence the second add: with 5 items -1 gives 4 and 7 gives 2.
		return (index % count + count) % count;
	}

	private int getItemHeight() {
		// 24 px text gives a 36 px item.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// Two spare characters beside the longest item and the label, each sized as a "0".
		int chars = (adapter == null ? 0 : adapter.getMaximumLength()) + (label == null ? 0 : label.length()) + 2;
		int width = (int) (paint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight();
		// With 24 px text: 5 items of 36 px, 180 px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2.0f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(Color.LTGRAY);
		// A band behind the middle item marks the current one.
		canvas.drawRect(0, centerY - itemHeight / 2.0f, getWidth(), centerY + itemHeight / 2.0f, paint);
		float x = getPaddingLeft() + paint.measureText("0") / 2;
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				// Past either end of a wheel that doesn't wrap, the slot stays empty.
				continue;
			}
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// A third of the text size below each slot's centre puts the baseline so the text
			// looks centred.
			canvas.drawText(adapter.getItem(index), x, centerY + offset * itemHeight + TEXT_SIZE / 3.0f, paint);
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			// The label follows the current item's text and one space.
			canvas.drawText(label, x + paint.measureText(adapter.getItem(currentItem) + " "), centerY + TEXT_SIZE / 3.0f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragged = 0;
			// Taking the down event is what lets the move events arrive.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the following items to the middle.
			dragged += lastTouchY - event.getY();
			lastTouchY = event.getY();
			// The cast drops partial items, which stay in dragged: 50 px at 36 px per item moves
			// one and keeps 14.
			int items = (int) (dragged / getItemHeight());
			if (items != 0) {
				dragged -= items * getItemHeight();
				// setCurrentItem wraps or clamps, so a fast drag can't leave the range.
				setCurrentItem(currentItem + items);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
