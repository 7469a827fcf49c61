/*
 * Shows CPU usage and frequency, memory totals and battery level in one inflated layout, and lets
 * a caller push new readings into it. onCreateView looks up every widget, hides the battery
 * temperature and current labels, and tints the three gauges and the memory image with
 * StaticValues.CURRENT_COLOR. It then calls the registered OnTempViewInitFinish, which tells the
 * caller the refresh methods can be used. Each longer refresh overload first delegates to the
 * shorter one, then fills and reveals the label that started hidden.
 */
package com.ixvanex.cputemp;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.widget.batteryUsageView;
import com.ixvanex.widget.cpuUsageView;
import com.ixvanex.widget.memUsageView;

public class FragmentTemp extends Fragment {
	/**
	 * Fired at the end of onCreateView. It must be set before the view is created, because a null
	 * listener makes onCreateView end the process.
	 */
	OnTempViewInitFinish OnTempViewInitFinish;
	/**
	 * Set to true only after onCreateView has bound every widget field; before that the refresh
	 * methods would dereference null fields.
	 */
	boolean hasInit = false;
	public void setOnTempViewInitFinish(OnTempViewInitFinish OnTempViewInitFinish){
		this.OnTempViewInitFinish = OnTempViewInitFinish;
	}
	public interface OnTempViewInitFinish{
		public void initFinsih();
	}
	private batteryUsageView batteryUsageView;
	private TextView tv_cpuusage,tv_cpufre,tv_mem,tv_memused,tv_battery,tv_battery_temp,tv_battery_current;
	private cpuUsageView cpuUsageView;
	private memUsageView memUsageView;
	private ImageView iv_mem;
	/**
	 * Five-argument variant: updates the CPU and memory views, then shows the battery current with
	 * the raw value followed by "ma", and unhides that label.
	 */
	public void refresh_cpu(int cpu_usage,int cpu_fre,int totalMem,int freeMem,int current)
	{
		refresh_cpu(cpu_usage,cpu_fre,totalMem,freeMem);
		tv_battery_current.setText(getString(R.string.page1_current)+" "+current+"ma");
		tv_battery_current.setVisibility(View.VISIBLE);
	}
	public void refresh_cpu(int cpu_usage,int cpu_fre,int totalMem,int freeMem)
	{
		cpuUsageView.setUsage(cpu_usage);
		tv_cpuusage.setText(getString(R.string.page1_cpuusage)+" "+cpu_usage+"%");
		tv_cpufre.setText(getString(R.string.page1_frequency)+" "+cpu_fre+"mhz");
		// The memory gauge is given the raw total and free pair rather than a percentage.
		memUsageView.setAngle(totalMem, freeMem);
		tv_mem.setText(getString(R.string.page1_ram)+" "+totalMem+"MB");
		// Used memory is derived here rather than passed in: totalMem 2048 and freeMem 512 give a
		// label of 1536MB.
		tv_memused.setText(getString(R.string.page1_mem_used)+" "+(totalMem-freeMem)+"MB");
	}
	public void refresh_battery(int battery_usage,int battery_temp)
	{
		refresh_battery(battery_usage);
		// Unlike the other readings, which are printed raw, the battery temperature is passed
		// through convert.convertInt before display.
		tv_battery_temp.setText(getString(R.string.page1_battery_temp)+" "+convert.convertInt(battery_temp));
		tv_battery_temp.setVisibility(View.VISIBLE);
	}
	public void refresh_battery(int battery_usage)
	{
		batteryUsageView.setUsage(battery_usage);
		tv_battery.setText(getString(R.string.page1_battery)+" "+battery_usage+"%");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Inflated with a null parent, so the root is not attached to container and its layout
    	// attributes are not resolved against it.
    	View TempView = inflater.inflate(R.layout.temp_view_new, null);
    	tv_cpuusage=(TextView) TempView.findViewById(R.id.tv_cpuusage);
    	tv_cpufre=(TextView) TempView.findViewById(R.id.tv_cpufre);
    	tv_mem=(TextView) TempView.findViewById(R.id.tv_mem);
    	tv_memused=(TextView) TempView.findViewById(R.id.tv_mem_used);
    	tv_battery=(TextView) TempView.findViewById(R.id.tv_battery);
    	tv_battery_temp=(TextView) TempView.findViewById(R.id.tv_battery_temp);
    	tv_battery_current=(TextView) TempView.findViewById(R.id.tv_battery_current);
    	iv_mem=(ImageView) TempView.findViewById(R.id.iv_mem);
    	cpuUsageView=(com.ixvanex.widget.cpuUsageView) TempView.findViewById(R.id.cpu_usage_view);
    	memUsageView=(com.ixvanex.widget.memUsageView) TempView.findViewById(R.id.mem_usage_view);
    	batteryUsageView=(com.ixvanex.widget.batteryUsageView) TempView.findViewById(R.id.battery_usage_view);
    	// Both labels stay hidden until the five-argument refresh_cpu or the two-argument
    	// refresh_battery supplies a value.
    	tv_battery_temp.setVisibility(View.GONE);
    	tv_battery_current.setVisibility(View.GONE);
    	iv_mem.setImageDrawable(new ColorDrawable(StaticValues.CURRENT_COLOR));
    	cpuUsageView.setColor(StaticValues.CURRENT_COLOR);
    	memUsageView.setColor(StaticValues.CURRENT_COLOR);
    	batteryUsageView.setColor(StaticValues.CURRENT_COLOR);
		// The listener runs synchronously, before the view is returned, so its refresh calls
		// already find the widget fields assigned.
		hasInit = true;
		// With no listener registered, System.exit(0) terminates the whole process instead of
		// returning the view.
		if(OnTempViewInitFinish==null)
			System.exit(0);
		OnTempViewInitFinish.initFinsih();
		return TempView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
   
}
