/*
 * Reads a CPU temperature from one of a fixed list of sensor files. While no file has been chosen
 * (num < 0), getCpuTemp probes the paths from last to first. It keeps the first one that yields a
 * value from 1 to 99 and stores its index in num; later calls read only that file. Both branches
 * parse the same way: the file text is split on spaces, a single token above 200 is divided by
 * 1000, and with two or more tokens the second is used.
 */
package com.ixvanex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class temp {

	/**
	 * Candidate paths, filled in the constructor; probing walks them from index 13 down to 0, so
	 * later entries are preferred when several are readable.
	 */
	String[] cputemp = new String[14];

	/**
	 * Index into cputemp of the chosen file; -1 means none is chosen yet and selects the probing
	 * branch.
	 */
	int num = -1;

	/**
	 * The last reading that passed the range check; it is 0 until a first value is accepted.
	 */
	int last;

	/**
	 * The latest reading, in or out of range; it starts at 40. An empty read of the chosen file
	 * returns last.
	 */
	int temp;

	public temp() {
		cputemp[0] = "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
		cputemp[1] = "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
		cputemp[2] = "/sys/class/thermal/thermal_zone1/temp";
		cputemp[3] = "/sys/class/i2c-adapter/i2c-4/4-004c/temperature";
		cputemp[4] = "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
		cputemp[5] = "/sys/devices/platform/omap/omap_temp_sensor.0/temperature";
		cputemp[6] = "/sys/devices/platform/tegra_tmon/temp1_input";
		cputemp[7] = "/sys/kernel/debug/tegra_thermal/temp_tj";
		cputemp[8] = "/sys/devices/platform/s5p-tmu/temperature";
		cputemp[9] = "/sys/class/thermal/thermal_zone0/temp";
		cputemp[10] = "/sys/devices/virtual/thermal/thermal_zone0/temp";
		cputemp[11] = "/sys/class/hwmon/hwmon0/device/temp1_input";
		cputemp[12] = "/sys/devices/virtual/thermal/thermal_zone1/temp";
		cputemp[13] = "/sys/devices/platform/s5p-tmu/curr_temp";

		temp = 40;
	}

	public int getCpuTemp() {
		String[] tempS;
		if (num >= 0) {
			String a = readFileByLines(cputemp[num]);
			// Example: "45000" gives one token, and 45000 > 200, so temp = 45; "t 52" gives two
			// tokens and 52 is parsed.
			tempS = a.split(" ");

			if (tempS.length == 1) {
				if (tempS[0].equals("")) {
					return last;
				}

				// values above 200 are taken as millidegrees
				if (Integer.parseInt(tempS[0]) > 200) {
					temp = Integer.parseInt(tempS[0])/1000;
				} else {
					temp = Integer.parseInt(tempS[0]);
				}
			} else {
				if (tempS[1].equals("")) {
					return last;
				}
				temp = Integer.parseInt(tempS[1]);
			}
			// A value outside 0..200 leaves last unchanged, so the previous accepted reading is
			// returned again.
			if (temp >= 0 && temp <= 200) {
				last = temp;
			}
			return last;
		} else {
			String a;

			// probe the known sensor files and remember the first plausible one
			for (int i = cputemp.length - 1; i >= 0; i--) {
				a = readFileByLines(cputemp[i]);

				// readFileByLines gives "0" for a missing file and "" for an empty one, so both
				// move on to the next path.
				if (a.equals("") || a.equals("0")) {
					continue;
				} else {
					tempS = a.split(" ");
				}

				if (tempS.length == 1) {
					if (tempS[0].equals("")) {
						return temp;
					}
					if (Integer.parseInt(tempS[0]) > 200) {
						temp = Integer.parseInt(tempS[0]) / 1000;
					} else {
						temp = Integer.parseInt(tempS[0]);
					}
				} else {
					if (tempS[1].equals("")) {
						return temp;
					}
					temp = Integer.parseInt(tempS[1]);
				}

				if (temp >= 1 && temp <= 99) {
					num = i;
					last = temp;
					return last;
				} else {
					continue;
				}
			}
			// Reached when no path yields 1..99; num stays -1, so the next call probes again.
			return 0;
		}
	}

	/**
	 * Joins every line of the file with no separator, returns "0" if the file does not exist, and
	 * returns whatever was read before an IOException.
	 */
	public static String readFileByLines(String fileName) {
		File file = new File(fileName);

		String tempRead = "";

		if (!file.exists()) {
			return "0";
		}

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;

			while ((tempString = reader.readLine()) != null) {
				tempRead += tempString;
			}

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return tempRead;
	}

}
