/*
 * Robolectric tests for the settings page and the screens it opens. They cover the switches that
 * save preferences and start or stop the overlay and recording services, and the info, about and
 * alarm buttons. They also cover the alarm seek bars, the rate prompt, and the usage-access dialog
 * shown when recording is turned on without permission.
 */
package com.ixvanex.cputemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;
import com.ixvanex.util.TaskReaderFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// TaskReaderFactory keeps the record method in a static field, so it is set back to 0
		// before each test.
		TaskReaderFactory.setMethod(0);
	}

	String next(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void switchesStartTheServices() {
		FragmentSetting setting = MainScreenTest.start().settingPage;
		// Clears the services started while the main screen came up, so that the next started
		// service is the one this switch causes.
		shadowOf(app).clearStartedServices();
		// Turning the overlay on saves show, reveals the move option and starts DeskTemp.
		setting.show.setChecked(true);
		assertTrue(StartTest.prefs().getBoolean("show", false));
		assertEquals(View.VISIBLE, setting.overlay_move.getVisibility());
		assertEquals(DeskTemp.class.getName(), next(shadowOf(app).getNextStartedService()));
		setting.overlay_move.setChecked(false);
		// The move switch sets the static DeskTemp.OVERLAY_MOVE and the OverlayMove preference
		// together.
		assertFalse(DeskTemp.OVERLAY_MOVE);
		assertFalse(StartTest.prefs().getBoolean("OverlayMove", true));
		setting.show.setChecked(false);
		assertEquals(DeskTemp.class.getName(), next(shadowOf(app).getNextStoppedService()));
		setting.alarm.setChecked(true);
		assertTrue(StartTest.prefs().getBoolean("alarm", false));
		assertEquals(CpuTempService.class.getName(), next(shadowOf(app).getNextStartedService()));
		// Turning record off is also passed on by starting CpuTempService again rather than
		// stopping it.
		setting.analyze.setChecked(false);
		assertFalse(StartTest.prefs().getBoolean("analyze", true));
		assertEquals(CpuTempService.class.getName(), next(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void buttonsOpenTheScreens() throws Exception {
		ActivityMain main = MainScreenTest.start();
		main.settingPage.info.performClick();
		// Robolectric only records the started intent, so the test builds the target activity from
		// it by hand.
		ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The info screen shows /proc/cpuinfo exactly as read.
		assertEquals(new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))), info.text.getText().toString());
		main.settingPage.about.performClick();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The version name comes from the package manifest.
		assertEquals("3.4", MainScreenTest.text(about.getWindow().getDecorView(), R.id.tv_version));
		main.settingPage.alarm_button.performClick();
		assertEquals(ActivityAlarmSetting.class.getName(), next(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void alarmSettingsAreSavedAndHandedToTheService() {
		StartTest.prefs().edit().putBoolean("issupport", true).commit();
		ActivityAlarmSetting screen = Robolectric.buildActivity(ActivityAlarmSetting.class).setup().get();
		// The CPU bar shows its progress plus 50, so the default 20 stands for 70 and progress 30
		// shows 80℃.
		assertEquals(20, screen.sb_cputemp.getProgress());
		screen.sb_cputemp.setProgress(30);
		assertEquals("80℃", screen.tv_cputemp.getText().toString());
		// The value is saved and sent to the service only when the touch stops, so the stop
		// callback is called directly.
		shadowOf(screen.sb_cputemp).getOnSeekBarChangeListener().onStopTrackingTouch(screen.sb_cputemp);
		assertEquals(80, StartTest.prefs().getInt("alarmcputemp", 0));
		assertEquals(CpuTempService.class.getName(), next(shadowOf(app).getNextStartedService()));
		screen.sb_batterytemp.setProgress(5);
		shadowOf(screen.sb_batterytemp).getOnSeekBarChangeListener().onStopTrackingTouch(screen.sb_batterytemp);
		// The battery bar adds 40: progress 5 saves 45.
		assertEquals(45, StartTest.prefs().getInt("alarmbatterytemp", 0));
		screen.sound.setChecked(false);
		screen.vibrate.setChecked(false);
		assertFalse(StartTest.prefs().getBoolean("alarmsound", true));
		assertFalse(StartTest.prefs().getBoolean("alarmvibrate", true));

		// without a CPU sensor only the battery alarm is offered
		StartTest.prefs().edit().putBoolean("issupport", false).commit();
		// A new screen is needed because issupport is read when the screen is created.
		screen = Robolectric.buildActivity(ActivityAlarmSetting.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.ll_alarm_cputemp).getVisibility());
	}

	@Test
	public void ratePromptOpensTheStoreAndRemembers() {
		ActivityMarking prompt = Robolectric.buildActivity(ActivityMarking.class).setup().get();
		// The checkbox writes marked in both directions.
		prompt.mark_check.setChecked(true);
		assertTrue(StartTest.prefs().getBoolean("marked", false));
		prompt.mark_check.setChecked(false);
		assertFalse(StartTest.prefs().getBoolean("marked", true));
		// Rating opens this package's store page, sets marked so Back no longer shows the prompt,
		// and closes the prompt.
		prompt.mark_button.performClick();
		assertEquals("market://details?id=com.ixvanex.cputemp",
				shadowOf(prompt).getNextStartedActivity().getDataString());
		assertTrue(StartTest.prefs().getBoolean("marked", false));
		assertTrue(prompt.isFinishing());

		prompt = Robolectric.buildActivity(ActivityMarking.class).setup().get();
		// Buy starts a view intent and saves purchased as true.
		prompt.buy.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(prompt).getNextStartedActivity().getAction());
		assertTrue(StartTest.prefs().getBoolean("purchased", false));
	}

	/**
	 * Sets this app's usage-stats mode in the shadow AppOpsManager, which
	 * needPermissionForBlocking reads through checkOpNoThrow.
	 */
	void usageAccess(int mode) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	/** Turns record on without usage access; returns the dialog that this shows. */
	ActivityGetPermission recordOn(FragmentSetting setting) {
		// With access denied, checking record shows the permission dialog, whose pager has two
		// pages.
		usageAccess(AppOpsManager.MODE_IGNORED);
		setting.analyze.setChecked(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ActivityGetPermission && dialog.isShowing());
		assertEquals(2, ((ViewPager) dialog.findViewById(R.id.vp_get_permission)).getAdapter().getCount());
		return (ActivityGetPermission) dialog;
	}

	@Test
	public void withoutUsageAccessCancelTurnsRecordOff() {
		StartTest.prefs().edit().putBoolean("analyze", false).commit();
		FragmentSetting setting = MainScreenTest.start().settingPage;
		recordOn(setting).btn_cancel.performClick();
		// tick(0) runs the tasks that are already due without moving the clock.
		MainScreenTest.tick(0);
		// Cancel turns the switch back off, saves analyze as false and explains this in a toast.
		assertFalse(setting.analyze.isChecked());
		assertFalse(StartTest.prefs().getBoolean("analyze", true));
		assertEquals(app.getString(R.string.can_not_get_foreground_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usageAccessGrantedWhileTheDialogPolls() {
		StartTest.prefs().edit().putBoolean("analyze", false).commit();
		ActivityMain main = MainScreenTest.start();
		ActivityGetPermission dialog = recordOn(main.settingPage);
		// Set opens the system usage-access settings, and the dialog stays open while access is
		// still denied.
		dialog.btn_set.performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		MainScreenTest.tick(2);
		assertTrue(dialog.isShowing());
		usageAccess(AppOpsManager.MODE_ALLOWED);
		// The first tick after access is allowed closes the dialog, saves record_method 2 for
		// usage access and leaves record on.
		MainScreenTest.tick(1);
		assertFalse(dialog.isShowing());
		assertEquals(2, StartTest.prefs().getInt("record_method", 0));
		assertTrue(main.settingPage.analyze.isChecked());
		assertTrue(StartTest.prefs().getBoolean("analyze", false));
	}
}
