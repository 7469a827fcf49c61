/*
 * Scans a "field: value" text file for a current reading, returning it as a Long or null. A charge
 * line with a nonzero value ends the scan as is. A discharge line is made negative and always ends
 * the scan. Read errors are logged and give null.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BattAttrTextReader {
	public static Long getValue(final File currentFile, final String dischargeField, final String chargeField) {
		Long current = null;
		FileReader fr = null;
		try {
			fr = new FileReader(currentFile);
			final BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			String valLine = null;
			String s = null;
			while (line != null) {							
				if (line.contains(chargeField)) {					
					valLine = line;
					final String chargeFieldHead = chargeField + ": ";
					// The value is the text after "field: ", e.g. chargeField "X" and line "X:
					// 350" give "350", then 350.
					s = valLine.substring(valLine.indexOf(chargeFieldHead) + chargeFieldHead.length());					
					try {
						current = Long.parseLong(s);
						// A zero charge reading does not stop the loop, so a later discharge line
						// can still replace it.
						if (current != 0) {
							break;
						}
					} catch (NumberFormatException nfe) {
						Log.e("CurrentWidget", nfe.getMessage(), nfe);
					}
				}
				if (line.contains(dischargeField)) {
					valLine = line;
					final String dischargeFieldHead = dischargeField + ": ";
					s = valLine
							.substring(valLine.indexOf(dischargeFieldHead)
									+ dischargeFieldHead.length());					
					try {
						// The sign is forced negative, so "120" and "-120" both give -120; the
						// break below runs even when parsing fails.
						current = -Math.abs(Long.parseLong(s));
					} catch (NumberFormatException nfe) {
						Log.e("CurrentWidget", nfe.getMessage(), nfe);
					}
					break;
				}
				line = br.readLine();
			}
			br.close();
			fr.close();
		} catch (Exception ex) {
			Log.e("CurrentWidget", ex.getMessage(), ex);
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}
		return current;
	}
}
