/*
 * Copies one timeline JSON object into public fields, some under other names: status from
 * status_code, time from create_date, trigger_user_id from dispose_user. optString yields an empty
 * string for a missing key, so no field is null. isFinish comes from the caller, not from the
 * JSON.
 */
package com.evvinex.youyouwork.datamodle;

import org.json.JSONObject;

/**
 * One step of an application's timeline (apply_timeline[] of the job details): what happened,
 * its status code, when, who did it, and whether the job is finished.
 */
public class WorkTimeLine {
	public String content;
	public String status;
	public String time;
	public String trigger_user_id;
	public String desc;
	public boolean isFinish;

	public WorkTimeLine(JSONObject json, boolean isFinish) {
		this.content = json.optString("content");
		this.status = json.optString("status_code");
		this.time = json.optString("create_date");
		this.trigger_user_id = json.optString("dispose_user");
		this.desc = json.optString("desc");
		this.isFinish = isFinish;
	}
}
