/*
 * Holds one applicant's details, built either from a JSON object or from separate values. The JSON
 * constructor reads keys with optString and writes most fields directly, while the value
 * constructor goes through setters, so the two paths normalise the avatar URL and state
 * differently. Coordinates become a LatLng only when both parse as numbers, otherwise null.
 */
package com.evvinex.youyouwork.datamodle;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

public class ApplyUserData {
	private String userName; // 名字
	private String userID; // id
	private String userFace; // 头像

	private String applyDate; // 申请日期

	private String userPhone; // 联系方式

	private String applyID;
	private String hiringID;
	private String applyState;
	private String applyStauts;
	private String triggerUserId;

	private LatLng latlng;

	public ApplyUserData() {
	}

	public String getApplyStauts() {
		return applyStauts;
	}

	public void setApplyStauts(String applyStauts) {
		this.applyStauts = applyStauts;
	}

	/**
	 * optString returns an empty string for a missing key and the text "null" for a JSON null,
	 * which is why the checks below compare with both.
	 */
	public ApplyUserData(JSONObject job) {
		try {
			userName = job.optString("userName");
			userID = job.optString("userID");
			userFace = "http://images.example" + job.optString("userFace");
			if (job.optString("userFace").contains("http"))
				userFace = job.optString("userFace");
			applyDate = job.optString("applyDate");
			userPhone = job.optString("userPhone");
			applyID = job.optString("applyID");

			hiringID = job.optString("hiringID");
			applyState = job.optString("applyState");
			applyStauts = job.optString("applyStauts");
			triggerUserId = job.optString("triggerUserId");
			try {
				if (!job.optString("lat").equals("null") && !job.optString("lat").equals("") && !job.optString("lat").isEmpty()
						&& !job.optString("lng").equals("null") && !job.optString("lng").equals("") && !job.optString("lng").isEmpty()) {
					// Double.parseDouble throws on non-numeric text, which the inner catch turns
					// into a null location.
					setLatlng(new LatLng(Double.parseDouble(job.optString("lat")), Double.parseDouble(job.optString("lng"))));
				} else {
					setLatlng(null);
				}
			} catch (Exception e) {
				setLatlng(null);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Routes every value through setters, so avatar and state are normalised, and leaves
	 * applyStauts and triggerUserId null.
	 */
	public ApplyUserData(String userName, String userID, String userFace, String applyDate, String userPhone, String applyID, String hiringID, String applyState, LatLng latLng) {
		setApplyDate(applyDate);
		setUserFace(userFace);
		setUserID(userID);
		setUserName(userName);
		setUserPhone(userPhone);

		setApplyID(applyID);
		setHiringID(hiringID);
		setApplyState(applyState);
		setLatlng(latLng);
	}

	public String getTriggerUserId() {
		return triggerUserId;
	}

	public void setTriggerUserId(String triggerUserId) {
		this.triggerUserId = triggerUserId;
	}

	public String getApplyID() {
		return applyID;
	}

	public void setApplyID(String applyID) {
		this.applyID = applyID;
	}

	public String getHiringID() {
		return hiringID;
	}

	public void setHiringID(String hiringID) {
		this.hiringID = hiringID;
	}

	public String getApplyState() {
		return applyState;
	}

	public void setApplyState(String applyState) {
		// An empty or "null" state becomes "0"; a null argument throws.
		if (applyState.equals("null") || applyState.equals("") || applyState.isEmpty())
			applyState = "0";
		this.applyState = applyState;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		if (userFace.length() > 5) {
			if (userFace.startsWith("http")) {
				this.userFace = userFace;
			} else {

				this.userFace = "http://images.example" + userFace;
			}

		} else {
			this.userFace = "";
		}
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
