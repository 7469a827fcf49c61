/*
 * Service that keeps a floating button showing a temperature above other apps and refreshes it
 * every second. onCreate loads preferences, adds the overlay, registers for battery broadcasts and
 * starts the cpuUsage loop. When temp.getCpuTemp() returns 0 at startup, the shown value is
 * estimated instead from CPU usage plus the last battery temperature. Touch events drag the
 * overlay and save its position, which createFloatView restores on the next start, and a long
 * press opens ActivityMain. onDestroy removes the overlay, the receiver and all pending handler
 * messages.
 */
package com.ixvanex.cputemp.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.cputemp.R;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;
import com.ixvanex.util.temp;

public class DeskTemp extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
        // Configured once from the IsCel preference, before the loop formats any value.
        convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
        OVERLAY_MOVE = mSharedPreferences.getBoolean("OverlayMove", true);
        createFloatView();  
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        batteryReceiver = new BatteryReceiver();  
        registerReceiver(batteryReceiver, intentFilter);  
        // tempIni is the estimator's offset above battery temperature; isfirst makes the estimate
        // path seed it before any value is shown.
        tempIni = 6f;
		isfirst = true;
        temp=new temp();
        // Support is probed once: a 0 reading here selects the estimate path for the life of the
        // service.
        if(temp.getCpuTemp()==0)
         issupport = false;
        else
        	issupport = true;
        handler.postDelayed(cpuUsage, 0);
    }
    float tempIni,BatteryT;
    boolean isfirst;
    boolean issupport;
    long recentClickT = 0;
    int Lx,Ly;
    public temp temp;
    public SharedPreferences mSharedPreferences;
    public int limitedTemp = 39 ;
    public boolean color = false;
    public boolean size = false;
    public boolean Vibrator = false;
    public boolean Vibrated = false;
    /**
     * Static and read on every touch event, so changing it affects dragging without recreating the
     * overlay.
     */
    public static boolean  OVERLAY_MOVE = true;
    /**  
     * 利用反射机制获取StatusBar的高度  
     *   
     */  
    public static int getStatusBarHeight(Context context) {  
        // Stays 0 if the reflection fails for any reason; the exception is only printed.
        int statusBarHeight = 0; 
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            java.lang.reflect.Field field = c.getField("status_bar_height");  
            // The field holds a dimension resource id, which is then resolved to pixels for this
            // device.
            int x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = context.getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return statusBarHeight;  
    }  
    IntentFilter intentFilter;  
    BatteryReceiver batteryReceiver;  
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createFloatView() {
    	Lx=mSharedPreferences.getInt("x", -1);
    	Ly=mSharedPreferences.getInt("y", -1);
    	wmParams = new LayoutParams();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // A system-level window drawn over other apps; FLAG_NOT_FOCUSABLE leaves key input to the
        // app underneath.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  
        | LayoutParams.FLAG_LAYOUT_IN_SCREEN  
        | LayoutParams.FLAG_FULLSCREEN ;  
        // With this gravity, wmParams.x is an offset from the horizontal centre and y an offset
        // from the top.
        wmParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = LayoutParams.WRAP_CONTENT;  
        wmParams.height = LayoutParams.WRAP_CONTENT; 
        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(  
                R.layout.desk_temp_view, null);  
        mWindowManager.addView(mFloatLayout, wmParams); 
        mFloatView  = (Button)mFloatLayout.findViewById(R.id.float_id);
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
        statusbar=getStatusBarHeight(this);
        // -1 means no position was ever saved. Otherwise the saved offset is restored, and the
        // text shrinks to 19 when y lies within the status bar height; for example, y 20 with a 50
        // px bar gives 19, and y 300 gives 27.
        if(Lx!=-1&&Ly!=-1)
        {
        	wmParams.x=Lx;
        	wmParams.y=Ly;
        	if(Ly<statusbar)
        		mFloatView.setTextSize(19);
        	else
        		mFloatView.setTextSize(27);
        	mWindowManager.updateViewLayout(mFloatLayout, wmParams);
        }
        mFloatView.setOnLongClickListener(new View.OnLongClickListener() {  
            @Override  
            public boolean onLongClick(View v) {  
                Intent intentv = new Intent();  
                intentv.setClass(getApplicationContext(),ActivityMain.class);  
                intentv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(intentv);
                // Returning false leaves the long press unconsumed.
                return false;  
            } 
        });
        mFloatView.setOnTouchListener(new View.OnTouchListener() {  
            float lastX=-1, lastY=-1;  
            float ActionDownX=-1,ActionDownY=-1;
                

            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	// Dragging happens only while OVERLAY_MOVE is true; the listener always returns
            	// false, so the button still sees events for long-press detection.
            	if(OVERLAY_MOVE)
            	{
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN: 
                	lastX=event.getRawX();  
                    lastY=event.getRawY();
                    ActionDownX=lastX;
                	ActionDownY=lastY;
                    break;  
                case MotionEvent.ACTION_MOVE:  
                    // The delta is measured from the previous raw point and truncated per event:
                    // moving from rawX 100.0 to 103.7 adds 3 to x.
                    float dx = event.getRawX() - lastX; 
                    float dy = event.getRawY() - lastY;
                    wmParams.x += (int)dx;
                    wmParams.y += (int)dy;
                    lastX=event.getRawX();  
                    lastY=event.getRawY();
                   //更新view  
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    break;  
                case MotionEvent.ACTION_UP:  
                	// The final position is persisted synchronously with commit, and the text size
                	// is chosen by the same status-bar rule as at startup.
                	SharedPreferences.Editor mEditor=mSharedPreferences.edit();
        			mEditor.putInt("x",wmParams.x);
        			mEditor.putInt("y",wmParams.y);
        			mEditor.commit();
        			if(wmParams.y<statusbar)
                		mFloatView.setTextSize(19);
                	else
                		mFloatView.setTextSize(27);
                    break;  
                }  
            	}
                    return false;  
                }  
            });
    }
    
    WindowManager mWindowManager;  
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {  
            mWindowManager.removeView(mFloatLayout);  
        }
        unregisterReceiver(batteryReceiver);  
        handler.removeCallbacksAndMessages(null);
    }
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    Button mFloatView;
    
    int statusbar;
 // 广播接收器  
    class BatteryReceiver extends BroadcastReceiver  
    {  
        @Override  
        public void onReceive(Context context, Intent intent)  
        {  
            String action = intent.getAction();  
                  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))  
            {  
            	// Integer division of tenths gives whole degrees, for example 312 gives 31.0. A
            	// missing or zero reading falls back to 25 so the estimate keeps a base.
            	BatteryT = intent.getIntExtra("temperature",0) / 10;
            	if(BatteryT == 0)
            		BatteryT = 25f;
            }  
        }  
    }
    /**
     * Starts as an all-zero snapshot; the last.total check below stops the estimator from seeding
     * against it.
     */
    cpuUsageInfo last = new cpuUsageInfo(0,0);
	private Handler handler = new Handler();  
	private Runnable cpuUsage = new Runnable() {  
        public void run() {
        	float t = 0f;
           if(issupport){
        	   t = temp.getCpuTemp();
           }
           else{
        	   	cpuUsageInfo tempUsageInfo = CpuUsage.readUsage();
        	   	int cpuusage = cpuUsageInfo.getUsage(last, tempUsageInfo);
        	   	// A negative usage skips the estimate, leaving t at 0 and last unchanged.
        	   	if(cpuusage>=0){
	        	   	float goaltemp;
	        		// Seeding happens on the first tick after a non-zero snapshot. Usage 66 gives
	        		// (66-30)/1.8 = 20; usage 22 uses integer division, 22/4 = 5. The very first
	        		// tick has last.total 0, seeds nothing and shows 0.
	        		if(last.total !=0 && isfirst ){
	        			if(cpuusage > 30)
	        				tempIni = (float)((cpuusage-30)/1.8);
	        			else
	        				tempIni = cpuusage/4;
	        			isfirst = false;
	        		}
	        		else
	        			if(isfirst == false){
	        			// Target offset: usage/2.1, or usage/1.8 with more than two cores, so 42%
	        			// on four cores targets 23.3. When the gap is 2 or more, tempIni moves
	        			// toward the target by a random 0.1 to 0.6; within 2, the step is a small
	        			// random amount.
	        			goaltemp = (float)(cpuusage/2.1);
	        			if(CpuUsage.coreNum>2)
	        				goaltemp = (float)(cpuusage/1.8);
	            		if(tempIni>goaltemp){
	            			if(tempIni-goaltemp<2) 
	            				tempIni-=( Math.random()/2 - 0.4);
	            			else
	            				tempIni-=(Math.random()/2 + 0.1);
	            		}
	            		else{
	            			if(goaltemp-tempIni<2) 
	            				tempIni+=( Math.random()/2 - 0.4);
	            			else
	            				tempIni+=(Math.random()/2 + 0.1);
	            		}
	        			}
	           		// Truncated to two decimals: BatteryT 31 plus tempIni 20.456 gives 51.45. The
	           		// display later casts to int, so it shows the converted value of 51.
	           		t = ((int)((BatteryT + tempIni)*100))/100f;
	           		if(isfirst)
	        	   		t=0;
	           		last = tempUsageInfo;
        	   	}
           	}
        	mFloatView.setText(convert.convertInt((int)t));
        	// The display is rescheduled every 1000 ms on both paths, and only onDestroy stops it
        	// by clearing the handler.
        	handler.postDelayed(this, 1000);
        }  
      };  
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
