/*
 * Pairs a work type with its in-work count, both strings that start empty.
 */
package com.evvinex.youyouwork.datamodle;

public class ProjectWorkTypeCount {
		public String work_type= "";
		public String in_work= "";
}
