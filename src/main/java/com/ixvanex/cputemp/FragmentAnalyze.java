/*
 * Lists installed apps by their average recorded CPU temperature. onCreateView starts a worker
 * thread that deletes records older than 14 days. It then groups the remaining records by app,
 * computes a count-weighted average temperature for each app, and fetches each app's label and
 * icon from the installed packages. Finally it inserts the entries into a list sorted from hottest
 * to coolest. When the worker is done, it posts a message to a handler on the main thread, which
 * appends a placeholder entry and installs the adapter, or shows the no-record text if the list is
 * empty. The refresh methods recolour or redraw rows only after that adapter exists.
 */
package com.ixvanex.cputemp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvanex.adapter.AppUsageListAdapter;
import com.ixvanex.util.DBHelper;
import com.ixvanex.util.app_usage_info;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentAnalyze extends Fragment {
	public ArrayList<app_usage_info> app_usage_infos;
	String[] package_names;
	ListView AnalyzeList;
	TextView no_record_text;
	SQLiteDatabase db;
	Context context;

	AppUsageListAdapter AnalyzeAdapter;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the fragment, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The placeholder is appended only to a non-empty list, which gives the adapter the
			// two entries its range calculation needs. With one real app, the list becomes size 2
			// and both range bounds come from that app.
			if (app_usage_infos.size() > 0) {
				// placeholder entry shown as an empty row at the end of the list
				app_usage_infos.add(new app_usage_info("null"));
				Context context = getActivity();
				// If the fragment has been detached, getActivity returns null and the adapter is
				// not created.
				if (context != null) {
					AnalyzeAdapter = new AppUsageListAdapter(context,
							app_usage_infos);
					AnalyzeList.setAdapter(AnalyzeAdapter);
				}
			} else {
				no_record_text.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View analyzeView = inflater.inflate(R.layout.analyze, null);
		AnalyzeList = (ListView) analyzeView.findViewById(R.id.lv_analyze);
		no_record_text = (TextView) analyzeView.findViewById(R.id.tv_no_record);
		no_record_text.setVisibility(View.GONE);
		// The worker uses this context, as the fragment may be detached before it runs.
		context = getActivity();
		new workingThread().start();
		return analyzeView;

	}

	class workingThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The message is sent only after init_list returns, so the handler always sees the
			// finished, sorted list.
			init_list();
			Message msg = new Message();
			handler.sendMessage(msg);
		}

	}

	private void init_list() {
		DBHelper dbHelper = new DBHelper(context);
		db = dbHelper.getReadableDatabase();

		trim_record();

		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		app_usage_infos = new ArrayList<app_usage_info>();
		// GROUP BY app yields one row per distinct package that has records.
		Cursor c = db.query("record", new String[] { "app" },
				"app is not null", null, "app", null, null);
		int num = c.getCount();
		package_names = new String[num];
		int p = 0;
		while (c.moveToNext()) {
			String app_package = c.getString(c.getColumnIndex("app"));
			package_names[p++] = app_package;
		}
		c.close();
		for (int x = 0; x < num; x++) {
			app_usage_info temp = new app_usage_info(package_names[x]);
			c = db.rawQuery(
					"select count,ctemp,starttime,endtime from record where app=?",
					new String[] { temp.app_package });
			long cputemp = 0;
			int count = 0;
			// Computes a weighted average. Rows (ctemp 50, count 2) and (ctemp 60, count 1) give
			// (100+60)/3 = 53 after integer division.
			while (c.moveToNext()) {
				cputemp += c.getInt(c.getColumnIndex("ctemp"))
						* c.getInt(c.getColumnIndex("count"));
				count += c.getInt(c.getColumnIndex("count"));
			}
			c.close();
			cputemp /= count;
			temp.cputempper = (int) cputemp;

			// A linear scan of the installed packages. An app that is no longer installed keeps a
			// null name and is dropped below.
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (temp.app_package.equals(packageInfo.packageName)) {
					try {
						temp.app_name = (String) packageInfo.applicationInfo
								.loadLabel(context.getPackageManager());
					} catch (Exception e) {
						temp.app_name = temp.app_package;
					}
					try {
						temp.icon = packageInfo.applicationInfo
								.loadIcon(context.getPackageManager());
					} catch (Exception e) {
					}
					// An app counts as a system app when FLAG_SYSTEM is set in its application
					// flags.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						temp.isSysApp = false;
					} else {
						temp.isSysApp = true;
					}
					break;
				}
			}
			// insert sorted by average temperature, highest first
			if (temp.app_name != null) {
				// An app whose icon failed to load is left out of the list as well.
				if (temp.icon != null) {
					if (app_usage_infos.size() != 0) {
						for (int i = 0; i < app_usage_infos.size(); i++) {
							app_usage_info t = app_usage_infos.get(i);
							// The new entry goes before the first entry that is not hotter. For
							// [60, 50], a new 55 lands at index 1 and gives [60, 55, 50]. A new 40
							// reaches the last index and is appended.
							if (t.cputempper <= temp.cputempper) {
								app_usage_infos.add(i, temp);
								break;
							} else if (i == app_usage_infos.size() - 1) {
								app_usage_infos.add(temp);
								break;
							}
						}
					} else
						app_usage_infos.add(temp);
				}
			}
		}
		db.close();
	}

	/**
	 * Deletes records whose starttime falls before the moment 14 days ago. The cutoff is formatted
	 * as yyyy-MM-dd HH:mm:ss, so the string comparison orders by time only when starttime is
	 * stored in that same format.
	 */
	public void trim_record() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String startdate = formatter.format(new Date(System
				.currentTimeMillis() - 60 * 60 * 24 * 14 * 1000L));
		db.execSQL("delete from record where starttime <'" + startdate + "'");
	}

	/**
	 * Passes a new base colour to the adapter and redraws the rows. The size check matches the
	 * case in which the handler created the adapter.
	 */
	public void refresh(int color) {
		if (app_usage_infos.size() > 0) {
			AnalyzeAdapter.changecolor(color);
			AnalyzeAdapter.notifyDataSetChanged();
		}
	}

	public void refresh() {
		if (app_usage_infos.size() > 0) {
			AnalyzeAdapter.notifyDataSetChanged();
		}
	}
}
