/*
 * A NumberPicker with a shared formatter whose output depends on the static INTERVAL: at 1 it
 * shows values as two-digit numbers, otherwise as minutes in INTERVAL steps with a trailing space.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.smarthome.common.ui.widget.NumberPicker;

import java.util.Locale;

public class HourMinuteNumberPicker extends NumberPicker {

	/**
	 * Static, so setInterval on any instance changes every instance and the shared formatter.
	 */
	public static int INTERVAL = 1;

	public int getInterval() {
		return INTERVAL;
	}

	public void setInterval(int INTERVAL) {
		HourMinuteNumberPicker.INTERVAL = INTERVAL;
	}

	public HourMinuteNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HourMinuteNumberPicker(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HourMinuteNumberPicker(Context context) {
		super(context);
	}

	public static final Formatter HOUR_MINUTE_DIGIT_FORMATTER = new Formatter() {
		final StringBuilder hourBuilder = new StringBuilder();
		final StringBuilder minuteBuilder = new StringBuilder();
		final Object[] formatArgs;
		{
			new java.util.Formatter(hourBuilder, Locale.US);
			new java.util.Formatter(minuteBuilder, Locale.US);
			formatArgs = new Object[1];
		}

		@Override
		public String format(int value) {
			if (INTERVAL == 1) {
				if (value < 10) {
					return "0" + String.valueOf(value);
				} else {
					return String.valueOf(value);
				}
			}
			// These divisions need INTERVAL from 1 to 60; outside that range an integer division
			// by zero throws.
			final int hour = value / (60 /INTERVAL);
			final int tempminute = value % (60 /INTERVAL);
			// Example: INTERVAL 5 gives 12 steps; value 14 becomes 14 % 12 * 5 = 10, shown as "10
			// ".
			final int minute = (value% (60 /INTERVAL))* INTERVAL;
			return  String.valueOf(minute)+" ";
		}
	};
}
