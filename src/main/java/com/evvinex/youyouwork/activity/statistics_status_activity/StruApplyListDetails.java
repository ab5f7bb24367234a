/*
 * Holds one job application record parsed from a server JSON object, with a getter and a setter
 * for each field.
 */
package com.evvinex.youyouwork.activity.statistics_status_activity;

import org.json.JSONObject;

/**
 * A plain mutable data holder; in the code shown, only its constructor calls the setters.
 */
public class StruApplyListDetails {
    /*apply_id: 工作申请编号，
hiring_id: 工作编号，
work_title: 工作标题，
work_intro: 工作描述，
company_name: 雇主用户姓名/公司名称，
company_avatar: 雇主头像/公司logo(url),
user_name: 求职者姓名,
user_avatar: 求职者头像,
work_monery: 工资，
status_code: 申请状态,
create_time: 申请时间*/
    private int apply_id;
    private int hiring_id;
    private int status_code;
    private String work_title;
    private String work_intro;
    private String company_name;
    /**
     * Company logo URL; the adapter treats values of five characters or fewer as absent.
     */
    private String company_avatar;
    private String user_name;
    private String user_avatar;
    /**
     * Pay is kept as text exactly as the server sends it, so no number parsing or rounding
     * happens; the adapter appends the currency suffix.
     */
    private String work_monery;
    /**
     * The creation time is kept as the raw string; no date parsing is done.
     */
    private String create_time;

    /**
     * Reads every field with optInt or optString, so a missing key never throws: the int fields
     * get 0 and the text fields get an empty string. The activity later passes apply_id to the
     * detail page. The adapter reads the title, intro, pay, company name and avatar.
     */
    public StruApplyListDetails(JSONObject json) {
        setApply_id(json.optInt("apply_id"));
        setHiring_id(json.optInt("hiring_id"));
        setWork_title(json.optString("work_title"));
        setWork_intro(json.optString("work_intro"));
        setCompany_name(json.optString("company_name"));
        setCompany_avatar(json.optString("company_avatar"));
        setUser_name(json.optString("user_name"));
        setUser_avatar(json.optString("user_avatar"));
        setWork_monery(json.optString("work_monery"));
        setStatus_code(json.optInt("status_code"));
        setCreate_time(json.optString("create_time"));
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getHiring_id() {
        return hiring_id;
    }

    public void setHiring_id(int hiring_id) {
        this.hiring_id = hiring_id;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public String getWork_intro() {
        return work_intro;
    }

    public void setWork_intro(String work_intro) {
        this.work_intro = work_intro;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_avatar() {
        return company_avatar;
    }

    public void setCompany_avatar(String company_avatar) {
        this.company_avatar = company_avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getWork_monery() {
        return work_monery;
    }

    public void setWork_monery(String work_monery) {
        this.work_monery = work_monery;
    }
}
