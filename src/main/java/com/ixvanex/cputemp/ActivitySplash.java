/*
 * Runs two device probes at startup, one for CPU temperature and one for battery current, and
 * shows each result in a colored label. Each listener sets its own completion flag and then checks
 * the other's, so whichever test finishes second saves "Tested_3.4" and replaces the splash screen
 * with ActivityMain. Only the battery listener writes its result (support flag, path and
 * conversion flag) to the shared "SharedPreferences" file.
 */
package com.ixvanex.cputemp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvanex.util.CpuTempTestFactory;
import com.ixvanex.util.CurrentReaderFactory;

public class ActivitySplash extends Activity {
	SharedPreferences mSharedPreferences;
	TextView tv_cputemp;
	TextView tv_batterycurrent;
	/**
	 * Completion flags: each listener sets its own flag and checks the other, so the listener that
	 * finishes second does the hand-off.
	 */
	boolean cpu = false;
	boolean battery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		tv_cputemp = (TextView) findViewById(R.id.tv_cputemp);
		tv_batterycurrent = (TextView) findViewById(R.id.tv_battery_current);
		mSharedPreferences = getSharedPreferences("SharedPreferences",
				MODE_PRIVATE);
		CpuTempTestFactory cputemp = new CpuTempTestFactory(this);
		cputemp.setCpuTempTestListener(new CpuTempTestFactory.cputemp_test_listener() {

			@Override
			public void on_test_finish(boolean issupport, String url,
					int method) {
				if (issupport) {
					tv_cputemp.setTextColor(0xFF689F38);
					tv_cputemp.setText("Cpu Temp -- Support");
				} else {
					tv_cputemp.setTextColor(0xFFC74B46);
					tv_cputemp.setText("Cpu Temp -- Not Support");
				}
				cpu = true;
				if (battery) {
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					// Records that the startup probes have finished, under the key "Tested_3.4".
					mEditor.putBoolean("Tested_3.4", true);
					mEditor.commit();
					try {
						wait(500);
					} catch (Exception e1) {
					}
					Intent intent = new Intent(ActivitySplash.this,
							ActivityMain.class);
					// Finishes the splash before starting ActivityMain, so the splash does not
					// stay in the back stack.
					finish();
					startActivity(intent);
				}
			}

		});// 设置cpu温度测试监听
		CurrentReaderFactory current = new CurrentReaderFactory();// 设置电流测试监听
		current.setCurrentTestListener(new CurrentReaderFactory.battery_current_test_listener() {
			@Override
			public void on_test_finish(boolean issupport, String url,
					boolean _convert) {
				SharedPreferences.Editor mEditor;
				if (issupport) {
					mEditor = mSharedPreferences.edit();
					// The path and conversion flag are stored only on success. On failure only the
					// support flag becomes false, and earlier path values are left in place.
					mEditor.putBoolean("batterycurrent_support", true);
					mEditor.putString("batterycurrent_url", url);
					mEditor.putBoolean("batterycurrent_convert", _convert);
					mEditor.commit();
					tv_batterycurrent.setTextColor(0xFF689F38);
					tv_batterycurrent.setText("Battery current -- Support");
				} else {
					mEditor = mSharedPreferences.edit();
					mEditor.putBoolean("batterycurrent_support", false);
					mEditor.commit();
					tv_batterycurrent.setTextColor(0xFFC74B46);
					tv_batterycurrent.setText("Battery current -- Not Support");
				}
				battery = true;
				if (cpu) {
					mEditor = mSharedPreferences.edit();
					mEditor.putBoolean("Tested_3.4", true);
					mEditor.commit();
					try {
						wait(500);
					} catch (Exception e1) {
					}
					Intent intent = new Intent(ActivitySplash.this,
							ActivityMain.class);
					finish();
					startActivity(intent);
				}
			}
		});

		// The battery test is started before the CPU test, but the order in which they finish
		// decides which callback launches ActivityMain.
		current.start_test();
		cputemp.start_test();
	}
}
