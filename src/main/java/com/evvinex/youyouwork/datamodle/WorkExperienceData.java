/*
 * Holds one work-history entry read from a JSON object, keeping the id, user id, start and end
 * dates and content as raw strings.
 */
package com.evvinex.youyouwork.datamodle;

import org.json.JSONObject;

public class WorkExperienceData {
	private String historyId;
	private String historyUserid;
	private String historyStatdate;
	private String historyEnddate;
	private String historyContent;
	
	/**
	 * Each key is read with optString, so a missing key leaves an empty string, not null. Values
	 * are stored without trimming or "null" handling.
	 */
	public WorkExperienceData(JSONObject jsonObject){
		this.setHistoryContent(jsonObject.optString("content"));
		this.setHistoryEnddate(jsonObject.optString("enddate"));
		this.setHistoryId(jsonObject.optString("id"));
		this.setHistoryStatdate(jsonObject.optString("statdate"));
		this.setHistoryUserid(jsonObject.optString("user_id"));
	}
	
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
	public String getHistoryUserid() {
		return historyUserid;
	}
	public void setHistoryUserid(String historyUserid) {
		this.historyUserid = historyUserid;
	}
	public String getHistoryStatdate() {
		return historyStatdate;
	}
	public void setHistoryStatdate(String historyStatdate) {
		this.historyStatdate = historyStatdate;
	}
	public String getHistoryEnddate() {
		return historyEnddate;
	}
	public void setHistoryEnddate(String historyEnddate) {
		this.historyEnddate = historyEnddate;
	}
	public String getHistoryContent() {
		return historyContent;
	}
	public void setHistoryContent(String historyContent) {
		this.historyContent = historyContent;
	}
	
	
}
