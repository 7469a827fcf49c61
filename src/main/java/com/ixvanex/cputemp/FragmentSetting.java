/*
 * Renders the settings screen and keeps each control in step with a private SharedPreferences file
 * and with two background services. onCreate reads issupport before the view exists, so
 * onCreateView can hide the analyze switch. onCreateView restores every control from stored values
 * before attaching its listener, then restarts any service whose stored flag says it should be
 * running. Listeners commit the new value first and only then start or stop a service or update
 * static flags in convert and DeskTemp. The temperature-unit radio group also calls the
 * OnRBCheckedListener, which must be set before the user can change it.
 */
package com.ixvanex.cputemp;

import java.util.Iterator;
import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.convert;

/**
 * 使用fragment显示设置界面
 */
public class FragmentSetting extends Fragment {

	public SwitchCompat show, alarm, analyze, overlay_move;
	public Button alarm_button;
	public Button info, about;
	RadioButton cel, fer;
	RadioGroup ConvertTemp;

	Context context;
	/**
	 * Not read anywhere in this class.
	 */
	private int currentColor = 0xff666666;
	public SharedPreferences mSharedPreferences;
	boolean issupport;

	/**
	 * Notified after the temperature unit is saved, so the holder can redraw values in the new
	 * unit.
	 */
	public interface OnRBCheckedListener {
		public void on_rb_checked();
	}

	OnRBCheckedListener OnRBCheckedListener;

	public void setOnRbCheckedListener(OnRBCheckedListener o) {
		this.OnRBCheckedListener = o;
	}

	/**
	 * Sets the analyze switch; its listener stores and hands on the change.
	 */
	public void setAnalyze(boolean isChecked) {
		analyze.setChecked(isChecked);
	}

	/**
	 * 通过类名判断该服务是否正在运行
	 * 
	 * @param className
	 * @return 是否正在运行
	 */
	private boolean isServiceRunning(String className) {
		// Scans every running service and matches on fully qualified class name. It does not stop
		// at the first match, but any match returns true.
		ActivityManager activityManager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean isRunning = false;
		for (Iterator iterator = serviceList.iterator(); iterator.hasNext();) {
			RunningServiceInfo i = (RunningServiceInfo) iterator.next();
			if (className.equals(i.service.getClassName())) {
				isRunning = true;

			}
		}
		return isRunning;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This file holds the keys issupport, IsCel, OverlayMove, show, alarm and analyze.
		mSharedPreferences = getActivity().getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		issupport = mSharedPreferences.getBoolean("issupport", false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View SettingView = inflater.inflate(R.layout.setting_view, null);
		show = (SwitchCompat) SettingView.findViewById(R.id.showswitch);
		alarm = (SwitchCompat) SettingView.findViewById(R.id.alarmswitch);
		analyze = (SwitchCompat) SettingView.findViewById(R.id.analyzeswitch);
		info = (Button) SettingView.findViewById(R.id.cpuinfo);
		about = (Button) SettingView.findViewById(R.id.about);

		ConvertTemp = (RadioGroup) SettingView.findViewById(R.id.convertgroup);
		cel = (RadioButton) SettingView.findViewById(R.id.celradio);
		fer = (RadioButton) SettingView.findViewById(R.id.ferradio);
		alarm_button = (Button) SettingView.findViewById(R.id.alarmbutton);
		overlay_move = (SwitchCompat) SettingView.findViewById(R.id.sw_overlay_move);
		if (!issupport) {
			analyze.setVisibility(View.GONE);
		}

		// Missing key means Celsius. The static convert.IsCel is set here too, so other screens
		// format in the stored unit from the start.
		if (!mSharedPreferences.getBoolean("IsCel", true)) {
			cel.setChecked(false);
			fer.setChecked(true);
			convert.IsCel = false;
		} else {
			cel.setChecked(true);
			fer.setChecked(false);
			convert.IsCel = true;
		}
		// Attached after the initial setChecked calls, so restoring the saved unit does not
		// trigger a write or the callback.
		ConvertTemp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Editor mEditor = mSharedPreferences.edit();
						// The checked id is compared with the two radio buttons; any other id
						// commits nothing new but still fires the callback.
						if (checkedId == cel.getId()) {
							mEditor.putBoolean("IsCel", true);
							convert.IsCel = true;
						} else if (checkedId == fer.getId()) {
							mEditor.putBoolean("IsCel", false);
							convert.IsCel = false;
						}

						mEditor.commit();
						OnRBCheckedListener.on_rb_checked();
					}
				});

		// OverlayMove defaults to true, and the static DeskTemp flag is set to the same value that
		// the switch shows.
		overlay_move.setChecked(mSharedPreferences.getBoolean("OverlayMove", true));
		DeskTemp.OVERLAY_MOVE = mSharedPreferences.getBoolean("OverlayMove", true);
		overlay_move.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor mEditor = mSharedPreferences.edit();

				if (isChecked) {
					mEditor.putBoolean("OverlayMove", true);
					DeskTemp.OVERLAY_MOVE = true;
				} else {
					mEditor.putBoolean("OverlayMove", false);
					DeskTemp.OVERLAY_MOVE = false;
				}
				mEditor.commit();
			}
		});

		// The overlay-move switch is shown only while the overlay is enabled.
		show.setChecked(mSharedPreferences.getBoolean("show", false));
		if (mSharedPreferences.getBoolean("show", false)) {
			overlay_move.setVisibility(View.VISIBLE);
		} else {
			overlay_move.setVisibility(View.GONE);
		}

		// Restarts the overlay service if it is enabled but was found not running.
		if (mSharedPreferences.getBoolean("show", false)
				&& !isServiceRunning("com.ixvanex.cputemp.service.DeskTemp")) {
			Intent intent = new Intent(getActivity(), DeskTemp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startService(intent);
		}

		show.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Editor mEditor = mSharedPreferences.edit();
				// Switching on starts the DeskTemp service and switching off stops it; the
				// overlay-move switch appears and hides to match.
				if (isChecked) {

					mEditor.putBoolean("show", true);
					overlay_move.setVisibility(View.VISIBLE);
					Intent intent = new Intent(getActivity(), DeskTemp.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startService(intent);

				} else {
					mEditor.putBoolean("show", false);
					overlay_move.setVisibility(View.GONE);
					Intent intent = new Intent(getActivity(), DeskTemp.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().stopService(intent);

				}

				mEditor.commit();

			}

		});

		alarm.setChecked(mSharedPreferences.getBoolean("alarm", false));

		// If the alarm is enabled but its service is not running, the user is told it had stopped,
		// and it is started again.
		if (mSharedPreferences.getBoolean("alarm", false)
				&& !isServiceRunning("com.ixvanex.cputemp.service.CpuTempService")) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.alarm_has_stoped),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), CpuTempService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startService(intent);
		}

		alarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Editor mEditor = mSharedPreferences.edit();
				if (isChecked) {

					mEditor.putBoolean("alarm", true);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.start_alarm),
							Toast.LENGTH_SHORT).show();

				} else {
					mEditor.putBoolean("alarm", false);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.stop_alarm),
							Toast.LENGTH_SHORT).show();
				}

				// Both on and off send a start request to CpuTempService; the commit comes first,
				// so the stored alarm value is already updated when the request goes out.
				mEditor.commit();
				Intent intent = new Intent(getActivity(), CpuTempService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startService(intent);
			}
		});

		// The switch treats a missing analyze key as on, but the stopped-recording toast below
		// appears only when the key is stored as true.
		analyze.setChecked(mSharedPreferences.getBoolean("analyze", true));

		if (mSharedPreferences.getBoolean("analyze", false)
				&& !isServiceRunning("com.ixvanex.cputemp.service.CpuTempService")) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.record_has_stoped),
					Toast.LENGTH_SHORT).show();
		}

		// Recording restarts only on supported devices; here a missing key counts as enabled.
		if (issupport
				&& mSharedPreferences.getBoolean("analyze", true)
				&& !isServiceRunning("com.ixvanex.cputemp.service.CpuTempService")) {
			System.out.println("start record");
			Intent intent = new Intent(getActivity(), CpuTempService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startService(intent);
		}

		analyze.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Editor mEditor = mSharedPreferences.edit();
				if (isChecked) {

					mEditor.putBoolean("analyze", true);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.start_record),
							Toast.LENGTH_SHORT).show();

				} else {
					mEditor.putBoolean("analyze", false);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.stop_record),
							Toast.LENGTH_SHORT).show();
				}

				mEditor.commit();
				// As with the alarm, a start request is sent for both on and off after the new
				// value is committed.
				Intent intent = new Intent(getActivity(), CpuTempService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startService(intent);
				// Recording needs usage access to see the foreground app.
				if (isChecked && TaskReaderFactory.needPermissionForBlocking(getActivity()))
					new ActivityGetPermission(FragmentSetting.this, R.style.PermissionDialog).show();
			}
		});

		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityInfo.class);
				getActivity().startActivity(intent);
			}
		});

		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityAbout.class);
				getActivity().startActivity(intent);
			}
		});

		// Opens the alarm configuration screen; this switch only toggles the feature.
		alarm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ActivityAlarmSetting.class);
				getActivity().startActivity(intent);
			}
		});
		return SettingView;

	}

}
