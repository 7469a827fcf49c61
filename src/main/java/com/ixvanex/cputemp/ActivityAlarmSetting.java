/*
 * A dialog-sized screen for setting the alarm thresholds for CPU and battery temperature, plus the
 * sound and vibrate switches. Each seek bar's progress is an offset above a fixed minimum, and the
 * value stored in shared preferences is the absolute temperature. While a bar is dragged, its
 * label slides along and shows the temperature, but the value is only committed when the touch is
 * released. Every committed change, on either bar or either checkbox, then starts CpuTempService,
 * so the service runs after the new setting is already saved.
 */
package com.ixvanex.cputemp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.util.convert;

public class ActivityAlarmSetting extends ActionBarActivity {
	Context context;
	public SeekBar sb_cputemp,sb_batterytemp;
	public TextView tv_cputemp,tv_batterytemp;
	TextView tv_title_cputemp;
	public CheckBox vibrate,sound;
	LinearLayout ll_cputemp;
	public SharedPreferences mSharedPreferences;
	/**
	 * These are the temperatures at progress 0: stored value = progress + minimum.
	 */
	int mincputemp=50,minbatterytemp=40;
	int widthPixels;
	/**
	 * The part of the window width that the label offset may not use. It is reduced to 200 below
	 * Lollipop.
	 */
	int seekbarMargin=300;
	boolean issupport;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		context=this;
		
		mSharedPreferences=this.getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
		// When the flag is false, the CPU threshold section is hidden and only the battery
		// controls remain.
		issupport=mSharedPreferences.getBoolean("issupport", false);
		
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The window is sized to 95% of the display width and 75% of its height. widthPixels keeps
        // that width for the label offsets.
        p.height = (int) (d.getHeight() * 0.75);
        p.width = (int) (d.getWidth() * 0.95);
        widthPixels=p.width;
        getWindow().setAttributes(p);
		
		sb_cputemp=(SeekBar)findViewById(R.id.sb_cputemp);
		tv_cputemp=(TextView)findViewById(R.id.tv_cputemp);
		sb_batterytemp=(SeekBar)findViewById(R.id.sb_batterytemp);
		tv_batterytemp=(TextView)findViewById(R.id.tv_batterytemp);
		ll_cputemp=(LinearLayout)findViewById(R.id.ll_alarm_cputemp);
		tv_title_cputemp=(TextView)findViewById(R.id.tv_alarm_title_cputemp);
		
		if(!issupport)
		{
			ll_cputemp.setVisibility(View.GONE);
			tv_title_cputemp.setVisibility(View.GONE);
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			seekbarMargin = 200;
		} 
		
		// The stored temperature is turned back into progress, so a stored 70 gives progress 20.
		sb_cputemp.setProgress(mSharedPreferences.getInt("alarmcputemp", 70)-mincputemp);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_cputemp.getLayoutParams();
		// The label slides in step with progress. With width 1000, seekbarMargin 300 and a stored
		// 70, the margin is 700*20/49 = 285 px. The divisor must match onProgressChanged: 49 here,
		// 50 for the battery bar.
		params.setMargins(((widthPixels-seekbarMargin)*(mSharedPreferences.getInt("alarmcputemp",70)-mincputemp)/49),0,0,0);
		tv_cputemp.setLayoutParams(params);
		tv_cputemp.setText(convert.convertInt(mSharedPreferences.getInt("alarmcputemp", 70)));
		
		sb_batterytemp.setProgress(mSharedPreferences.getInt("alarmbatterytemp", 55)-minbatterytemp);
		RelativeLayout.LayoutParams batteryparams= (RelativeLayout.LayoutParams) tv_batterytemp.getLayoutParams();
		// With width 1000, margin 300 and a stored 55, the progress is 15 and the label margin is
		// 700*15/50 = 210 px.
		batteryparams.setMargins((widthPixels-seekbarMargin)*(mSharedPreferences.getInt("alarmbatterytemp", 55)-minbatterytemp)/50,0,0,0);
		tv_batterytemp.setLayoutParams(batteryparams);
		tv_batterytemp.setText(convert.convertInt(mSharedPreferences.getInt("alarmbatterytemp", 55)));
		
		sound=(CheckBox)findViewById(R.id.cb_sound);
		vibrate=(CheckBox)findViewById(R.id.cb_vibrate);
		// Both switches default to on when nothing has been stored yet.
		sound.setChecked(mSharedPreferences.getBoolean("alarmsound", true));
		vibrate.setChecked(mSharedPreferences.getBoolean("alarmvibrate", true));
		
		sb_cputemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				// Saves progress plus the minimum, so progress 20 is stored as 70.
				mEditor.putInt("alarmcputemp", sb_cputemp.getProgress()+mincputemp);
				mEditor.commit();
				
				Intent alarmservice=new Intent(context,CpuTempService.class);
				alarmservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(alarmservice);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_cputemp.getLayoutParams();
				// This runs on every move and only repositions and relabels. Nothing is saved
				// until onStopTrackingTouch.
				params.setMargins((widthPixels-seekbarMargin)*progress/49,0,0,0);
				tv_cputemp.setLayoutParams(params);
				tv_cputemp.setText(convert.convertInt(mincputemp+progress));
			}
		});
		
		sb_batterytemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				// Saves the absolute battery temperature, for example progress 15 is stored as 55.
				mEditor.putInt("alarmbatterytemp", sb_batterytemp.getProgress()+minbatterytemp);
				mEditor.commit();
				
				Intent alarmservice=new Intent(context,CpuTempService.class);
				alarmservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(alarmservice);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_batterytemp.getLayoutParams();
				// The divisor 50 must stay equal to the one used when the label is placed in
				// onCreate, or the label jumps on the first move.
				params.setMargins((widthPixels-seekbarMargin)*progress/50,0,0,0);
				tv_batterytemp.setLayoutParams(params);
				tv_batterytemp.setText(convert.convertInt(minbatterytemp+progress));
			}
		});
		
		// Unlike the seek bars, each checkbox toggle is committed at once and then starts the
		// service.
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				mEditor.putBoolean("alarmsound", isChecked);
				mEditor.commit();
				
				Intent alarmservice=new Intent(context,CpuTempService.class);
				alarmservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(alarmservice);
			}
		});
		
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				mEditor.putBoolean("alarmvibrate", isChecked);
				mEditor.commit();
				
				Intent alarmservice=new Intent(context,CpuTempService.class);
				alarmservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(alarmservice);
			}
		});
		

	}

}
