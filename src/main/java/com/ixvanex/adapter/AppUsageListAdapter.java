/*
 * Binds a list of per-app usage records to rows of the analyze_item layout, drawing each app's
 * average CPU temperature as a horizontal bar. The constructor derives the bar's temperature range
 * from the list once, which assumes the list is sorted from hottest to coolest and ends with a
 * placeholder entry. It also loads a base colour from shared preferences and clears its alpha
 * byte. getView then adds an alpha that grows with each row's temperature and uses the result as
 * the colour of both the bar and the icon background.
 */
package com.ixvanex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.cputemp.R;
import com.ixvanex.util.app_usage_info;
import com.ixvanex.util.convert;

import java.util.List;

public class AppUsageListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<app_usage_info> list;
	int maxtemp;
	int mintemp;
	public SharedPreferences mSharedPreferences;
	int color;

	public AppUsageListAdapter(Context context, List<app_usage_info> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The top of the range is the first (hottest) entry plus 1. The bottom is taken from index
		// size-2, which skips the trailing placeholder, minus 2. For temperatures 60, 55 and 50
		// plus the placeholder, maxtemp is 61 and mintemp is 48. The list needs at least two
		// entries.
		maxtemp = list.get(0).cputempper + 1;
		mintemp = list.get(list.size() - 2).cputempper - 2;
		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		color = mSharedPreferences.getInt("color", -10066330);
		if (color == -6903239) {
			color = -9920712;
		}
		// strip the alpha channel, it is set per item in getView
		color -= -16777216;

	}
	/**
	 * Replaces the base colour used by later getView calls. Rows only change after the caller
	 * calls notifyDataSetChanged.
	 */
	public void changecolor(int col) {
		color = col;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppUsageItemViewHolder holder;
		// A fresh row is inflated once and its child views are cached in a holder kept as the
		// view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new AppUsageItemViewHolder();
			convertView = inflater.inflate(R.layout.analyze_item, null);
			holder.rl_text = (RelativeLayout) convertView
					.findViewById(R.id.rl_text);
			holder.iv_app = (ImageView) convertView.findViewById(R.id.iv_app);
			holder.tv_app_temp_progress = (TextView) convertView
					.findViewById(R.id.tv_app_temp_progress);
			holder.tv_empty = (TextView) convertView
					.findViewById(R.id.tv_empty);
			holder.tv_app_name = (TextView) convertView
					.findViewById(R.id.tv_app_name);
			holder.tv_app_cputemp = (TextView) convertView
					.findViewById(R.id.tv_app_cputemp);
			convertView.setTag(holder);
		} else {
			holder = (AppUsageItemViewHolder) convertView.getTag();
		}
		app_usage_info info = (app_usage_info) getItem(position);
		// The placeholder record, whose package is the literal string "null", hides the text and
		// icon and renders as an empty row.
		if (info.app_package.equals("null")) {
			holder.rl_text.setVisibility(View.GONE);
			holder.iv_app.setVisibility(View.GONE);
		} else {
			holder.rl_text.setVisibility(View.VISIBLE);
			holder.iv_app.setVisibility(View.VISIBLE);
			if (info.icon != null) {
				holder.iv_app.setImageDrawable(info.icon);
			} else {
				holder.iv_app.setImageResource(R.drawable.empty_icon);
			}
			// The bar and the blank filler share the row by weight. With min 48, max 61 and a
			// temperature of 55, the bar gets weight 7 and the filler gets 6.
			holder.tv_app_temp_progress
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT,
							info.cputempper - mintemp));
			holder.tv_empty.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT,
					maxtemp - info.cputempper));
			holder.tv_app_name.setText(info.app_name);
			holder.tv_app_cputemp.setText(context
					.getString(R.string.average_cpu_temp)
					+ convert.convertInt(info.cputempper));
			// alpha grows with the temperature between mintemp and maxtemp
			int tempcolor = ((info.cputempper - mintemp) * 207 / (maxtemp - mintemp) + 47) * 0x1000000;
			// With the values above, the alpha is 7*207/13+47 = 158. Adding the base colour, whose
			// alpha was cleared, fills in the RGB bits.
			tempcolor += color;
			holder.tv_app_temp_progress.setBackgroundColor(tempcolor);
			holder.iv_app.setBackgroundColor(tempcolor);
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	public class AppUsageItemViewHolder {
		ImageView iv_app;
		RelativeLayout rl_text;
		TextView tv_app_cputemp;
		TextView tv_app_name;
		TextView tv_app_temp_progress;
		TextView tv_empty;
	}

}
