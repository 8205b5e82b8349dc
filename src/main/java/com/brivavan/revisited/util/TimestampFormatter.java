/*
 * Formats epoch milliseconds as local date and time to the millisecond, using one shared
 * SimpleDateFormat.
 */
package com.brivavan.revisited.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple timestamp formatter to print times.
 * 
 */
public class TimestampFormatter
{

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static Date scratchDate = new Date();
	
	public static String formatTime(long millis)
	{
		scratchDate.setTime(millis);
		return timeFormat.format(new Date(millis));
	}
	
}
