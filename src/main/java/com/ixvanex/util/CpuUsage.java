/*
 * Sums the counters of the first /proc/stat line and keeps its idle counter, giving a cpuUsageInfo
 * snapshot, or null on read failure.
 */
package com.ixvanex.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuUsage {
	public static cpuUsageInfo readUsage() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
				String load = reader.readLine();
				// That line starts "cpu" plus two spaces, so index 1 is empty; counters begin at
				// index 2 and idle sits at 5.
				String[] toks = load.split(" ");
				long idle1 = Long.parseLong(toks[5]);
				long cpu1 = 0;
				for (int i=2;i<toks.length;++i){
					cpu1=cpu1+Long.parseLong(toks[i]);
				}
				cpuUsageInfo ret=new cpuUsageInfo(cpu1,idle1);
				reader.close();		
				return ret;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	public static int coreNum = 3;
}
