package com.ixvanex.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Usage access for reading the foreground app, and the record method in use (0 until one is set;
 * 2 is usage access).
 */
public class TaskReaderFactory {
	static int method = 0;

	public static void setMethod(int m) {
		method = m;
	}

	public static int getMethod() {
		return method;
	}

	/**
	 * @return true when this app's usage access (API 21 and up) is not allowed
	 */
	public static boolean needPermissionForBlocking(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
			AppOpsManager appOps = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					info.uid, info.packageName) != AppOpsManager.MODE_ALLOWED;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
}
