/*
 * Background service that samples CPU temperature on a Handler loop and reads battery temperature
 * and level from ACTION_BATTERY_CHANGED broadcasts. It raises a notification when either value
 * reaches its threshold and, in analyze mode, logs per-app temperature statistics to the record
 * table. onCreate reads issupport, registers the battery receiver and opens the database, then
 * starts workingThread only when issupport is true. onStartCommand loads the alarm and analyze
 * switches and the thresholds from SharedPreferences. The receiver writes batteryTemp and
 * BatteryPercentage, which the CPU tick reads, and a single hasNotification flag with a tick
 * counter throttles the alarms of both sources.
 */
package com.ixvanex.cputemp.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.cputemp.R;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.DBHelper;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;
import com.ixvanex.util.temp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CpuTempService extends Service{
	
	/**
	 * Both switches start false and are replaced from preferences in onStartCommand; on a tick
	 * where both are false, workingThread calls stopSelf instead of rescheduling.
	 */
	boolean analyze=false;
	boolean alarm = false;
	/**
	 * Delay in milliseconds between CPU samples; 2000 means one reading every two seconds.
	 */
	public int refreshTime=2000;
	
	private ActivityManager activityManager;
	public SharedPreferences mSharedPreferences;
	public temp temperature;

	private String packageName="";
    private String lastPackageName = "";
    
    boolean isCharging = false;
    int alarmbatterytemp,alarmcputemp,batteryTemp;
    protected void OnCpuTempChanged(int cpuTemp) {
    	// notificationtime counts CPU ticks only while an alarm is pending. With
    	// notificationduration 450 the flag clears on the 451st tick, about 15 minutes at 2000 ms,
    	// and only then can another CPU alarm fire.
    	if(alarm){
        	if(hasNotification && ++notificationtime > notificationduration)
        		hasNotification = false;
        	// The test uses <=, so reaching exactly alarmcputemp (default 70) triggers. Id 1 is
        	// shared with the battery alarm, so a new notification replaces the old one.
        	if(alarmcputemp <= cpuTemp && hasNotification == false){
        		notification(1, getString(R.string.high_cpu_temp), getString(R.string.high_cpu_temp_text) + " " + convert.convertInt(cpuTemp));
        		hasNotification = true;
        		notificationtime =0;
        	}
    	}
    	if(analyze){
    	// The first entry of getRunningAppProcesses is taken as the app the readings belong to; a
    	// record is closed and a new one opened only when that process name changes.
    	List<ActivityManager.RunningAppProcessInfo> runningTaskInfos = activityManager.getRunningAppProcesses();
    	ActivityManager.RunningAppProcessInfo runningTaskInfo = runningTaskInfos.get(0) ;  
        packageName = runningTaskInfo.processName;  
        if(lastPackageName.equals(packageName) == false){
        	lastPackageName = packageName;
        	// Closing the previous record: average CPU usage spans from the snapshot stored in
        	// last when it opened until now, and the end percentage is the latest broadcast value.
        	// The row is inserted before info is cleared.
        	if(info!=null){
				cpuUsageInfo tempUsageInfo = CpuUsage.readUsage();
        		info.avgCpuUsage = cpuUsageInfo.getUsage(last, tempUsageInfo);
        		info.end = new Date(System.currentTimeMillis());
        		info.batteryEndPer = BatteryPercentage;
        		info.write_to_db();
        		info=null;
        	}
			// info is always null at this point. The new record stores a fresh usage snapshot in
			// last, which the next close compares against.
			if(info==null){
				last = CpuUsage.readUsage();
				info=new recordInfo();
				info.packageName=packageName;
				info.start=new Date(System.currentTimeMillis());
				info.batteryStartPer=BatteryPercentage;
			}
        }
        // Each tick adds the current CPU temperature and the most recent broadcast battery
        // temperature to the open record.
        if(info!=null)
        	info.computeTemp(cpuTemp,batteryTemp);
    	}
    }
    recordInfo info;
    /**
     * Running statistics for one app span. Minima start at 200 and maxima at 0, so the first
     * sample replaces both.
     */
    class recordInfo{
    	int maxTemp = 0,minTemp = 200,avgBatteryTemp = 0,maxBatteryTemp = 0,minBatteryTemp = 200,avgCpuUsage;
    	float avgTemp = 0;
    	int count = 0;
    	int batteryStartPer,batteryEndPer;
    	Date start,end;
    	String packageName;
		public void computeTemp(int temp ,int batteryTemp){
			if(maxTemp < temp)
				maxTemp = temp;
			if(minTemp > temp)
				minTemp = temp;
			if(maxBatteryTemp < batteryTemp)
				maxBatteryTemp = batteryTemp;
			if(minBatteryTemp > batteryTemp)
				minBatteryTemp = batteryTemp;
			// Incremental mean. The float avgTemp after samples 40 and 45 is (40*1+45)/2 = 42.5.
			// avgBatteryTemp uses int arithmetic and truncates at each step, so the same samples
			// give 42.
			avgTemp = (avgTemp * count + temp) / (count+1);
			avgBatteryTemp = (avgBatteryTemp * count + batteryTemp) / (count+1);
			count++;
		}
		public void write_to_db()
		{
			// Requires start and end to be set and db to be open. Times are stored as text, and
			// avgTemp is truncated to int.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");   
			ContentValues values = new ContentValues();
			values.put("app", packageName);
			values.put("starttime", formatter.format(start));
			values.put("endtime", formatter.format(end));
			values.put("ctemp", (int)avgTemp);
			values.put("maxcputemp", maxTemp);
			values.put("mincputemp", minTemp);
			values.put("batterytemp", avgBatteryTemp);   
			values.put("maxbatterytemp", maxBatteryTemp);   
			values.put("minbatterytemp", minBatteryTemp);   
			values.put("cpuusage", avgCpuUsage);   
			values.put("batterystartper", batteryStartPer);  
			values.put("batteryendper", batteryEndPer);
			values.put("count", count);   
			db.insert("record", null, values);
		}
    }
    /**
     * Throttle state shared by both alarms; only OnCpuTempChanged advances the counter.
     */
    int notificationduration = 450;
    boolean hasNotification = false;
    int notificationtime = 0;
    public void OnBatteryTempChanged(int batteryTemp) {
    	// When issupport is false the throttle is bypassed, so every broadcast at or above
    	// alarmbatterytemp (default 55) notifies. Otherwise it waits for hasNotification to clear.
    	if(alarm && ( alarmbatterytemp <= batteryTemp && ( hasNotification == false || issupport == false)))
    	{
    		notification(1, getString(R.string.high_battery_temp), getString(R.string.high_battery_temp_text) + " " + convert.convertInt(batteryTemp));
    		hasNotification = true;
    		notificationtime =0;
    	}
	}
    boolean vibrate,sound;
    private void notification(int id,String title,String text) {  
        // 取得NotificationManager对象  
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
        // 实例化Notification  
        Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());  
        // 设置Notification的标志  
        // Notification.FLAG_AUTO_CANCEL 表示当通知被用户点击后，该通知自动被取消  
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        //添加振动和声音提示  
        if(vibrate)
        	notification.defaults|=Notification.DEFAULT_VIBRATE;    
        if(sound)
        	notification.defaults|=Notification.DEFAULT_SOUND;
        // 根据我们创建的activity生成Intent  
        Intent intent = new Intent(this, ActivityMain.class); 
        // NEW_TASK is needed to start an activity from a service context. Reusing
        // R.string.app_name as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent
        // across notifications.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 创建PendingIntent对象  
        PendingIntent pt = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        // 设置通知的事件消息  
        notification.setLatestEventInfo(this, title, text, pt);  
        // 把Notification传递给NotificationManager对象  
        nm.notify(id, notification);  
    }  
    BatteryReceiver batteryReceiver;
    IntentFilter intentFilter;
    public int BatteryPercentage;
    SQLiteDatabase db;
    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mSharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // Defaults to false; without a stored true value the service stops itself at the end of
        // onCreate.
        issupport = mSharedPreferences.getBoolean("issupport",false);
        
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        batteryReceiver = new BatteryReceiver();  
        
        registerReceiver(batteryReceiver, intentFilter);  
        DBHelper database = new DBHelper(this);
		// The database stays open for the service's lifetime and is closed in onDestroy.
		db = database.getReadableDatabase();
		temperature=new temp();
		 if(issupport)
			 handler.postDelayed(workingThread, 0);
		 else
			 stopSelf();
    }
    boolean issupport = true;
    private Handler handler = new Handler();  
	private Runnable workingThread = new Runnable() {  
        public void run() {
        	int temp = temperature.getCpuTemp();
        	OnCpuTempChanged(temp);
        	// The runnable reschedules itself, so the loop continues until a tick finds both modes
        	// off.
        	if(alarm || analyze) handler.postDelayed(this, refreshTime);
        	else stopSelf();
        }  
      };  

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    cpuUsageInfo last;
    class BatteryReceiver extends BroadcastReceiver  
    {  
    	
        @Override  
        public void onReceive(Context context, Intent intent)  
        {  
            String action = intent.getAction();  
                  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))  
            {  
            	// The temperature extra is in tenths of a degree, and integer division turns 356
            	// into 35. A missing extra gives 0, while scale defaults to 100.
            	batteryTemp = intent.getIntExtra("temperature",0) / 10;  
                int level = intent.getIntExtra("level", 0);  
                int scale = intent.getIntExtra("scale",100);  
                // Example: level 45 and scale 50 give 45*100/50 = 90 percent.
                BatteryPercentage = level * 100 / scale;  
                OnBatteryTempChanged(batteryTemp);
            }  
        }  
    }
    @Override
    public void onDestroy() {
    	// The loop is removed before the database is closed, so no pending tick can write a record
    	// afterwards.
    	handler.removeCallbacks(workingThread);
    	unregisterReceiver(batteryReceiver);
    	db.close();
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reloaded on every start command; the defaults are alarm off, analyze on, sound and
		// vibration on, CPU threshold 70 and battery threshold 55.
		alarm = mSharedPreferences.getBoolean("alarm", false);
		analyze = mSharedPreferences.getBoolean("analyze", true);
		sound = mSharedPreferences.getBoolean("alarmsound", true);
		vibrate = mSharedPreferences.getBoolean("alarmvibrate", true);
		alarmcputemp=mSharedPreferences.getInt("alarmcputemp", 70);
		alarmbatterytemp=mSharedPreferences.getInt("alarmbatterytemp", 55);
		// Resetting the throttle lets a restarted service alert immediately.
		hasNotification = false;
		notificationtime = 0;
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * These only flip flags; the loop reads them on its next tick, and a tick with both off stops
	 * the service.
	 */
	public void start_alarm(){
		alarm = true;
	}
	public void stop_alarm(){
		alarm = false;
	}
	public void start_analyze(){
		analyze = true;
	}
	public void stop_analyze(){
		analyze = false;
	}
}
