/*
 * Shows this package's version name, which the package manager reads from the installed manifest,
 * in the about screen's version text view.
 */
package com.ixvanex.cputemp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class ActivityAbout extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView version = (TextView) findViewById(R.id.tv_version);
		// If the package lookup throws, the exception is swallowed and the view keeps whatever
		// text its layout gave it.
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
