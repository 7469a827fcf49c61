/*
 * Copies a named file from the app's data directory into a backup folder on external storage,
 * returning "OK" or a text explaining the failure. The source is checked first and the copy is
 * skipped on the first failed check; the target's folders are created if needed and any old backup
 * is removed before streaming.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackUpDB {
	private static String fromFileUrlorg="/data/data/com.ixvanex.cputemp/";
	private static String toFileUrlorg="/sdcard/CpuTempRecordData/";	
	private static String urlNull="原文件路径不存在";
	private static String isFile="原文件不是文件";
	private static String canRead="原文件不能读";
	private static String message = "OK";
	private static String cFromFile="创建原文件出错:";
	private static String ctoFile="创建备份文件出错:";
	public static String logDataServer(String fileName){
	     String fromFileUrl = fromFileUrlorg+fileName;
		 String toFileUrl = toFileUrlorg+fileName;
		  File fromFile=null;
		  File toFile=null;	 
		  try{
			 fromFile = new File(fromFileUrl);			
		  }    
		  catch(Exception e){
			 return cFromFile+e.getMessage();
		  }
		  try{
			  toFile   = new File(toFileUrl);		
		  }
		  catch(Exception e){
			  return ctoFile+e.getMessage();
		  }		 	
			// The checks run in this order and each returns its own fixed message, so the caller
			// sees only the first condition that failed.
			if(!fromFile.exists()){
				return urlNull;
			}
			 
			if(!fromFile.isFile()){
				return isFile;
			}
			 
			if(!fromFile.canRead()){
				return canRead;
		     }
			 
			if(!toFile.getParentFile().exists()){  
				toFile.getParentFile().mkdirs();
		   }
			 
			if(toFile.exists()){			   
				toFile.delete();
		   }
			 
			if(!toFile.canWrite()){
				System.out.println("can not write");
			}
		   		 
			// message is static and may still hold a failure text from an earlier call, so it is
			// reset before each copy.
			message = "OK";
			FileInputStream fosfrom = null;
			FileOutputStream fosto = null;
			try {
				fosfrom = new FileInputStream(fromFile);		
			     fosto = new FileOutputStream(toFile);//向目的地写
			     byte[] bt = new byte[1024];
			     int c;
			     // read returns -1 at end of stream, and only c bytes are written, so a 1324-byte
			     // file is copied as 1024 bytes plus a final 300.
			     while((c=fosfrom.read(bt))>0){//读取字节长度
			    	 fosto.write(bt,0,c);//将内容写到新文件当中
			     }
			     System.out.println("backup success");
			     fosfrom.close();
			     fosto.close();
			} catch (Exception e) {				
				Log.e("hpo.ding.android.util.FileUtil.logDataServer()", e.getMessage());
				message = ("备份失败!"+e.toString());
			} finally {
				try {
					if (fosfrom != null) fosfrom.close();
					if (fosto != null) fosto.close();
				} catch (IOException e) {
				}
			}
		    return message;
	}
}
