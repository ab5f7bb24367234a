/*
 * Holds one project's map data: name, coordinates, worker totals and a marker id, all strings that
 * start empty.
 */
package com.evvinex.youyouwork.datamodle;

public class NearbyProjectWorker {
	public String project_id = "";
	public String project_name = "";
	public String lat = "";
	public String lng = "";
	public String total = "";
	public String outwork = "";
	public String inwork = "";
	public String markerId = "";
}
