/*
 * Holds a status type and its count, which default to -1 and "-".
 */
package com.evvinex.youyouwork.datamodle;

public class StatisticsData {
	public int statustype=-1;
	public String count="-";
}
