/*
 * A dialog asking the user to rate the app and, in the free build, to buy it. Opening the dialog
 * records that it has been shown. The rate button opens this app's store page, sets the marked
 * flag and closes the dialog. The buy button opens a store page for a fixed package id, sets the
 * purchased flag and closes the dialog. The checkbox sets or clears the marked flag directly,
 * without leaving the dialog.
 */
package com.ixvanex.cputemp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvanex.util.StaticValues;

public class ActivityMarking extends ActionBarActivity {
	CheckBox mark_check;
	Button mark_button;
	Button buy;
	TextView tv_marking;
	public SharedPreferences mSharedPreferences; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marking);
		
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.65);
        p.width = (int) (d.getWidth() * 0.85);
        getWindow().setAttributes(p);
        
        mSharedPreferences= this.getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
        
        tv_marking=(TextView) findViewById(R.id.tv_marking);
        mark_check=(CheckBox) findViewById(R.id.mcheck);
        mark_button=(Button) findViewById(R.id.mbutton);
        buy=(Button) findViewById(R.id.bt_buy);
        
        // In a paid build the buy button is hidden and the longer paid-build text replaces the
        // default message.
        if(!StaticValues.IS_FREE)
        {
        	buy.setVisibility(View.GONE);
        	tv_marking.setText(R.string.mark_long_paid);
        }
        
        // Written on every open, whatever the user chooses, so callers can tell that the dialog
        // has appeared at least once.
        SharedPreferences.Editor mEditor=mSharedPreferences.edit();
        mEditor.putBoolean("purchase_showed", true);
        mEditor.commit(); 
        
        mark_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();  
                intent.setAction("android.intent.action.VIEW");    
                // The market URI is built from getPackageName, so it points at whichever build is
                // running.
                Uri content_url=Uri.parse("market://details?id="+getPackageName());  
                intent.setData(content_url);
                startActivity(intent);
                
                SharedPreferences.Editor mEditor=mSharedPreferences.edit();
                // Set after the store activity is launched, then the dialog closes itself.
                mEditor.putBoolean("marked", true);
                mEditor.commit(); 
                
                ActivityMarking.this.finish();
			}
		});
        
        buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Unlike the rate button, this targets a fixed package id rather than the running
				// build's package.
				Intent marketIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://market.android.com/details?id=com.ixvanex.cputemp"));
				startActivity(marketIntent);
				
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
	            mEditor.putBoolean("purchased", true);
	            mEditor.commit(); 
	            
	            ActivityMarking.this.finish();
			}
		});
        
        mark_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				// The checkbox writes its state as the marked flag directly, so the flag can also
				// be cleared this way.
				mEditor.putBoolean("marked", isChecked);
				mEditor.commit(); 
			}
		});
	}

}
