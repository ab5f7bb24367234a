/*
 * Validates date strings. isDate returns false for null input or for any failure of a non-lenient
 * SimpleDateFormat with the given pattern, so out-of-range fields such as month 13 are rejected.
 */
package com.evvinex.yoyolib.lib.view.timechoose;

import java.text.SimpleDateFormat;

public class JudgeDate {

	/**
	 *@function:判断日期格式和范围 
	 */
	public static boolean isDate(String date, String pattern) {
		if (isNull(date) == true) {
			return false;
		}
		
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		try
		{
			formater.setLenient(false);
			formater.format(formater.parse(date));
			
		}
		catch (Exception e)
		{
			return false;
		}
		return true;

	}

	/**
	 *@function:判断字符串是否为null
	 */
	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		} else {
			return false;
		}
	}
}
