/*
 * Reads a whole text file into one string by joining its lines with no separator; a missing file
 * gives "0", and an IOException gives whatever was read before it.
 */
package com.ixvanex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FreReader
{
	public static String readFileByLines(File file)
	{
		String tempString = null;
		String tempstringresult = "";
		if(!file.exists()){
			return "0";
		}
		try{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null)
			{
				tempstringresult = tempstringresult + tempString;
			}
			reader.close();
			return tempstringresult;
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return tempstringresult;
	}

}
