/*
 * Holds one focused work-type entry, built from a JSON object whose missing keys fall back to 0 or
 * an empty string through optInt and optString. The three work_type fields form a hierarchy in
 * which the deepest nonzero one identifies the entry. An id of 0 is how the activity tells a
 * not-yet-saved pick from one the server returned.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import org.json.JSONObject;

public class FocusModel {

    private int id;
    private String user_id;
    private int user_type;
    private int work_type1;
    private int work_type2;
    private int work_type3;
    private int status;
    private String create_dt;

    public FocusModel(JSONObject data) {
        // Picks created locally in FocusWorkActivity carry no "id" key, so they get 0 here.
        this.id = data.optInt("id");
        this.user_id = data.optString("user_id");
        this.user_type = data.optInt("user_type");
        this.work_type1 = data.optInt("work_type1");
        this.work_type2 = data.optInt("work_type2");
        this.work_type3 = data.optInt("work_type3");
        this.status = data.optInt("status");
        this.create_dt = data.optString("create_dt");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getWork_type1() {
        return work_type1;
    }

    public void setWork_type1(int work_type1) {
        this.work_type1 = work_type1;
    }

    public int getWork_type2() {
        return work_type2;
    }

    public void setWork_type2(int work_type2) {
        this.work_type2 = work_type2;
    }

    public int getWork_type3() {
        return work_type3;
    }

    public void setWork_type3(int work_type3) {
        this.work_type3 = work_type3;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }
}
