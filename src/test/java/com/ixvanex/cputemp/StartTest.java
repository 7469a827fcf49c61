/*
 * Drives the first-run flow under Robolectric: the launcher finishes and starts the splash, and
 * the splash probes the CPU temperature and battery current sensors, saves what it found in the
 * "SharedPreferences" file and then starts the main screen. Device supplies the sensor files, and
 * the @After hook resets it after every test, so a test that removes or rewrites a sensor runs
 * against its own setup. The last test calls the temp probe directly to check which readings it
 * keeps.
 */
package com.ixvanex.cputemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvanex.Device;
import com.ixvanex.util.temp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void reset() throws Exception {
		Device.reset();
	}

	/**
	 * All tests read the same preferences file the splash writes to, and mode 0 is private mode.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", 0);
	}

	/** Runs the launcher on a first run and the splash it opens; returns the splash. */
	static ActivitySplash firstRun() {
		// On a first run the launcher finishes at once. Robolectric only records the activity it
		// starts, so the splash has to be built by hand from the recorded intent.
		ActivityMain launcher = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertTrue(launcher.isFinishing());
		Intent splash = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), splash.getComponent().getClassName());
		return Robolectric.buildActivity(ActivitySplash.class, splash).setup().get();
	}

	@Test
	public void firstRunTestsTheDeviceAndOpensTheMainScreen() {
		ActivitySplash splash = firstRun();
		assertEquals("Cpu Temp -- Support", splash.tv_cputemp.getText().toString());
		assertEquals("Battery current -- Support", splash.tv_batterycurrent.getText().toString());
		SharedPreferences prefs = prefs();
		assertTrue(prefs.getBoolean("issupport", false));
		assertTrue(prefs.getBoolean("batterycurrent_support", false));
		// The current source chosen is the Device.CURRENT path, and the convert flag comes back
		// true for it.
		assertEquals(Device.CURRENT, prefs.getString("batterycurrent_url", null));
		assertTrue(prefs.getBoolean("batterycurrent_convert", false));
		// Tested_3.4 marks the probe as done, and the last assertion shows that once it is set the
		// launcher stays open instead of redirecting.
		assertTrue(prefs.getBoolean("Tested_3.4", false));
		assertEquals(ActivityMain.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Tested: the launcher now stays.
		assertFalse(Robolectric.buildActivity(ActivityMain.class).setup().get().isFinishing());
	}

	@Test
	public void withoutSensorsTheSplashSaysNotSupport() {
		// With both sensor files gone, both probes fail and both lines say Not Support.
		Device.remove(Device.CPU_TEMP);
		Device.remove(Device.CURRENT);
		ActivitySplash splash = firstRun();
		assertEquals("Cpu Temp -- Not Support", splash.tv_cputemp.getText().toString());
		assertEquals("Battery current -- Not Support", splash.tv_batterycurrent.getText().toString());
		// The defaults passed here are true, so a key that was never written cannot pass the
		// check.
		assertFalse(prefs().getBoolean("issupport", true));
		assertFalse(prefs().getBoolean("batterycurrent_support", true));
		assertTrue(prefs().getBoolean("Tested_3.4", false));
	}

	@Test
	public void theProbeTakesOnlyPlausibleReadings() throws Exception {
		// A fresh probe whose reading is 150000 returns 0. The probe below is a new one, so that
		// rejection does not carry into it.
		Device.write(Device.CPU_TEMP, "150000");
		assertEquals(0, new temp().getCpuTemp());
		temp probe = new temp();
		Device.write(Device.CPU_TEMP, "52");
		assertEquals(52, probe.getCpuTemp());
		// once chosen, a reading out of 0..200 keeps the last good one
		Device.write(Device.CPU_TEMP, "250000");
		assertEquals(52, probe.getCpuTemp());
		// After a value has been accepted, 61500 comes back as 61, truncated.
		Device.write(Device.CPU_TEMP, "61500");
		assertEquals(61, probe.getCpuTemp());
	}
}
