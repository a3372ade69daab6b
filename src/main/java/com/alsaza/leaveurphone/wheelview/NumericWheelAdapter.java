package com.alsaza.leaveurphone.wheelview;

/**
 * Numbers from min to max, one item each, written with the format when one is given.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Indexes outside the range give null rather than an exception.
			return null;
		}
		int value = minValue + index;
		// With a format such as "%02d", 5 shows as "05".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// The longest number stands at one end of the range.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
