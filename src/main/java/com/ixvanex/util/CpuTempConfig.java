/*
 * Chooses the CPU temperature source path and read method from stored preferences, and refreshes
 * that configuration from a server on a background thread. The constructor applies the stored
 * values first, then starts a fetch if the last one is older than 24 hours (when a configuration
 * exists) or 2 hours (when none does). The static is_running flag allows only one fetch at a time
 * across all instances. The worker thread retries up to three times with less device detail while
 * the server answers -1. A new configuration is saved and then tested before it is marked
 * supported and loaded into this instance.
 */
package com.ixvanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ixvanex.net.NetCore;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取CPU温度配置文件
 */
public class CpuTempConfig {
	/**
	 * Static, so it is shared by every instance. It is set before a worker starts and cleared when
	 * the worker's run ends.
	 */
	static boolean is_running = false;
	Context context;
	/**
	 * Both fields keep their defaults of 0 and "" when "cputemp_support" is false.
	 */
	int method = 0;
	String cputemp_url = "";

	public CpuTempConfig(Context context) {
		this.context = context;
		set_cputemp_config();
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

		// The intervals are 24*3600*1000 = 86,400,000 ms and 2*3600*1000 = 7,200,000 ms. Because
		// the stored time defaults to 0, the elapsed time on a first launch is the whole epoch
		// value, so a fetch always starts unless one is already running.
		if (mSharedPreferences.getBoolean("has_cputemp_config", false)) {
			if (!is_running
					&& System.currentTimeMillis()
							- mSharedPreferences.getLong(
									"last_time_get_cputemp_config", 0) > 24 * 3600 * 1000L) {
				is_running = true;
				// Sends the stored configuration date (0 if none), which the server receives as
				// last_time.
				new getCputempConfigWorkingThread(context,
						mSharedPreferences.getLong("cputemp_config_date", 0))
						.start();
			}
		} else {
			if (!is_running
					&& System.currentTimeMillis()
							- mSharedPreferences.getLong(
									"last_time_get_cputemp_config", 0) > 2 * 3600 * 1000L) {
				is_running = true;
				new getCputempConfigWorkingThread(context,
						mSharedPreferences.getLong("cputemp_config_date", 0))
						.start();
			}
		}
	}

	/*
	 * 读取存储的URL配置信息，有配置则采用配置
	 */
	private void set_cputemp_config() {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// Order of choice: nothing is loaded unless "cputemp_support" is true. The server
		// configuration is used only if it exists and its test passed. Otherwise the locally
		// auto-tested cputemp_url and cputemp_method are used.
		if (mSharedPreferences.getBoolean("cputemp_support", false)) {
			if (mSharedPreferences.getBoolean("has_cputemp_config", false)) {
				if (mSharedPreferences.getBoolean("cputemp_config_is_support",
						false)) {
					method = mSharedPreferences.getInt(
							"cputemp_config_method", 0);
					cputemp_url = mSharedPreferences.getString(
							"cputemp_config_url", "");
					Log.e("test net url", "config  " + cputemp_url);
				} else {
					cputemp_url = mSharedPreferences.getString("cputemp_url",
							"");
					method = mSharedPreferences.getInt("cputemp_method", 0);
					Log.e("test net url", "auto test " + cputemp_url);
				}
			} else {
				cputemp_url = mSharedPreferences.getString("cputemp_url", "");
				method = mSharedPreferences.getInt("cputemp_method", 0);
				Log.e("test net url", "auto test " + cputemp_url);
			}
		}
		// Calls CpuTempReaderFactory.validate() after the fields are set, and also when support is
		// false and nothing was loaded.
		CpuTempReaderFactory.validate();
		Log.e("test config", cputemp_url);
	}

	/*
	 * 对配置文件进行确认
	 */
	private boolean confirm(Thread thread, String cputemp_url, int method) {
		// Makes up to four test reads, sleeping 250 ms after each failed one. The worst case is
		// three sleeps before the fourth try, plus four test durations. An interrupt stops the
		// loop and returns false.
		for (int x = 0; x < 4; x++) {
			try {
				if (CpuTempTestFactory.testCpuTemp(cputemp_url, method))
					return true;
				else
					Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return false;
	}

	/*
	 * 更新配置的线程
	 */
	class getCputempConfigWorkingThread extends Thread {
		Context context;
		Long last_time;

		getCputempConfigWorkingThread(Context context, Long last_time) {
			this.context = context;
			this.last_time = last_time;
		}

		@Override
		public void run() {
			super.run();
			Log.e("get config", "start");
			SharedPreferences mSharedPreferences = context
					.getSharedPreferences("SharedPreferences",
							Context.MODE_PRIVATE);

			try {
				JSONObject data = new JSONObject(new NetCore()
						.GetCpuTempConfig(
								Build.MANUFACTURER + "-" + Build.MODEL + "-"
										+ Build.PRODUCT, Build.VERSION.RELEASE,
								Build.ID, DeviceInfo.getKernelVersion(),
								last_time, DeviceInfo.getIMEI(context)));
				// Status 1 carries a new configuration, 2 means nothing new, and -1 causes a retry
				// with less device detail. Any other value writes nothing, including the fetch
				// time.
				switch (data.getInt("status")) {
				case 1:
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putString("cputemp_config_url",
							data.getString("url"));
					mEditor.putLong("cputemp_config_date",
							data.getLong("date"));
					mEditor.putInt("cputemp_config_method",
							data.getInt("method"));
					mEditor.putBoolean("has_cputemp_config", true);
					mEditor.putLong("last_time_get_cputemp_config",
							System.currentTimeMillis());
					mEditor.commit();
					// The configuration is committed before it is tested.
					// "cputemp_config_is_support" then records the test result, and only a passing
					// test sets "cputemp_support" and reloads the fields.
					if (confirm(this, data.getString("url"),
							data.getInt("method"))) {
						mEditor = mSharedPreferences.edit();
						mEditor.putBoolean("cputemp_config_is_support", true);
						mEditor.putBoolean("cputemp_support", true);
						mEditor.commit();
						// Runs on the worker thread and overwrites method and cputemp_url of the
						// enclosing instance.
						set_cputemp_config();
					} else {
						mEditor = mSharedPreferences.edit();
						mEditor.putBoolean("cputemp_config_is_support", false);
						mEditor.commit();
					}
					break;
				case 2:
					mEditor = mSharedPreferences.edit();
					// Only the fetch time changes, so the next fetch waits the 24 h or 2 h
					// interval chosen by "has_cputemp_config".
					mEditor.putLong("last_time_get_cputemp_config",
							System.currentTimeMillis());
					mEditor.commit();
					break;
				case -1:
					// Second query: the Android release string is sent empty.
					data = new JSONObject(new NetCore().GetCpuTempConfig(
							Build.MANUFACTURER + "-" + Build.MODEL + "-"
									+ Build.PRODUCT, "", Build.ID,
							DeviceInfo.getKernelVersion(), last_time,
							DeviceInfo.getIMEI(context)));
					switch (data.getInt("status")) {
					case 1:
						mEditor = mSharedPreferences.edit();
						mEditor.putString("cputemp_config_url",
								data.getString("url"));
						mEditor.putLong("cputemp_config_date",
								data.getLong("date"));
						mEditor.putInt("cputemp_config_method",
								data.getInt("method"));
						mEditor.putBoolean("has_cputemp_config", true);
						mEditor.putLong("last_time_get_cputemp_config",
								System.currentTimeMillis());
						mEditor.commit();
						if (confirm(this, data.getString("url"),
								data.getInt("method"))) {
							mEditor = mSharedPreferences.edit();
							mEditor.putBoolean("cputemp_config_is_support",
									true);
							mEditor.putBoolean("cputemp_support", true);
							mEditor.commit();
							set_cputemp_config();
						} else {
							mEditor = mSharedPreferences.edit();
							mEditor.putBoolean("cputemp_config_is_support",
									false);
							mEditor.commit();
						}
						break;
					case 2:
						mEditor = mSharedPreferences.edit();
						mEditor.putLong("last_time_get_cputemp_config",
								System.currentTimeMillis());
						mEditor.commit();
						break;
					case -1:
						// Third query: the kernel version is also sent empty.
						data = new JSONObject(new NetCore().GetCpuTempConfig(
								Build.MANUFACTURER + "-" + Build.MODEL + "-"
										+ Build.PRODUCT, "", Build.ID, "",
								last_time, DeviceInfo.getIMEI(context)));
						switch (data.getInt("status")) {
						case 1:
							mEditor = mSharedPreferences.edit();
							mEditor.putString("cputemp_config_url",
									data.getString("url"));
							mEditor.putLong("cputemp_config_date",
									data.getLong("date"));
							mEditor.putInt("cputemp_config_method",
									data.getInt("method"));
							mEditor.putBoolean("has_cputemp_config", true);
							mEditor.putLong("last_time_get_cputemp_config",
									System.currentTimeMillis());
							mEditor.commit();
							if (confirm(this, data.getString("url"),
									data.getInt("method"))) {
								mEditor = mSharedPreferences.edit();
								mEditor.putBoolean(
										"cputemp_config_is_support", true);
								mEditor.putBoolean("cputemp_support", true);
								mEditor.commit();
								set_cputemp_config();
							} else {
								mEditor = mSharedPreferences.edit();
								mEditor.putBoolean(
										"cputemp_config_is_support", false);
								mEditor.commit();
							}
							break;
						case 2:
							mEditor = mSharedPreferences.edit();
							mEditor.putLong("last_time_get_cputemp_config",
									System.currentTimeMillis());
							mEditor.commit();
							break;
						case -1:
							// Fourth query: the build ID is also sent empty, leaving the
							// manufacturer-model-product string, the date and the IMEI.
							data = new JSONObject(new NetCore().GetCpuTempConfig(
									Build.MANUFACTURER + "-" + Build.MODEL + "-"
											+ Build.PRODUCT, "", "", "",
									last_time, DeviceInfo.getIMEI(context)));
							switch (data.getInt("status")) {
							case 1:
								mEditor = mSharedPreferences.edit();
								mEditor.putString("cputemp_config_url",
										data.getString("url"));
								mEditor.putLong("cputemp_config_date",
										data.getLong("date"));
								mEditor.putInt("cputemp_config_method",
										data.getInt("method"));
								mEditor.putBoolean("has_cputemp_config", true);
								mEditor.putLong(
										"last_time_get_cputemp_config",
										System.currentTimeMillis());
								mEditor.commit();
								if (confirm(this, data.getString("url"),
										data.getInt("method"))) {
									mEditor = mSharedPreferences.edit();
									mEditor.putBoolean(
											"cputemp_config_is_support", true);
									mEditor.putBoolean("cputemp_support", true);
									mEditor.commit();
									set_cputemp_config();
								} else {
									mEditor = mSharedPreferences.edit();
									mEditor.putBoolean(
											"cputemp_config_is_support", false);
									mEditor.commit();
								}
								break;
							case 2:
								mEditor = mSharedPreferences.edit();
								mEditor.putLong(
										"last_time_get_cputemp_config",
										System.currentTimeMillis());
								mEditor.commit();
								break;
							case -1:
								// After four -1 answers, "has_cputemp_config" becomes false, so
								// later checks use the 2-hour interval.
								// "cputemp_config_is_support" keeps its earlier value.
								mEditor = mSharedPreferences.edit();
								mEditor.putBoolean("has_cputemp_config", false);
								mEditor.putLong(
										"last_time_get_cputemp_config",
										System.currentTimeMillis());
								mEditor.commit();
								break;
							}
							break;
						}
						break;
					}
					break;
				}
			} catch (JSONException e1) {

				// A malformed response or a missing key ends the fetch. If this happens before any
				// commit, the fetch time stays unchanged, so the next construction may fetch again
				// at once.
				e1.printStackTrace();
			}
			// Clears the shared flag, so a later construction can start another fetch.
			is_running = false;
		}
	}
}
