/*
 * Tests the wheel view by building it with an adapter, measuring and laying it out at its own
 * preferred size, reading back what it draws through Robolectric's canvas shadow, and moving it
 * with synthetic down, move and up touch events. The cases cover which items and label are
 * visible, wrapping on a cyclic wheel against stopping at the ends of a plain one, and how the
 * numeric adapter formats values and reports its maximum text length. Layout must come before any
 * drag, because the drag and item height helpers read the view's height.
 */
package com.alsaza.leaveurphone.wheelview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void wheelShowsItsItemsWithItsLabelAndADragMovesIt() {
		WheelView wheel = wheel(new NumericWheelAdapter(0, 59, "%02d"), false);
		wheel.setCurrentItem(5);
		// With item 5 current and five rows shown, items 3 to 7 are drawn in order, then the label
		// last.
		assertEquals(List.of("03", "04", "05", "06", "07", "分"), drawnText(wheel));

		// Dragging up by two item heights moves the current item from 5 to 7; the following
		// downward drag of one height brings it back to 6.
		drag(wheel, 2 * itemHeight(wheel));
		assertEquals(7, wheel.getCurrentItem());
		drag(wheel, -itemHeight(wheel));
		assertEquals(6, wheel.getCurrentItem());
	}

	@Test
	public void aCyclicWheelWrapsAndAPlainOneStopsAtItsEnds() {
		WheelView cyclic = wheel(new NumericWheelAdapter(0, 5), true);
		// At item 0 a cyclic wheel of six items fills the two rows above with 4 and 5, wrapping
		// from the end of the range.
		assertEquals(List.of("4", "5", "0", "1", "2", "分"), drawnText(cyclic));
		drag(cyclic, -itemHeight(cyclic));
		assertEquals(5, cyclic.getCurrentItem());
		drag(cyclic, itemHeight(cyclic));
		assertEquals(0, cyclic.getCurrentItem());

		WheelView plain = wheel(new NumericWheelAdapter(0, 5), false);
		// A plain wheel draws nothing above item 0, so only three items and the label appear.
		assertEquals(List.of("0", "1", "2", "分"), drawnText(plain));
		drag(plain, -itemHeight(plain));
		// Dragging down at the first item leaves it at 0, and dragging up at the last item below
		// leaves it at 5.
		assertEquals(0, plain.getCurrentItem());
		plain.setCurrentItem(5);
		drag(plain, itemHeight(plain));
		assertEquals(5, plain.getCurrentItem());
	}

	@Test
	public void numericAdapterFormatsItsRange() {
		NumericWheelAdapter minutes = new NumericWheelAdapter(0, 59, "%02d");
		assertEquals(60, minutes.getItemsCount());
		assertEquals("05", minutes.getItem(5));
		assertEquals("59", minutes.getItem(59));
		// Index 60 lies outside 0 to 59, so the adapter returns null.
		assertNull(minutes.getItem(60));
		assertEquals(2, minutes.getMaximumLength());

		NumericWheelAdapter hours = new NumericWheelAdapter(0, 5);
		assertEquals("5", hours.getItem(5));
		assertEquals(1, hours.getMaximumLength());
		// For -10 to 5 the longest value is "-10", whose minus sign makes three characters.
		assertEquals(3, new NumericWheelAdapter(-10, 5).getMaximumLength());
	}

	private static WheelView wheel(WheelAdapter adapter, boolean cyclic) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel("分");
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		return wheel;
	}

	/** The item height: the view shows five items. */
	private static int itemHeight(WheelView wheel) {
		return wheel.getHeight() / 5;
	}

	private static List<String> drawnText(WheelView wheel) {
		Canvas canvas = new Canvas();
		wheel.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> text = new ArrayList<String>();
		// Every drawText call is recorded in order, which is why the label comes after the items.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			text.add(shadow.getDrawnTextEvent(i).text);
		}
		return text;
	}

	/** Drags a finger up by the given pixels; a negative value drags down. */
	private static void drag(WheelView wheel, int up) {
		// The gesture starts at the vertical centre of the view.
		float y = wheel.getHeight() / 2.0f;
		// Event times step by 10 ms from a down time of 0, and x stays at 10 so the gesture is
		// purely vertical.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - up, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - up, 0));
	}
}
