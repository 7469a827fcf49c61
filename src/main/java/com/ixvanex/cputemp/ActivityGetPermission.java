/*
 * Shows a dialog that guides the user to grant usage access, with two help images in a pager
 * chosen by the device locale. The set button opens the system usage-access settings and starts a
 * poll on the handler that repeats every second while the dialog is showing. When
 * TaskReaderFactory no longer reports a need for permission, the poll saves method 2, turns
 * analysis on in the owning fragment and dismisses the dialog. Every dismissal runs the listener,
 * which saves the current method, turns analysis off and shows a toast only if the factory's
 * method is still below 1. mSharedPreferences is assigned in onCreate, and both the poll and the
 * listener read it.
 */
package com.ixvanex.cputemp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.widget.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityGetPermission extends Dialog {
	/**
	 * Owning fragment: supplies the Activity used as context, window manager and preference
	 * source, and receives setAnalyze with the outcome.
	 */
	FragmentSetting setting_frag;
	ViewPager pg_get_permission;
    TextView tv_title;
    Button btn_set;
    Button btn_cancel;
    /**
     * Assigned only in onCreate, so the polling runnable and the dismiss listener depend on
     * onCreate having run first.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Tint for the title and buttons, used when no "color" preference is stored.
     */
    private int currentColor = -10066330;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the dialog, and
     * the runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable workingThread = new Runnable() {// 后台线程

		@Override
		public void run() {
			Log.e("detect thread","run");
			// Once the dialog is no longer showing, the runnable returns without posting itself
			// again, which ends the loop.
			if(isShowing())
			{
				if(TaskReaderFactory.needPermissionForBlocking(setting_frag.getActivity()))
				{
					handler.postDelayed(this, 1*1000L);
				}
				else
				{
					// Writes the chosen method to both the factory and "record_method", so the
					// in-memory and persisted values agree.
					TaskReaderFactory.setMethod(2);
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putInt("record_method", 2);
					mEditor.commit();
					setting_frag.setAnalyze(true);
					ActivityGetPermission.this.dismiss();
				}
			}
		}
	};
	public 
	ActivityGetPermission(FragmentSetting fragment,int theme) {
		super(fragment.getActivity(),theme);
		setting_frag = fragment;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_permission);
		setOnDismissListener(new OnDismissListener(){//dialog消失时执行

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including cancel, the back key and the success path of
				// the poll, and acts only when the factory method is below 1.
				if(TaskReaderFactory.getMethod()<1)
				{
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putInt("record_method", TaskReaderFactory.getMethod());
					mEditor.commit();
					setting_frag.setAnalyze(false);
					Toast.makeText(
							setting_frag.getActivity(),
							R.string.can_not_get_foreground_app,
							Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		// Uses the same "SharedPreferences" file that ActivitySplash and CpuTempConfig read and
		// write.
		mSharedPreferences = setting_frag.getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		currentColor = mSharedPreferences.getInt("color", currentColor);
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		tv_title.setBackgroundColor(currentColor);
		WindowManager m = setting_frag.getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		WindowManager.LayoutParams p=getWindow().getAttributes();
		// Width is 90% of the display width and height is 4/3 of that, with the division done
		// first. For example, a 1000 px display gives 900, then 900/3*4 = 1200; 971 gives 323*4 =
		// 1292 rather than 1294.
		p.width = (int) (d.getWidth() * 0.9);
		p.height=p.width/3*4;
		getWindow().setAttributes(p); 
		pg_get_permission=(ViewPager)findViewById(R.id.vp_get_permission);
		pg_get_permission.setPageMargin(10);
		pg_get_permission.setAdapter(new Adapter(setting_frag.getActivity()));

		btn_set.setTextColor(currentColor);
		btn_cancel.setTextColor(currentColor);
		btn_set.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					setting_frag.getActivity().startActivity(intent);
					// Starts polling at once, while the settings screen is in front. Each click
					// posts another copy of the runnable, so several clicks run several polling
					// chains.
					handler.postDelayed(workingThread, 0L);
					}
			
			});
		btn_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		
		});
	}
	/**
	 * Turns the default locale into a tag. A "zh" language with country cn, tw or hk becomes
	 * zh-CN, zh-TW or zh-HK, and "pt" with br or pt becomes pt-BR or pt-PT. The country is
	 * lower-cased so "CN" matches. Any other pair returns only the language, for example zh with
	 * sg gives "zh".
	 */
	private String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			} else if ("hk".equals(country)) {
				language = "zh-HK";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		return language;
	}
	/**
	 * Builds the two help image views once in the constructor: one set for zh-CN, a shared set for
	 * zh-TW and zh-HK, and a default set for every other locale.
	 */
	class Adapter extends PagerAdapter {
		Context context;
		List<ImageView> pic;
		public Adapter(Context context)
		{
			this.context=context;
			pic=new ArrayList<ImageView>();
			if(getLanguageEnv().trim().equals("zh-CN"))
			{
				DynamicHeightImageView temp=new DynamicHeightImageView(context);
				temp.setImageResource(R.drawable.pic_help_1_zh);
				pic.add(temp);
				DynamicHeightImageView temp1=new DynamicHeightImageView(context);
				temp1.setImageResource(R.drawable.pic_help_2_zh);
				pic.add(temp1);
			}
			else if(getLanguageEnv().trim().equals("zh-TW")||getLanguageEnv().trim().equals("zh-HK"))
			{
				DynamicHeightImageView temp=new DynamicHeightImageView(context);
				temp.setImageResource(R.drawable.pic_help_1_tw);
				pic.add(temp);
				DynamicHeightImageView temp1=new DynamicHeightImageView(context);
				temp1.setImageResource(R.drawable.pic_help_2_tw);
				pic.add(temp1);
			}
			else
			{
				DynamicHeightImageView temp=new DynamicHeightImageView(context);
				temp.setImageResource(R.drawable.pic_help_1);
				pic.add(temp);
				DynamicHeightImageView temp1=new DynamicHeightImageView(context);
				temp1.setImageResource(R.drawable.pic_help_2);
				pic.add(temp1);
			}
		}
		@Override
		public int getCount() {
			// Fixed at 2, which matches the two views that each constructor branch adds.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view instead of a new one. destroyItem removes it from the
			// container, so it can be added again later.
			container.addView(pic.get(position), 0);
			return pic.get(position);
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(pic.get(position));
		}
	}
}
