/*
 * Tests the CPU usage reader against /proc/stat and the battery current readers.
 * CurrentReaderFactory.getValue tries its sources in turn, and start_test reports the chosen one
 * through a listener on the main looper. After each test the two extra current files are removed,
 * Device is reset and the static cpuUsageInfo.lastUsage is cleared, since getUsage keeps the last
 * good value across calls.
 */
package com.ixvanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvanex.Device;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
	static final String PLAIN = "/sys/class/power_supply/battery/batt_current";
	static final String TEXT = "/sys/class/power_supply/battery/smem_text";

	@After
	public void reset() throws Exception {
		Device.remove(PLAIN);
		Device.remove(TEXT);
		Device.reset();
		cpuUsageInfo.lastUsage = 0;
	}

	@Test
	public void cpuUsageFromStatCounters() throws Exception {
		// The first line is the all-CPU line: after the cpu label every field is a counter, and
		// field 4 is idle time.
		String[] line = Files.readAllLines(Paths.get("/proc/stat")).get(0).split(" +");
		cpuUsageInfo now = CpuUsage.readUsage();
		long total = 0;
		for (int i = 1; i < line.length; i++)
			total += Long.parseLong(line[i]);
		// the counters only grow between the two reads
		assertFalse(now.total < total || now.idle < Long.parseLong(line[4]));

		// 50 idle of 200 ticks
		assertEquals(75, cpuUsageInfo.getUsage(new cpuUsageInfo(1000, 800), new cpuUsageInfo(1200, 850)));
		// more idle than elapsed is out of range: the last good value stays
		assertEquals(75, cpuUsageInfo.getUsage(new cpuUsageInfo(1000, 800), new cpuUsageInfo(1100, 950)));
		// Equal readings have no elapsed ticks, and the result is 0 rather than the remembered 75.
		assertEquals(0, cpuUsageInfo.getUsage(now, now));
	}

	@Test
	public void batteryCurrentSources() throws Exception {
		// microamperes, negative while discharging
		assertEquals(Long.valueOf(-350), CurrentReaderFactory.getValue());
		Device.remove(Device.CURRENT);
		// With that source gone and no other file present, there is no value.
		assertNull(CurrentReaderFactory.getValue());

		// The text source gives the discharge line as a negative current, and the batt_current
		// line inside the text is not used.
		Device.write(TEXT, "batt_temp: 310\nbatt_discharge_current: 245\nbatt_current: 80");
		assertEquals(Long.valueOf(-245), CurrentReaderFactory.getValue());
		// Once the plain file exists, it wins over the text file.
		Device.write(PLAIN, "120");
		assertEquals(Long.valueOf(120), CurrentReaderFactory.getValue());

		final Object[] found = new Object[3];
		CurrentReaderFactory test = new CurrentReaderFactory();
		test.setCurrentTestListener(new CurrentReaderFactory.battery_current_test_listener() {
			public void on_test_finish(boolean issupport, String url, boolean convert) {
				found[0] = issupport;
				found[1] = url;
				found[2] = convert;
			}
		});
		// The test posts its result to the main looper, so idling delivers it. It picks the plain
		// file with no conversion.
		test.start_test();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, found[0]);
		assertEquals(PLAIN, found[1]);
		assertEquals(false, found[2]);
	}
}
