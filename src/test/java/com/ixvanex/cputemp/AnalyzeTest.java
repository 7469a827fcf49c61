/*
 * Robolectric tests for the analysis page. They insert rows straight into the record table and
 * start the main screen. They then wait for the page's background worker to publish its list and
 * check the ranking, the count-weighted averages, the pruning of old rows, the unit switch and the
 * empty state.
 */
package com.ixvanex.cputemp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ixvanex.Device;
import com.ixvanex.util.DBHelper;
import com.ixvanex.util.convert;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {
	@After
	public void reset() throws Exception {
		// convert.IsCel is static, so a test that switches to Fahrenheit would otherwise leave
		// later tests in it; Device.reset rewrites the sensor files and restores the time zone.
		convert.IsCel = true;
		Device.reset();
	}

	/**
	 * Adds one row whose starttime is ageMillis before now, as a yyyy-MM-dd HH:mm:ss string; the
	 * page weights ctemp by count when it averages.
	 */
	static void record(SQLiteDatabase db, String app, long ageMillis, int ctemp, int count) {
		ContentValues values = new ContentValues();
		values.put("app", app);
		values.put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - ageMillis)));
		values.put("ctemp", ctemp);
		values.put("count", count);
		db.insert("record", null, values);
	}

	/** The main screen once the analysis page's worker has delivered its list. */
	static FragmentAnalyze analyzePage() throws InterruptedException {
		ActivityMain main = MainScreenTest.start();
		FragmentAnalyze page = main.analyzePage;
		// Polls up to 250 times at 20 ms, about five seconds, until the worker has either built
		// the adapter or shown the no-record text. Idling the main looper on each pass lets
		// results posted from the worker thread reach the views.
		for (int i = 0; i < 250 && page.AnalyzeAdapter == null
				&& page.no_record_text.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return page;
	}

	@Test
	public void appsAreRankedByAverageTemperature() throws Exception {
		Device.afternoon();
		PackageInfo hot = new PackageInfo();
		hot.packageName = "com.example.hot";
		hot.applicationInfo = new ApplicationInfo();
		hot.applicationInfo.packageName = hot.packageName;
		// Only hot is installed here, so the uninstalled package has no package info to resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hot);
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		record(db, "com.ixvanex.cputemp", 0, 50, 2);
		record(db, "com.ixvanex.cputemp", 0, 60, 1);
		record(db, "com.example.hot", 0, 70, 1);
		// This row is 14 days and one hour old, so it falls outside the kept window: it is
		// deleted, and its 20 does not lower hot's average below 70.
		record(db, "com.example.hot", (14 * 24 + 1) * 3600 * 1000L, 20, 9);
		record(db, "com.example.uninstalled", 0, 90, 1);

		FragmentAnalyze page = analyzePage();
		// Three entries: hot, this app and the uninstalled package.
		assertEquals(3, page.app_usage_infos.size());
		assertEquals("com.example.hot", page.app_usage_infos.get(0).app_package);
		assertEquals(70, page.app_usage_infos.get(0).cputempper);
		// weighted by count: (50*2 + 60) / 3
		assertEquals(53, page.app_usage_infos.get(1).cputempper);
		// Although its 90 is the highest average, the uninstalled package is ranked last, and its
		// package name reads as the string "null".
		assertEquals("null", page.app_usage_infos.get(2).app_package);
		// records older than 14 days are gone
		assertEquals(4, DatabaseUtils.queryNumEntries(db, "record"));

		// the list follows the temperature unit
		((ActivityMain) page.getActivity()).settingPage.fer.setChecked(true);
		// The setting listener refreshes the list at once; one simulated second lets the list lay
		// out its rows again before a row is read.
		MainScreenTest.tick(1);
		TextView first = (TextView) page.AnalyzeList.getChildAt(0).findViewById(R.id.tv_app_cputemp);
		// 70℃ shown in Fahrenheit is 70 * 9 / 5 + 32 = 158.
		assertEquals("Average CPU temperature: 158℉", first.getText().toString());
	}

	@Test
	public void noRecordIsSaid() throws Exception {
		// With an empty table the worker shows the no-record text, so analyzePage stops waiting
		// without an adapter.
		assertEquals(View.VISIBLE, analyzePage().no_record_text.getVisibility());
	}

	@Test
	public void theWorkerOutlivesItsPage() throws Exception {
		FragmentAnalyze page = analyzePage();
		FragmentManager manager = page.getFragmentManager();
		// Removing the page detaches it from its activity before the worker runs.
		manager.beginTransaction().remove(page).commit();
		manager.executePendingTransactions();
		// Running a worker for the detached page still completes, and the list is empty because
		// this test wrote no rows.
		page.new workingThread().run();
		assertEquals(0, page.app_usage_infos.size());
	}
}
