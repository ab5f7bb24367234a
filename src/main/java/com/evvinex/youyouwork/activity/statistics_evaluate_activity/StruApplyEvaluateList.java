/*
 * Parses one evaluation row from a JSON object into plain fields for the evaluation list. The
 * constructor uses opt getters throughout, so a missing key gives 0, an empty string or false
 * instead of an exception. The two avatar fields are normalised to either an empty string or an
 * absolute address.
 */
package com.evvinex.youyouwork.activity.statistics_evaluate_activity;

import android.text.TextUtils;

import org.json.JSONObject;

public class StruApplyEvaluateList {
    private int hiring_id;
    /**
     * Read by the list's row click to open the matching application page.
     */
    private int apply_id;
    private String work_title;
    private String work_intro;
    private String company_name;
    private String company_avatar;
    private String user_name;
    private String user_avatar;
    private String finish_date;
    private int evaluate_level;

    /**
     * False unless the reply sets show_user to true.
     */
    private boolean show_user=false;

    public StruApplyEvaluateList(JSONObject jsonObject){
        setHiring_id(jsonObject.optInt("hiring_id"));
        setApply_id(jsonObject.optInt("apply_id"));
        setWork_title(jsonObject.optString("work_title"));
        setWork_intro(jsonObject.optString("work_intro"));
        setCompany_name(jsonObject.optString("company_name"));
        // An empty avatar or the literal text null becomes an empty string, and a value starting
        // with http is kept as it is. Anything else is treated as a path and prefixed with the
        // fixed host, so /a.png becomes that host followed by /a.png.
        setCompany_avatar(TextUtils.isEmpty(jsonObject.optString("company_avatar"))
                ||jsonObject.optString("company_avatar").equals("null")?
                "":(jsonObject.optString("company_avatar").startsWith("http")?jsonObject.optString("company_avatar"):"http://avatar-host.example"+jsonObject.optString("company_avatar")));
        setUser_name(jsonObject.optString("user_name"));
        // Same normalisation as the company avatar, applied to user_avatar.
        setUser_avatar(TextUtils.isEmpty(jsonObject.optString("user_avatar"))
                ||jsonObject.optString("user_avatar").equals("null")?
                "":(jsonObject.optString("user_avatar").startsWith("http")?jsonObject.optString("user_avatar"):"http://avatar-host.example"+jsonObject.optString("user_avatar")));
        setFinish_date(jsonObject.optString("finish_date"));
        // A missing evaluate_level becomes 0 through optInt.
        setEvaluate_level(jsonObject.optInt("evaluate_level"));
        setShow_user(jsonObject.optBoolean("show_user"));
    }

    public boolean isShow_user() {
        return show_user;
    }

    public void setShow_user(boolean show_user) {
        this.show_user = show_user;
    }

    public int getHiring_id() {
        return hiring_id;
    }

    public void setHiring_id(int hiring_id) {
        this.hiring_id = hiring_id;
    }

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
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

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public int getEvaluate_level() {
        return evaluate_level;
    }

    public void setEvaluate_level(int evaluate_level) {
        this.evaluate_level = evaluate_level;
    }
}
