/*
 * Robolectric tests of the main screen's one-second refresh. start marks the first-run tests as
 * done, sends a sticky battery broadcast and builds ActivityMain. Idling the main looper by
 * simulated seconds then drives the refresher, and the tests check its readings on the dashboard
 * and graph pages, along with the unit switch and the rate prompt on Back. Readings come from the
 * device files that Device writes and resets after each test.
 */
package com.ixvanex.cputemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvanex.Device;
import com.ixvanex.util.convert;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@After
	public void reset() throws Exception {
		Device.reset();
		convert.IsCel = true;
	}

	/** The main screen after its tests have run, with the battery at 45 of 50 and 35.2 degrees. */
	static ActivityMain start() {
		// Without Tested_3.4 the activity would start the splash and finish; issupport records
		// that a CPU temperature file was found.
		StartTest.prefs().edit().putBoolean("Tested_3.4", true).putBoolean("issupport", true).commit();
		// Being sticky, this broadcast is what registerReceiver(null, ...) in refresh returns: 45
		// * 100 / 50 is 90% and 352 / 10 is 35 degrees.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50).putExtra("temperature", 352));
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Two simulated seconds let the refresher run more than once, so usage is taken as a
		// difference between two /proc/stat reads.
		tick(2);
		return main;
	}

	static void tick(int seconds) {
		// idleFor advances the main looper's clock and runs each delayed post that falls due in
		// that span, including the refresher's next run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void dashboardShowsTheReadings() throws Exception {
		View page = start().tempPage.getView();
		assertTrue(text(page, R.id.tv_cpuusage).matches("CPU usage: \\d+%"));
		// The frequency file holds kHz, and refresh divides it by 1000.
		assertEquals("Frequency: 1512mhz", text(page, R.id.tv_cpufre));
		Matcher total = Pattern.compile("MemTotal:\\s+(\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
		total.find();
		// The expected RAM comes from the same meminfo file by the same kB / 1024 integer division
		// as memInfoMB.
		assertEquals("RAM: " + Long.parseLong(total.group(1)) / 1024 + "MB", text(page, R.id.tv_mem));
		assertTrue(text(page, R.id.tv_mem_used).matches("Used: \\d+MB"));
		assertEquals("Battery: 90%", text(page, R.id.tv_battery));
		assertEquals("Battery temperature: 35℃", text(page, R.id.tv_battery_temp));
		// The dashboard keeps the current's sign, while the graph page shows its magnitude.
		assertEquals("Battery current: -350ma", text(page, R.id.tv_battery_current));
	}

	@Test
	public void graphSamplesEverySecond() throws Exception {
		FragmentDraw draw = start().drawPage;
		assertEquals(" CPU temperature: 45℃", draw.temptext.getText().toString());
		assertEquals(" CPU frequency: 1512mhz", draw.fretext.getText().toString());
		assertEquals("2000", draw.fremaxtext.getText().toString());
		assertEquals(" Battery current: 350ma", draw.currenttext.getText().toString());
		// Writing the sensor file and ticking once stores one sample at the old write index, which
		// then advances by one.
		int point = draw.point;
		Device.write(Device.CPU_TEMP, "50000");
		tick(1);
		assertEquals(point + 1, draw.point);
		assertEquals(50, draw.temps[point]);
		assertEquals("51℃", draw.tempmaxtext.getText().toString());
		// drawing leaves the graph on its newest sample
		draw.tempview.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(point, draw.tempview.point);
		// after 300 samples the ring buffer starts again at its first slot
		while (draw.point != draw.n)
			draw.refresh(40, 10, 1000, 100);
		// Once point has reached n, the next sample wraps to slot 0 and leaves point at 1.
		draw.refresh(47, 10, 1000, 100);
		assertEquals(1, draw.point);
		assertEquals(47, draw.temps[0]);
	}

	@Test
	public void withoutACurrentSourceThereIsNoCurrentGraph() {
		// With this file gone, no current is read, so the current graph and the dashboard's
		// current line are hidden while the CPU reading still works.
		Device.remove(Device.CURRENT);
		ActivityMain main = start();
		assertNull(main.drawPage.currents);
		assertEquals(View.GONE, main.drawPage.getView().findViewById(R.id.currentdrawLayoutdraw).getVisibility());
		assertEquals(View.GONE, main.tempPage.getView().findViewById(R.id.tv_battery_current).getVisibility());
		assertEquals(" CPU temperature: 45℃", main.drawPage.temptext.getText().toString());
	}

	@Test
	public void fahrenheitChangesEveryTemperatureText() {
		ActivityMain main = start();
		// Checking the Fahrenheit button saves IsCel as false at once; the texts change on the
		// next tick: 45℃ is 113℉ and 35℃ is 95℉.
		main.settingPage.fer.setChecked(true);
		assertFalse(StartTest.prefs().getBoolean("IsCel", true));
		tick(1);
		assertEquals(" CPU temperature: 113℉", main.drawPage.temptext.getText().toString());
		assertEquals("Battery temperature: 95℉", text(main.tempPage.getView(), R.id.tv_battery_temp));
		main.settingPage.cel.setChecked(true);
		tick(1);
		assertEquals(" CPU temperature: 45℃", main.drawPage.temptext.getText().toString());
	}

	@Test
	public void backOpensTheRatePromptUntilMarked() {
		ActivityMain main = start();
		// Back starts the rate prompt and still finishes the main screen, since
		// super.onBackPressed runs after it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(ActivityMarking.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		StartTest.prefs().edit().putBoolean("marked", true).commit();
		// A fresh start reads marked as true, so Back starts no activity.
		ActivityMain again = start();
		again.onBackPressed();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
