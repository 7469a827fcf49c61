package com.ixvanex.util;

import android.os.Handler;

import java.io.File;

/**
 * Reads the battery current in mA (negative while discharging) from the first of the known
 * battery current files that gives a value.
 */
public class CurrentReaderFactory {
	public interface battery_current_test_listener {
		public void on_test_finish(boolean issupport, String url, boolean convert);
	}

	static final String[] urls = {
			"/sys/class/power_supply/battery/current_now",
			"/sys/class/power_supply/battery/batt_current",
			"/sys/class/power_supply/battery/smem_text" };
	/**
	 * True for a file in microamperes, which is divided by 1000.
	 */
	static final boolean[] converts = { true, false, false };

	battery_current_test_listener listener;
	private Handler handler = new Handler();

	public void setCurrentTestListener(battery_current_test_listener listener) {
		this.listener = listener;
	}

	/**
	 * The listener runs later on this thread's looper, as it sets views.
	 */
	public void start_test() {
		int found = -1;
		for (int i = 0; i < urls.length && found < 0; i++) {
			if (read(i) != null)
				found = i;
		}
		final boolean issupport = found >= 0;
		final String url = issupport ? urls[found] : "";
		final boolean convert = issupport && converts[found];
		handler.post(new Runnable() {
			public void run() {
				listener.on_test_finish(issupport, url, convert);
			}
		});
	}

	/**
	 * @return the battery current in mA, or null when no file gives one
	 */
	public static Long getValue() {
		for (int i = 0; i < urls.length; i++) {
			Long value = read(i);
			if (value != null)
				return value;
		}
		return null;
	}

	static Long read(int i) {
		File file = new File(urls[i]);
		if (!file.exists())
			return null;
		// The attribute-text form holds "field: value" lines.
		if (urls[i].endsWith("smem_text"))
			return BattAttrTextReader.getValue(file, "batt_discharge_current", "batt_current");
		try {
			long value = Long.parseLong(FreReader.readFileByLines(file).trim());
			return converts[i] ? value / 1000 : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
