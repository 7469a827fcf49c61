/*
 * Tests the floating overlay service DeskTemp: its button shows the CPU temperature in the chosen
 * unit, can be dragged with the position saved as x and y, opens the main screen on a long press,
 * and leaves the window manager on destroy. When the CPU sensor is missing, the button shows an
 * estimate from CPU usage and battery temperature instead. The @After hook also sets convert.IsCel
 * back to true, since the Fahrenheit test leaves that static flag changed.
 */
package com.ixvanex.cputemp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixvanex.Device;
import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeskTempTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void reset() throws Exception {
		Device.reset();
		convert.IsCel = true;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("SharedPreferences", 0);
	}

	String button(DeskTemp desk) {
		return desk.mFloatView.getText().toString();
	}

	List<View> windowViews() {
		// The window manager's shadow lists the views currently added, which shows whether the
		// overlay is attached.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	void touch(DeskTemp desk, int action, float x, float y) {
		// Events go straight to the button's dispatch, so its touch listener sees them without any
		// real input pipeline.
		desk.mFloatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void drag(DeskTemp desk) {
		// Starts at (100, 100) and ends at (130, 160), a net move of 30 by 60.
		touch(desk, MotionEvent.ACTION_DOWN, 100, 100);
		touch(desk, MotionEvent.ACTION_MOVE, 110, 140);
		touch(desk, MotionEvent.ACTION_MOVE, 130, 160);
		touch(desk, MotionEvent.ACTION_UP, 130, 160);
	}

	@Test
	public void buttonShowsTheTemperatureAndMoves() {
		ServiceController<DeskTemp> controller = Robolectric.buildService(DeskTemp.class).create();
		DeskTemp desk = controller.get();
		assertEquals("45℃", button(desk));
		drag(desk);
		// The window moves by the finger's total offset from where it went down: 130 - 100 = 30
		// and 160 - 100 = 60.
		assertEquals(30, desk.wmParams.x);
		assertEquals(60, desk.wmParams.y);
		assertEquals(30, prefs().getInt("x", -1));
		assertEquals(60, prefs().getInt("y", -1));

		// A long press starts ActivityMain from the service's context, which Robolectric records
		// on the application.
		desk.mFloatView.performLongClick();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

		controller.destroy();
		// Destroying the service removes its layout from the window manager.
		assertFalse(windowViews().contains(desk.mFloatLayout));

		prefs().edit().putBoolean("IsCel", false).commit();
		DeskTemp again = Robolectric.buildService(DeskTemp.class).create().get();
		// 113 is 45 × 9 / 5 + 32. The new instance also starts at the saved x and y rather than at
		// 0.
		assertEquals("113℉", button(again));
		assertEquals(30, again.wmParams.x);
		assertEquals(60, again.wmParams.y);
		assertTrue(windowViews().contains(again.mFloatLayout));
	}

	@Test
	public void withMoveOffTheButtonStays() {
		prefs().edit().putBoolean("OverlayMove", false).commit();
		DeskTemp desk = Robolectric.buildService(DeskTemp.class).create().get();
		drag(desk);
		// With OverlayMove false the drag leaves x at 0 and saves nothing, so x reads as the -1
		// default.
		assertEquals(0, desk.wmParams.x);
		assertEquals(-1, prefs().getInt("x", -1));
	}

	@Test
	public void withoutASensorItShowsTheEstimate() {
		Device.remove(Device.CPU_TEMP);
		// There is no CPU sensor file, and the battery reports 312 tenths, which is 31.2.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
		DeskTemp desk = Robolectric.buildService(DeskTemp.class).create().get();
		// the first tick only takes the usage baseline
		assertEquals("0℃", button(desk));
		// a baseline at 66% usage seeds the offset with (66 - 30) / 1.8 = 20 over the battery's 31
		cpuUsageInfo now = CpuUsage.readUsage();
		// The span is so large that the real counters' growth since now is negligible, and 345 per
		// mille of it is idle, which puts usage at about 65.5%.
		long span = 1000000000000L;
		desk.last = new cpuUsageInfo(now.total - span, now.idle - span * 345 / 1000);
		// One second of looper time runs the next tick against this baseline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("51℃", button(desk));
	}
}
