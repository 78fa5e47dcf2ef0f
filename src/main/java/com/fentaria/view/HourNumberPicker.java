/*
 * A NumberPicker whose shared formatter turns each value into an hh:mm time in 10-minute steps,
 * six steps per hour.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.smarthome.common.ui.widget.NumberPicker;

import java.util.Locale;

public class HourNumberPicker extends NumberPicker {

	public static final int INTERVAL = 10;

	public HourNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HourNumberPicker(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HourNumberPicker(Context context) {
		super(context);
	}

	public static final Formatter HOUR_MINUTE_DIGIT_FORMATTER = new Formatter() {
		final StringBuilder hourBuilder = new StringBuilder();
		final StringBuilder minuteBuilder = new StringBuilder();
		final java.util.Formatter hourFormatter;
		final java.util.Formatter minuteFormatter;
		final Object[] formatArgs = new Object[1];
		{
			hourFormatter = new java.util.Formatter(hourBuilder, Locale.US);
			minuteFormatter = new java.util.Formatter(minuteBuilder, Locale.US);
		}

		@Override
		public String format(int value) {
			// Example: value 13 gives hour 13 / 6 = 2 and minute 13 % 6 * 10 = 10, shown as
			// "02:10".
			final int hour = value / 6;
			final int minute = value % 6 * 10;

			// Each java.util.Formatter appends to its builder, so both are emptied first or
			// toString would also return earlier results.
			hourBuilder.delete(0, hourBuilder.length());
			minuteBuilder.delete(0, minuteBuilder.length());

			// %02d pads to two digits, so 5 becomes "05".
			hourFormatter.format("%02d", hour);

			minuteFormatter.format("%02d", minute);
			return hourFormatter.toString() + ":"
					+ minuteFormatter.toString();
		}
	};
}
