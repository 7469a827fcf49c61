/*
 * Starts background services when a broadcast arrives, based on flags saved in the private
 * "SharedPreferences" store. "show" starts DeskTemp, and "analyze" or "alarm" starts
 * CpuTempService. Every flag defaults to false, so nothing starts until a flag has been saved as
 * true.
 */
package com.ixvanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;

public class MyBootReceiver extends BroadcastReceiver {
	public SharedPreferences mSharedPreferences; 
	@Override
	public void onReceive(Context context, Intent intent) {
		mSharedPreferences=context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);		
		if(mSharedPreferences.getBoolean("show", false)){		
        	Intent service=new Intent(context,DeskTemp.class);
        	context.startService(service);   	
        }
        // The else-if sends CpuTempService one start request even when both "analyze" and "alarm"
        // are true.
        if(mSharedPreferences.getBoolean("analyze", false)){    	
        	Intent recorderservice = new Intent(context,CpuTempService.class);
        	context.startService(recorderservice);    
        }
        else if(mSharedPreferences.getBoolean("alarm",false)){        	
        	Intent alarmservice = new Intent(context,CpuTempService.class);
        	context.startService(alarmservice);
        }
      
	}

}
