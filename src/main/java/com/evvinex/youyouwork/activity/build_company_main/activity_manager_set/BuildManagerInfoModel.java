/*
 * Holds one manager entry parsed from a JSON object in the list reply, with plain getters and
 * setters. Fields are public and are read directly by the activity and ManagerAdapter.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import org.json.JSONObject;

public class BuildManagerInfoModel {
    public int manager_id;
    public String company_id, company_name, user_id, user_name, user_phone, user_avatar;
    public int manager_level;
    public int gender;

    /**
     * Each field first checks the raw value. A JSON null, since JSONObject.NULL equals null, falls
     * back to a default: 0 for manager_id and gender, empty text for strings and 3 for
     * manager_level. Otherwise the opt accessor converts the value. For example, {"manager_level":
     * null} gives level 3, which the activity does not treat as admin, while {"manager_level":
     * "1"} gives 1.
     */
    public BuildManagerInfoModel(JSONObject j) {
        this.manager_id = j.opt("manager_id").equals(null) ? 0 : j.optInt("manager_id");
        this.company_id = j.opt("company_id").equals(null) ? "" : j.optString("company_id");
        this.company_name = j.opt("company_name").equals(null) ? "" : j.optString("company_name");
        // Kept as text because the activity and ManagerAdapter compare it with
        // LTYApplication.userData.getUser_ID() to find the logged-in user's own row.
        this.user_id = j.opt("user_id").equals(null) ? "" : j.optString("user_id");
        this.user_name = j.opt("user_name").equals(null) ? "" : j.optString("user_name");
        this.user_phone = j.opt("user_phone").equals(null) ? "" : j.optString("user_phone");
        this.user_avatar = j.opt("user_avatar").equals(null) ? "" : j.optString("user_avatar");
        // The default of 3 lies outside levels 0 to 2, the only levels the activity counts as
        // admin.
        this.manager_level = j.opt("manager_level").equals(null) ? 3 : j.optInt("manager_level");
        this.gender = j.opt("gender").equals(null) ? 0 : j.optInt("gender");
    }

    public int getManager_id() {
        return manager_id;
    }

    public void setManager_id(int manager_id) {
        this.manager_id = manager_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getManager_level() {
        return manager_level;
    }

    public void setManager_level(int manager_level) {
        this.manager_level = manager_level;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
