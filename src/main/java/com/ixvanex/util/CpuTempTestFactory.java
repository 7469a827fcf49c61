package com.ixvanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Tests whether the phone has a CPU temperature file, using the probe of temp, and stores the
 * result as the preference issupport.
 */
public class CpuTempTestFactory {
	public interface cputemp_test_listener {
		public void on_test_finish(boolean issupport, String url, int method);
	}

	Context context;
	cputemp_test_listener listener;
	private Handler handler = new Handler();

	public CpuTempTestFactory(Context context) {
		this.context = context;
	}

	public void setCpuTempTestListener(cputemp_test_listener listener) {
		this.listener = listener;
	}

	/**
	 * The result is stored at once; the listener runs later on this thread's looper, as it sets
	 * views.
	 */
	public void start_test() {
		temp probe = new temp();
		final boolean issupport = probe.getCpuTemp() != 0;
		// temp reads a plain one-line value, method 0.
		final String url = issupport ? probe.cputemp[probe.num] : "";
		SharedPreferences.Editor mEditor = context.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE).edit();
		mEditor.putBoolean("issupport", issupport);
		mEditor.commit();
		handler.post(new Runnable() {
			public void run() {
				listener.on_test_finish(issupport, url, 0);
			}
		});
	}
}
