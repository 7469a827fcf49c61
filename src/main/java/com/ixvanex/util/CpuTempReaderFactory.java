/*
 * Reads a CPU temperature from a sensor file and checks whether a candidate file works as a
 * sensor. getCpuTemp builds a shared CpuTempConfig on first use, reads with the strategy chosen by
 * its method, and falls back to the last in-range value. Each instance stores its path and method
 * in static fields. Its worker thread tests that file and posts a Boolean through
 * CpuTempResultHandler to the listener.
 */
package com.ixvanex.util;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuTempReaderFactory
{
	static Long temp;
	/**
	 * Holds the last in-range reading; it starts at 40, so a first reading that is missing or out
	 * of range returns 40.
	 */
	static Long last = 40L;
	static File cputempFile = null;
	static CpuTempConfig config = null;
	/**
	 * The constructor writes these and the handler reads them when reporting, so the most recently
	 * built instance's values are the ones reported.
	 */
	static int method;
	static String cputemp_url;

	public interface cputemp_test_listener
	{
		public void on_test_finish(final boolean success , final String url , final int method);
	}

	/**
	 * Runs testPath away from the calling thread and hands the Boolean to cpuTemp_handler, which
	 * reports it on the handler's own thread.
	 */
	class workingThread extends Thread
	{
		public void run()
		{
			super.run();
			Message msg = new Message();
			msg.obj = testPath(new File(cputemp_url) , false);
			cpuTemp_handler.sendMessage(msg);
		}
	}

	private CpuTempResultHandler cpuTemp_handler;

	cputemp_test_listener inter_cputemp_test;

	// A file counts as a usable sensor if it can be read and its value changes between reads
	private boolean testPath(final File file , final boolean isKernelMethod)
	{
		if (file == null || !file.exists())
			return false;

		Long v1 = OneLineReader.getValue(file, isKernelMethod);
		if (v1 == null)
		{
			// When no number can be read, FROYO and later accept any non-empty text and skip the
			// change test.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				String cputemp_str = readFileByLines(file);

				if (cputemp_str != null && cputemp_str.length() > 0)
				{
					return true;
				}
				return false;
			}
		}

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		Long v2 = OneLineReader.getValue(file, isKernelMethod);

		// A pair that is identical or equal earns one more read 100 ms later, so the value must
		// change within about 200 ms to pass.
		if (v1 == v2 || v1 != null && v1.equals(v2))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			v2 = OneLineReader.getValue(file, isKernelMethod);

			if (v1 == v2 || v1 != null && v1.equals(v2))
			{
				return false;
			}
		}
		return true;
	}

	public static void validate()
	{
		if (config != null)
		{
			cputempFile = new File(config.cputemp_url);
		}
	}

	/**
	 * Example: if method 0 reads 55, last becomes 55 and 55 is returned; if a later read gives
	 * 300, it fails the range check and 55 is returned again.
	 */
	public static int getCpuTemp(Context context)
	{
		if (config == null)
		{
			config = new CpuTempConfig(context);
		}

		if (cputempFile == null)
		{
			cputempFile = new File(config.cputemp_url);
		}
		// Any other method leaves temp at its previous value. Method 2 uses the first
		// space-separated token, and only when the text has at least two and it is a whole number.
		switch (config.method)
		{
			case 0:
				temp = OneLineReader.getValue(cputempFile, false);
				break;
			case 1:
				temp = OneLineReader.getValue(cputempFile, true);
				break;
			case 2: {
				String cputemp_str = readFileByLines(cputempFile);
				String[] toks = cputemp_str.split(" ");
				if (toks.length > 1)
					try {
						temp = Long.parseLong(toks[0]);
					} catch (NumberFormatException e) {
					}
			}
			break;
			default:
				break;
		}
		// Out-of-range readings are ignored and the last good value is returned
		if ((temp != null) && (temp >= -30) && (temp <= 250))
		{
			last = temp;
		}
		return last.intValue();
	}

	public CpuTempReaderFactory(CpuTempConfig cpuTempConfig , final String url , final int cpuTemp_method , final cputemp_test_listener listener)
	{
		// The handler is created here, so results arrive on the thread that builds the factory,
		// and that thread needs a Looper.
		cpuTemp_handler = new CpuTempResultHandler(this);
		cputemp_url = url;
		method = cpuTemp_method;
		this.inter_cputemp_test = listener;
	}

	/**
	 * Joins lines with no separator, so "45" and "12" become "4512"; a missing file gives "" and
	 * an IOException gives whatever was read before it.
	 */
	public static String readFileByLines(File file)
	{
		String tempString = null;
		String tempstringresult = "";
		if(!file.exists()){
			return "";
		}
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null)
			{
				tempstringresult = tempstringresult + tempString;
			}
			reader.close();
			return tempstringresult;
		}
		catch (IOException e){
			e.printStackTrace();
		}
		finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return tempstringresult;
	}

}
