/*
 * Shows live charts of CPU temperature, CPU usage, CPU frequency and, where a reading is
 * available, battery current. onCreateView sizes the charts from the screen, builds one DrawT per
 * chart and hands the registered OnDrawViewInitFinish listener its callback. After that, each
 * refresh call writes one sample per series into shared 300-slot ring arrays at the index in
 * point. It then widens the running min/max, pushes arrays, bounds and newest index into each
 * DrawT, and rewrites the labels and two time stamps. refresh must not run before onCreateView has
 * built the views and arrays.
 */
package com.ixvanex.cputemp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.util.convert;
import com.ixvanex.util.temp;
import com.ixvanex.widget.DrawT;

/**
 * 使用fragment显示绘图主界面
 */
public class FragmentDraw extends Fragment {

	/**
	 * Each DrawT is sized to the chart layout minus 10 pixels of width and holds n points; refresh
	 * sets max, min, point and the data array on it before invalidating.
	 */
	DrawT tempview, usageview, freview, currentview;
	/**
	 * Ring capacity, set to 300 in onCreateView; every sample array has this length.
	 */
	public int n;
	public int[] temps, usages, fres, currents;
	/**
	 * point is the next slot to write, from 0 to n inclusive; maxX and maxY are the chart layout
	 * size in pixels.
	 */
	public int point, maxX, maxY;
	LinearLayout templayout, usagelayout, frelayout, currentlayout;
	// 用来显示温度，使用率和频率信息以及一些其它东西的文本框
	public TextView temptext, usagetext, fretext, currenttext, tempmaxtext,
			tempmintext, usagemaxtext, usagemintext, fremaxtext, fremintext,
			currentmintext, currentmaxtext, templtime, temprtime, usageltime,
			usagertime, freltime, frertime, currentltime, currentrtime;

	/**
	 * Running bounds over every sample since the view was built, not only those still in the ring;
	 * only the frequency pair is fixed, read from the kernel's limits.
	 */
	public int tempmax, tempmin, usagemax, usagemin, fremax, fremin,
			currentmax, currentmin;

	Context context;
	boolean hasInit = false;

	/**
	 * Same as the three-argument refresh plus a current series; use it only when the current chart
	 * was built, since currents, currentview and their labels stay null otherwise.
	 */
	public void refresh(int cpu_temp, int cpu_usage, int cpu_fre, int current) {
		// The sign is dropped, so the current chart plots magnitude only.
		int battery_current = Math.abs(current);

		// Ring write: once point reaches n the next sample goes to slot 0. With n = 300, the 301st
		// call writes slot 0 and leaves point = 1, so the views get 0 as the newest index.
		if (point != n) {
			temps[point] = cpu_temp;
			usages[point] = cpu_usage;
			fres[point] = cpu_fre;
			currents[point] = battery_current;
			point += 1;

		} else {
			point = 0;
			temps[point] = cpu_temp;
			usages[point] = cpu_usage;
			fres[point] = cpu_fre;
			currents[point] = battery_current;
			point += 1;
		}

		// Bounds only widen, with a 1-degree margin: starting from tempmax 0, a reading of 45 sets
		// it to 46. A later 46 leaves it alone because it is not greater; 47 raises it to 48.
		if (cpu_temp > tempmax) {
			tempmax = cpu_temp + 1;
		}
		if (cpu_temp < tempmin) {
			tempmin = cpu_temp - 1;
		}
		if (cpu_usage > usagemax) {
			usagemax = cpu_usage;
		}
		if (cpu_usage < usagemin) {
			usagemin = cpu_usage;
		}
		// Current bounds use a 10-unit margin, and the lower bound is clamped at 0. A first
		// reading of 5 gives currentmin -5, then 0.
		if (battery_current > currentmax) {
			currentmax = battery_current + 10;
		}
		if (battery_current < currentmin) {
			currentmin = battery_current - 10;
		}
		if (currentmin < 0) {
			currentmin = 0;
		}

		tempview.max = tempmax;
		tempview.min = tempmin;
		// Views receive the index of the newest sample, one behind the write position.
		tempview.point = point - 1;
		tempview.temp = temps;
		tempview.invalidate();
		tempmaxtext.setText(convert.convertInt(tempmax));
		tempmintext.setText(convert.convertInt(tempmin));
		temptext.setText(" " + getString(R.string.cpu_temp)
				+ convert.convertInt(cpu_temp));

		usageview.max = usagemax;
		usageview.min = usagemin;
		usageview.point = point - 1;
		usageview.temp = usages;
		usageview.invalidate();
		usagemaxtext.setText(usagemax + "%");
		usagemintext.setText(usagemin + "%");
		usagetext.setText(" " + getString(R.string.cpu_usage) + cpu_usage
				+ "%");

		freview.max = fremax;
		freview.min = fremin;
		freview.point = point - 1;
		freview.temp = fres;
		freview.invalidate();
		fremaxtext.setText(fremax + "");
		fremintext.setText(fremin + "");
		fretext.setText(" " + getString(R.string.cpu_fre) + cpu_fre + "mhz");

		currentview.max = currentmax;
		currentview.min = currentmin;
		currentview.point = point - 1;
		currentview.temp = currents;
		currentview.invalidate();
		currentmaxtext.setText(currentmax + "");
		currentmintext.setText(currentmin + "");
		currenttext.setText(" " + getString(R.string.current_text)
				+ battery_current + "ma");

		// Right-hand labels show the current wall-clock time; fields are not zero-padded, so
		// 9:05:07 prints as 9:5:7.
		Time nowtime = new Time();
		nowtime.setToNow();
		int nowhour = nowtime.hour;
		int nowminute = nowtime.minute;
		int nowsecond = nowtime.second;

		temprtime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		usagertime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		frertime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		currentrtime.setText(nowhour + ":" + nowminute + ":" + nowsecond);

		// Left-hand labels show the time five minutes earlier, borrowing from the hour. For
		// example, 0:03:20 becomes 23:58:20; seconds are kept unchanged.
		if (nowminute - 5 >= 0) {
			nowminute = nowminute - 5;
		} else {
			nowminute = nowminute + 55;
			if (nowhour - 1 >= 0) {
				nowhour = nowhour - 1;
			} else {
				nowhour = 23;
			}
		}
		templtime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		usageltime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		freltime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		currentltime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
	}

	/**
	 * 本函数刷新CPU的温度使用率和频率信息，已经刷新信息的其它东西，包括绘图所需的顶点坐标和高度信息
	 * 
	 * @param cpu_temp
	 *            CPU温度信息
	 * @param cpu_usage
	 *            CPU使用率信息
	 */
	public void refresh(int cpu_temp, int cpu_usage, int cpu_fre) {
		// Same ring write as the four-argument version, without the current series.
		if (point != n) {
			temps[point] = cpu_temp;
			usages[point] = cpu_usage;
			fres[point] = cpu_fre;
			point += 1;

		} else {
			point = 0;
			temps[point] = cpu_temp;
			usages[point] = cpu_usage;
			fres[point] = cpu_fre;
			point += 1;
		}

		// Same widening rule: temperature bounds get a 1-degree margin, usage bounds none.
		if (cpu_temp > tempmax) {
			tempmax = cpu_temp + 1;
		}
		if (cpu_temp < tempmin) {
			tempmin = cpu_temp - 1;
		}
		if (cpu_usage > usagemax) {
			usagemax = cpu_usage;
		}
		if (cpu_usage < usagemin) {
			usagemin = cpu_usage;
		}

		tempview.max = tempmax;
		tempview.min = tempmin;
		tempview.point = point - 1;
		tempview.temp = temps;
		tempview.invalidate();
		tempmaxtext.setText(convert.convertInt(tempmax));
		tempmintext.setText(convert.convertInt(tempmin));
		temptext.setText(" " + getString(R.string.cpu_temp)
				+ convert.convertInt(cpu_temp));

		usageview.max = usagemax;
		usageview.min = usagemin;
		usageview.point = point - 1;
		usageview.temp = usages;
		usageview.invalidate();
		usagemaxtext.setText(usagemax + "%");
		usagemintext.setText(usagemin + "%");
		usagetext.setText(" " + getString(R.string.cpu_usage) + cpu_usage
				+ "%");

		// fremax and fremin never change after onCreateView, so the frequency axis stays at the
		// CPU's hardware range.
		freview.max = fremax;
		freview.min = fremin;
		freview.point = point - 1;
		freview.temp = fres;
		freview.invalidate();
		fremaxtext.setText(fremax + "");
		fremintext.setText(fremin + "");
		fretext.setText(" " + getString(R.string.cpu_fre) + cpu_fre + "mhz");

		Time nowtime = new Time();
		nowtime.setToNow();
		int nowhour = nowtime.hour;
		int nowminute = nowtime.minute;
		int nowsecond = nowtime.second;

		temprtime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		usagertime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		frertime.setText(nowhour + ":" + nowminute + ":" + nowsecond);

		// Same five-minute step back with hour wrap-around as in the four-argument refresh.
		if (nowminute - 5 >= 0) {
			nowminute = nowminute - 5;
		} else {
			nowminute = nowminute + 55;
			if (nowhour - 1 >= 0) {
				nowhour = nowhour - 1;
			} else {
				nowhour = 23;
			}
		}
		templtime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		usageltime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
		freltime.setText(nowhour + ":" + nowminute + ":" + nowsecond);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called once at the end of onCreateView, so the holder knows the charts exist and refresh may
	 * be called.
	 */
	public interface OnDrawViewInitFinish {
		public void initFinsih();
	}

	OnDrawViewInitFinish OnDrawViewInitFinish;

	public void setOnDrawViewInitFinish(OnDrawViewInitFinish o) {
		this.OnDrawViewInitFinish = o;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All series state is reset here, so each new view starts an empty ring and fresh bounds.
		context = getActivity();
		n = 300;
		temps = new int[n];
		usages = new int[n];
		fres = new int[n];
		point = 0;
		tempmax = 0;
		// Minimums start at 200 so that the first reading below 200 replaces them.
		tempmin = 200;
		usagemax = 0;
		usagemin = 200;
		// cpufreq reports kHz; dividing by 1000 gives MHz. A missing or non-numeric file makes
		// parseInt throw here.
		fremax = Integer.parseInt(temp
				.readFileByLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")) / 1000;
		fremin = Integer.parseInt(temp
				.readFileByLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")) / 1000;

		View DrawView = inflater.inflate(R.layout.draw_view, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int hightPixels = dm.heightPixels;
		// Charts take 7/8 of screen width and 1/6 of height; a 1080x1920 screen gives 945x320,
		// with each DrawT 935 wide.
		maxX = widthPixels * 7 / 8;
		maxY = hightPixels / 6;
		templayout = (LinearLayout) DrawView
				.findViewById(R.id.tempdrawLayoutdraw);

		templayout.setLayoutParams(new LinearLayout.LayoutParams(maxX, maxY));

		tempview = new DrawT(context, maxX - 10, maxY, n);
		templayout.addView(tempview);
		usagelayout = (LinearLayout) DrawView
				.findViewById(R.id.usagedrawLayoutdraw);

		usagelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX, maxY));

		usageview = new DrawT(context, maxX - 10, maxY, n);
		usagelayout.addView(usageview);
		frelayout = (LinearLayout) DrawView
				.findViewById(R.id.fredrawLayoutdraw);

		frelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX, maxY));

		freview = new DrawT(context, maxX - 10, maxY, n);
		frelayout.addView(freview);

		tempmaxtext = (TextView) DrawView.findViewById(R.id.textmaxtemp);
		tempmintext = (TextView) DrawView.findViewById(R.id.textmintemp);

		templtime = (TextView) DrawView.findViewById(R.id.temptextearlytime);
		temprtime = (TextView) DrawView.findViewById(R.id.temptextlatertime);

		temptext = (TextView) DrawView.findViewById(R.id.temptext);
		usagemaxtext = (TextView) DrawView.findViewById(R.id.textmaxusage);
		usagemintext = (TextView) DrawView.findViewById(R.id.textminusage);

		usageltime = (TextView) DrawView.findViewById(R.id.usagetextearlytime);
		usagertime = (TextView) DrawView.findViewById(R.id.usagetextlatertime);

		usagetext = (TextView) DrawView.findViewById(R.id.usagetext);
		fremaxtext = (TextView) DrawView.findViewById(R.id.textmaxfre);
		fremintext = (TextView) DrawView.findViewById(R.id.textminfre);

		freltime = (TextView) DrawView.findViewById(R.id.fretextearlytime);
		frertime = (TextView) DrawView.findViewById(R.id.fretextlatertime);

		fretext = (TextView) DrawView.findViewById(R.id.fretext);

		// The current chart is built only when a current reading exists; otherwise its layout is
		// hidden and its fields stay null.
		if (CurrentReaderFactory.getValue() != null) {
			currents = new int[n];
			currentmax = 0;
			currentmin = 200;
			currentlayout = (LinearLayout) DrawView
					.findViewById(R.id.currentdrawLayoutdraw);

			currentlayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,
					maxY));

			currentview = new DrawT(context, maxX - 10, maxY, n);
			currentlayout.addView(currentview);

			currentmaxtext = (TextView) DrawView.findViewById(R.id.textmaxcurrent);
			currentmintext = (TextView) DrawView.findViewById(R.id.textmincurrent);

			currentltime = (TextView) DrawView.findViewById(R.id.currenttextearlytime);
			currentrtime = (TextView) DrawView.findViewById(R.id.currenttextlatertime);

			currenttext = (TextView) DrawView.findViewById(R.id.currenttext);
		} else {
			currentlayout = (LinearLayout) DrawView
					.findViewById(R.id.currentdrawLayoutdraw);
			currentlayout.setVisibility(View.GONE);
		}
		hasInit = true;
		// If no listener was registered before the view is created, the process exits instead of
		// continuing.
		if (OnDrawViewInitFinish == null) {
			System.exit(0);
		}
		OnDrawViewInitFinish.initFinsih();
		return DrawView;

	}
}
