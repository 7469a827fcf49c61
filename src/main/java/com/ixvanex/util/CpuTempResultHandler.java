/*
 * Takes the Boolean that the factory's test thread posts and passes it, with the shared static url
 * and method, to the factory's listener on this handler's thread.
 */
package com.ixvanex.util;

import android.os.Handler;
import android.os.Message;

class CpuTempResultHandler extends Handler
{
	final CpuTempReaderFactory factory;

	CpuTempResultHandler(CpuTempReaderFactory cpuTempReaderFactory)
	{
		super();
		factory = cpuTempReaderFactory;
	}
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if ((Boolean) msg.obj)
		{
			factory.inter_cputemp_test.on_test_finish(true,CpuTempReaderFactory.cputemp_url,CpuTempReaderFactory.method);
		}
		else
		{
			factory.inter_cputemp_test.on_test_finish(false,CpuTempReaderFactory.cputemp_url,CpuTempReaderFactory.method);
		}
	}
}
