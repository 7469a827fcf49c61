/*
 * Formats Celsius integers, switching to Fahrenheit when the static IsCel is false.
 */
package com.ixvanex.util;

public final class convert {
	static public void InitConvert(boolean IsCels){
		IsCel=IsCels;
	}
	static public String convertInt(final int btemp){
		if(IsCel==false) {
			// Integer math truncates: 37 gives 333/5=66, plus 32, so "98℉".
			int fah=btemp*9/5+32;
			return fah+"℉";
		}
		return btemp+"℃";
	}
	public static boolean IsCel = true;
}
