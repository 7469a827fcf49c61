package com.ixvanex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME="CpuTempRecordData.db";//create database CpuTempRecordData.db	
	/**
	 * Raising this number makes onUpgrade run with the stored and new versions.
	 */
	private static final int version = 3;
	public DBHelper(Context context) {
		super(context, DB_NAME, null, version);
	
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//create table record, save temperature data
		//record(app:app name, start: record starting time, end: record ending time, Ctemp: cpu temperature for current segment, maxcputemp: cpu max temperature, 
		//													mincputemp: cpu min temperature, batterytemp: battery temperature for current segment, maxbatterytemp: battery max temperature
		//													minbatterytemp: battery min temperature, cpuusage: cpu usage, batterystartper: battery charge level at segement starting time
		//													batteryendper: battery charge at end time, ischarge: whether battery is charging, type: event type (see StaticValues)
		//													count: recording times)
		String sql="create table record(app varchar(50), starttime date not null ,endtime date, ctemp int ,maxcputemp int, mincputemp int, " +
				"batterytemp int ,maxbatterytemp int, minbatterytemp int ,cpuusage int,batterystartper int,batteryendper int,ischarge bit,type int,count int );";
		db.execSQL(sql);
			
	}
    
	@Override
	public void onUpgrade(SQLiteDatabase db,int olderversion,int newerversion){
		// The first branch matches only 1 to 2; the second matches 1 or 2 to 3,
		// so a version 1 table is recreated too.
		if (olderversion==1&&newerversion==2){					
			// Moving to version 2 keeps the table but discards all rows.
			String sql="delete from record";
			db.execSQL(sql);					
		}
		if (olderversion<3&&newerversion==3){
			// Moving to version 3 drops and recreates the table, losing stored records. This
			// statement must stay the same as the one in onCreate so fresh and upgraded databases
			// match.
			String sql="DROP TABLE record";
			db.execSQL(sql);	
			sql="create table record(app varchar(50), starttime date not null ,endtime date, ctemp int ,maxcputemp int, mincputemp int, " +
			"batterytemp int ,maxbatterytemp int, minbatterytemp int ,cpuusage int,batterystartper int,batteryendper int,ischarge bit,type int,count int );";
			db.execSQL(sql);				
		}	
	}
}
