/*
 * Opens a dialog-sized window at 95% of the display width and 75% of its height, and shows the raw
 * text of /proc/cpuinfo in a single text view.
 */
package com.ixvanex.cputemp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ActivityInfo extends ActionBarActivity {
	public TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.75);
        p.width = (int) (d.getWidth() * 0.95);
        getWindow().setAttributes(p);
		
		text=(TextView)findViewById(R.id.cpuinfotext);
		text.setText(readFileByLines("/proc/cpuinfo"));
	}
	/**
	 * Reads the file line by line and appends a newline after each line. A missing file yields the
	 * string "0". If an IOException occurs, the text read up to that point is returned and the
	 * reader is closed in the finally block.
	 */
	public String readFileByLines(String path) {
		File file = new File(path);
		BufferedReader reader = null;
		String temp = "";
		String ret = "";
		if (!file.exists()) {
			ret = "0";
		} else {
			try {
				reader = new BufferedReader(new FileReader(file));
				while ((temp = reader.readLine()) != null) {
					ret += temp+"\n";
				}
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return ret;
	}

}
