package com.ixvanex.cputemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command (run inside stubs/device/run.sh): starts the app
 * from its launcher as the phone would, through the splash on a first run, lets the main screen
 * refresh for a few ticks, prints the visible texts of each page and writes each page to
 * target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixvanex.cputemp");
		Activity activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().equals(ActivityMain.class.getName())) {
			activity = Robolectric.buildActivity(ActivitySplash.class, next).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
			next = shadowOf(activity).getNextStartedActivity();
		}
		// The phone's battery state, as its system sends it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 312));
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		for (int tick = 0; tick < 5; tick++) {
			// real seconds too, so that /proc/stat moves between the CPU usage reads
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		Fragment[] pages = { main.tempPage, main.drawPage, main.analyzePage, main.settingPage };
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View screen = main.getWindow().getDecorView();
			System.out.println("== " + pager.getAdapter().getPageTitle(i) + "\n" + texts(pages[i].getView()));
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen-" + i + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}
}
