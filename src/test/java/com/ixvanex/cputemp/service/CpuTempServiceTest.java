/*
 * Exercises CpuTempService under Robolectric, where preferences set before start decide whether it
 * raises alarm notifications, records per-app sessions in the record table, or stops itself. Time
 * passes only through tick, so the service's periodic work runs only when a test idles the main
 * looper. Battery readings come from sticky ACTION_BATTERY_CHANGED broadcasts, and the foreground
 * app comes from the shadow ActivityManager's process list. The last test writes an old-schema
 * database file and checks that DBHelper brings it up to date.
 */
package com.ixvanex.cputemp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixvanex.Device;
import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.util.DBHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuTempServiceTest {
	Application app;
	NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void reset() throws Exception {
		Device.reset();
	}

	SharedPreferences.Editor prefs() {
		// Every editor starts with issupport set, so the service sees a supported sensor unless a
		// test overrides it before commit.
		return app.getSharedPreferences("SharedPreferences", 0).edit().putBoolean("issupport", true);
	}

	/** Created and started as the system does for startService: onCreate, then onStartCommand. */
	CpuTempService start() {
		// Robolectric's controller is bypassed, and the two lifecycle calls are made directly, in
		// the order the system would make them.
		CpuTempService service = Robolectric.buildService(CpuTempService.class).get();
		service.onCreate();
		service.onStartCommand(new Intent(app, CpuTempService.class), 0, 1);
		return service;
	}

	static void tick(int seconds) {
		// Runs the main-looper tasks that fall due within the given seconds, and tick(0) runs only
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	void battery(int level, int tenths) {
		// With scale 100 the level is the percentage itself. Temperature is in tenths of a degree
		// Celsius, so 409 means 40.9.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 100).putExtra("temperature", tenths));
	}

	void process(String name) {
		// Replaces the whole running-process list with this one entry, which the service takes as
		// the app in front.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@Test
	public void cpuAlarmThenNoneFor450Ticks() {
		// Analyze is off, so only the alarm runs. The threshold 45 matches the sensor's default
		// reading, so reaching it is enough, and with alarmsound off the defaults are vibrate
		// only.
		prefs().putBoolean("alarm", true).putBoolean("analyze", false)
				.putInt("alarmcputemp", 45).putBoolean("alarmsound", false).commit();
		start();
		tick(0);
		Notification alarm = shadowOf(notifications).getNotification(1);
		assertEquals("CPU temperature is high", shadowOf(alarm).getContentTitle().toString());
		assertEquals("CPU temperature reached 45℃", shadowOf(alarm).getContentText().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, alarm.defaults);
		assertEquals(ActivityMain.class.getName(),
				shadowOf(alarm.contentIntent).getSavedIntent().getComponent().getClassName());

		notifications.cancelAll();
		// After an alarm, nothing fires for 900 seconds, which the test name counts as 450 ticks
		// of two seconds. Two seconds more bring the next alarm.
		tick(2 * 450);
		assertNull(shadowOf(notifications).getNotification(1));
		tick(2);
		assertEquals("CPU temperature is high",
				shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
	}

	@Test
	public void batteryAlarmAtItsThreshold() {
		prefs().putBoolean("alarm", true).putBoolean("analyze", false)
				.putInt("alarmcputemp", 90).putInt("alarmbatterytemp", 41).commit();
		start();
		// 409 tenths is 40.9, below the threshold of 41, so no alarm is raised. 412 is 41.2 and
		// shows in the text as 41.
		battery(50, 409);
		tick(0);
		assertNull(shadowOf(notifications).getNotification(1));
		battery(50, 412);
		tick(0);
		Notification alarm = shadowOf(notifications).getNotification(1);
		assertEquals("Battery temperature reached 41℃", shadowOf(alarm).getContentText().toString());
		// alarmsound is not set in this test, and the defaults then add sound to vibrate.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, alarm.defaults);
	}

	@Test
	public void stopsItselfWithoutASensorOrAJob() {
		prefs().putBoolean("issupport", false).putBoolean("alarm", true).commit();
		// Without a supported sensor the service stops itself inside start, even though the alarm
		// is on.
		assertTrue(shadowOf(start()).isStoppedBySelf());

		prefs().putBoolean("alarm", false).putBoolean("analyze", false).commit();
		// With a sensor but neither alarm nor analyze on, the service stays up until its first
		// looper task runs, then stops.
		CpuTempService service = start();
		assertFalse(shadowOf(service).isStoppedBySelf());
		tick(0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void eachForegroundSessionIsRecorded() throws Exception {
		Device.afternoon();
		prefs().putBoolean("alarm", false).putBoolean("analyze", true).commit();
		// The session opens on the first tick with the game in front, the sensor at 45 and the
		// battery at 31.2.
		process("com.example.game");
		battery(80, 312);
		CpuTempService service = start();
		tick(0);
		Device.write(Device.CPU_TEMP, "50000");
		tick(2);
		Device.write(Device.CPU_TEMP, "56000");
		battery(78, 330);
		tick(2);
		SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Taken just before the foreground switch, so it brackets the endtime from below.
		String before = clock.format(new Date(System.currentTimeMillis()));
		// Moving the app itself to the front closes the game's session, and its row is written
		// during this tick.
		process("com.ixvanex.cputemp");
		tick(2);

		// DBHelper opens the same database file the service wrote to.
		SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
		Cursor row = db.rawQuery(
				"select app, ctemp, maxcputemp, mincputemp, batterytemp, maxbatterytemp, minbatterytemp,"
						+ " cpuusage, batterystartper, batteryendper, count, endtime from record", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("com.example.game", row.getString(0));
		// (45 + 50 + 56) / 3 samples
		assertEquals(50, row.getInt(1));
		assertEquals(56, row.getInt(2));
		assertEquals(45, row.getInt(3));
		// battery: (31 + 31 + 33) / 3, truncated
		assertEquals(31, row.getInt(4));
		assertEquals(33, row.getInt(5));
		assertEquals(31, row.getInt(6));
		// Usage comes from live counters, so only its range is checked.
		assertTrue(row.getInt(7) >= 0 && row.getInt(7) <= 100);
		// The battery level at the session's first sample and at its last.
		assertEquals(80, row.getInt(8));
		assertEquals(78, row.getInt(9));
		// One sample per tick while the game was in front.
		assertEquals(3, row.getInt(10));
		// 24-hour time, so that times compare as text
		String end = row.getString(11);
		assertTrue(end, end.compareTo(before) >= 0
				&& end.compareTo(clock.format(new Date(System.currentTimeMillis()))) <= 0);
		row.close();

		// once the service is gone, nothing samples or records
		service.onDestroy();
		process("com.example.game");
		tick(4);
		// There is still one row, so bringing the game back after onDestroy opened no new session.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "record"));
	}

	@Test
	public void aVersion1DatabaseGetsTheRecordTableOfVersion3() {
		// Writes by hand a version-1 file, under the name DBHelper uses, with only four columns.
		// The query below throws unless DBHelper added count and cpuusage when opening it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("CpuTempRecordData.db"), null);
		old.execSQL("create table record(app varchar(50), starttime date not null, endtime date, ctemp int)");
		old.setVersion(1);
		old.close();
		new DBHelper(app).getReadableDatabase().rawQuery("select count, cpuusage from record", null).close();
	}
}
