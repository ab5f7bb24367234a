/*
 * Turns one pushed message JSON into display fields. The top-level object supplies msg_content and
 * an extras value that is itself JSON text. extras gives the id, type, sender and time, and its
 * nested content object gives the apply id, hiring title, apply status and description. Missing
 * parts fall back to empty objects, so their fields become empty strings, not null.
 */
package com.evvinex.youyouwork.datamodle;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.help.DataHelp;

import org.json.JSONObject;

public class WorkMessageData {

	public String msgId = ""; // 消息ID
	public String msgContent = ""; // 消息内容
	public String applyId = ""; // 报名ID
	public String hiringTitle = ""; // 招聘信息标题
	public String applyStatus = ""; // 报名状态
	public String desc = ""; // 消息描述
	public String addTime = ""; // 消息时间
	public String msgType = ""; // 消息类型
	public String msgFrom = ""; // 消息发布人
	public int isTag = 0; // 消息是否有报名职位
	/**
	 * Not read from JSON: every new message starts unread, with isTag 0, until the setters change
	 * them.
	 */
	public boolean UnRead=true;
	/**
	 * Read from the application's user data each time an instance is built, including through the
	 * empty constructor. That data must therefore be set before any message is created.
	 */
	public String userId = LTYApplication.userData.getUser_ID();


	public WorkMessageData(JSONObject jsonObject) {
		// Starts as an empty object, so if extras is missing or is not valid JSON text, the reads
		// below still work and yield empty strings.
		JSONObject extrasJson =new JSONObject();
		try {
			extrasJson = new JSONObject(jsonObject.optString("extras"));
		} catch (Exception e) {
			e.printStackTrace();
		}				
		msgContent = jsonObject.optString("msg_content");
		JSONObject contentJson = extrasJson.optJSONObject("content");
		if (contentJson == null) {
			contentJson = new JSONObject();
		}
		applyId = contentJson.optString("apply_id");
		hiringTitle = contentJson.optString("hiring_title");
		applyStatus = contentJson.optString("apply_status");
		desc = contentJson.optString("desc");
		msgId = extrasJson.optString("id");
		try{
			// Each "/" in the time becomes "-". An empty result is replaced by the current time,
			// formatted through DataHelp.stampToDate.
			addTime = extrasJson.optString("add_time").replace("/", "-");
			if(addTime.equals("")){
				addTime = DataHelp.stampToDate(String.valueOf(System.currentTimeMillis()));
			}
		}catch(Exception e){
			addTime = DataHelp.stampToDate(String.valueOf(System.currentTimeMillis()));
		}
		
		msgType  = extrasJson.optString("type");
		msgFrom = extrasJson.optString("from");		
	}
	public WorkMessageData() {
	}

	
	
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getHiringTitle() {
		return hiringTitle;
	}

	public void setHiringTitle(String hiringTitle) {
		this.hiringTitle = hiringTitle;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}

	public int getIsTag() {
		return isTag;
	}

	public void setIsTag(int isTag) {
		this.isTag = isTag;
	}

	public boolean isUnRead() {
		return UnRead;
	}

	public void setUnRead(boolean unRead) {
		UnRead = unRead;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}





	
}
