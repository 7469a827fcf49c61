package com.ixvanex.util;

public class cpuUsageInfo {
	public static int getUsage(cpuUsageInfo _old, cpuUsageInfo _new)
	{
		int result=0;
		if((_new.total-_old.total)!=0)
		result=(int)(100*(_old.idle-_new.idle)/(_new.total-_old.total) + 100);
		// An out-of-range result is replaced by the last valid one, kept in the static lastUsage.
		if (result <0 || result >100){
			result = lastUsage;
		}else{
			lastUsage=result;
		}
		return result;
	}
	public static int lastUsage=0;
	public long total;
	public long idle;
	public cpuUsageInfo(long _t, long _i)
	{
		total=_t;
		idle=_i;
	}
}
