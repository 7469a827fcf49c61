/*
 * Checks that a boot-completed broadcast starts DeskTemp when the show preference is on and
 * CpuTempService when alarm is on, in that order, and starts nothing when neither preference is
 * saved.
 */
package com.ixvanex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBootReceiverTest {
	Application app = RuntimeEnvironment.getApplication();

	void boot() {
		// Broadcasts reach receivers through the main looper, so it is idled before the started
		// services are checked.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServicesThatAreOn() {
		boot();
		// With no preferences saved, neither service starts.
		assertNull(shadowOf(app).getNextStartedService());

		app.getSharedPreferences("SharedPreferences", 0).edit()
				.putBoolean("show", true).putBoolean("alarm", true).commit();
		boot();
		assertEquals(DeskTemp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(CpuTempService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Exactly two services start, with DeskTemp first.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
