/*
 * Builds a company entry from JSON with optString, so a missing id or name reads as an empty
 * string. The choose flag is never read from JSON and only changes through setChoose.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import org.json.JSONObject;

/**
 * A company the user can manage (GetUserManageCompanyList reply "data[]"). choose marks the row
 * picked in the company chooser; it starts false.
 */
public class UserManageCompany {
    public String company_id;
    public String company_name;
    private boolean choose = false;

    public UserManageCompany(JSONObject json) {
        this.company_id = json.optString("company_id");
        this.company_name = json.optString("company_name");
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
