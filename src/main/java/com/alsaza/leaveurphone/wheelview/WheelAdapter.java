/*
 * Supplies wheel item text by index, plus count and maximum length.
 */
package com.alsaza.leaveurphone.wheelview;

public interface WheelAdapter {
	String getItem(int index);
	int getItemsCount();
	int getMaximumLength();
}
