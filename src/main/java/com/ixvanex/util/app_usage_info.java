/*
 * Per-app display record; the name starts as the package string until a label is assigned.
 */
package com.ixvanex.util;

import android.graphics.drawable.Drawable;

public class app_usage_info {

    public app_usage_info(String app_pack) {
    	this.app_package = app_pack;
    	this.app_name = app_package;      
    }

	public Drawable icon = null;
	public boolean isSysApp = false;
	public String app_package;
	public String app_name;
	public int cputempper;
	
}
