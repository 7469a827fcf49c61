package com.ixvanex.cputemp;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.util.FreReader;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;
import com.ixvanex.util.temp;

import java.io.File;

/**
 * The launcher and main screen: four pages in a pager, the dashboard and the graph refreshed once a
 * second. The first run goes to ActivitySplash, which comes back here after its tests.
 */
public class ActivityMain extends ActionBarActivity {
	public SharedPreferences mSharedPreferences;
	FragmentTemp tempPage;
	FragmentDraw drawPage;
	FragmentAnalyze analyzePage;
	FragmentSetting settingPage;
	/**
	 * Set by each page's init callback: only then may it be refreshed.
	 */
	boolean tempReady = false, drawReady = false;
	temp temperature = new temp();
	cpuUsageInfo last;
	private Handler handler = new Handler();
	private Runnable refresher = new Runnable() {
		public void run() {
			refresh();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		if (!mSharedPreferences.getBoolean("Tested_3.4", false)) {
			startActivity(new Intent(this, ActivitySplash.class));
			finish();
			return;
		}
		convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			int[] titles = { R.string.page_temp, R.string.page_draw, R.string.page_analyze,
					R.string.page_setting };

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new FragmentTemp();
				case 1:
					return new FragmentDraw();
				case 2:
					return new FragmentAnalyze();
				default:
					return new FragmentSetting();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		last = CpuUsage.readUsage();
		handler.post(refresher);
	}

	/**
	 * Every page, new or restored by the fragment manager, gets its listener here, before it makes
	 * its view.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof FragmentTemp) {
			tempPage = (FragmentTemp) fragment;
			tempPage.setOnTempViewInitFinish(new FragmentTemp.OnTempViewInitFinish() {
				public void initFinsih() {
					tempReady = true;
				}
			});
		} else if (fragment instanceof FragmentDraw) {
			drawPage = (FragmentDraw) fragment;
			drawPage.setOnDrawViewInitFinish(new FragmentDraw.OnDrawViewInitFinish() {
				public void initFinsih() {
					drawReady = true;
				}
			});
		} else if (fragment instanceof FragmentAnalyze) {
			analyzePage = (FragmentAnalyze) fragment;
		} else if (fragment instanceof FragmentSetting) {
			settingPage = (FragmentSetting) fragment;
			settingPage.setOnRbCheckedListener(new FragmentSetting.OnRBCheckedListener() {
				public void on_rb_checked() {
					// The list's temperatures follow the new unit once it has loaded.
					if (analyzePage != null && analyzePage.app_usage_infos != null)
						analyzePage.refresh();
				}
			});
		}
	}

	void refresh() {
		int cpuTemp = temperature.getCpuTemp();
		cpuUsageInfo now = CpuUsage.readUsage();
		int usage = cpuUsageInfo.getUsage(last, now);
		last = now;
		// kHz to MHz
		int fre = Integer.parseInt(FreReader.readFileByLines(new File(
				"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq")).trim()) / 1000;
		String meminfo = FreReader.readFileByLines(new File("/proc/meminfo"));
		int totalMem = memInfoMB(meminfo, "MemTotal:");
		int freeMem = memInfoMB(meminfo, "MemFree:");
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Long current = CurrentReaderFactory.getValue();
		if (tempReady) {
			if (current != null)
				tempPage.refresh_cpu(usage, fre, totalMem, freeMem, current.intValue());
			else
				tempPage.refresh_cpu(usage, fre, totalMem, freeMem);
			if (battery != null)
				tempPage.refresh_battery(
						battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
								/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
						battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
		}
		if (drawReady) {
			if (current != null && drawPage.currents != null)
				drawPage.refresh(cpuTemp, usage, fre, current.intValue());
			else
				drawPage.refresh(cpuTemp, usage, fre);
		}
	}

	/**
	 * @return the value of a "Field: N kB" entry of /proc/meminfo (its lines joined) in MB
	 */
	static int memInfoMB(String meminfo, String field) {
		String rest = meminfo.substring(meminfo.indexOf(field) + field.length()).trim();
		return (int) (Long.parseLong(rest.substring(0, rest.indexOf(' '))) / 1024);
	}

	@Override
	public void onBackPressed() {
		// The rate/buy prompt, until the user has rated or ticked it off.
		if (!mSharedPreferences.getBoolean("marked", false))
			startActivity(new Intent(this, ActivityMarking.class));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refresher);
		super.onDestroy();
	}
}
