/*
 * Holds one person from a browse-history reply. The constructor reads a JSONObject and fills the
 * public fields, which the getters and setters also expose. Text fields become "" when a key is
 * absent or JSON null. The int fields parse that same text and use a default when it is empty.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import org.json.JSONObject;

/**
 * 描述：浏览记录人
 **/
public class WorkBrowseHitoryUser {
    public String user_id;//用户id
    public String name;//姓名
    public int gender;//性别
    public String phone;//电话
    public String avatra;//头像

    /**
     * Falls back to 4 when the reply omits the key, not 0 like the other counts.
     */
    public int can_check_count;
    public String date_time;
    public int browse_count;
    /**
     * Read with optBoolean, so a missing key gives false.
     */
    public boolean isHide;//是否被隐藏


    public WorkBrowseHitoryUser(JSONObject json) {
        user_id = nullStrDispose(json, "user_id");
        name = nullStrDispose(json, "name");
        // The lookup runs twice; an absent or null gender becomes "0" and then 0, and a reply
        // value of 2 becomes "2" and then 2. Text that is not an integer, such as "1.0", makes
        // Integer.valueOf throw NumberFormatException out of the constructor.
        gender = Integer.valueOf(nullStrDispose(json, "gender").equals("") ? "0" : nullStrDispose(json, "gender"));
        phone = nullStrDispose(json, "phone");
        avatra = nullStrDispose(json, "avatra");
        date_time = nullStrDispose(json, "date_time");
        // A missing can_check_count gives 4; for example, a reply without the key yields
        // can_check_count == 4, while "can_check_count": 1 yields 1.
        can_check_count = Integer.valueOf(nullStrDispose(json, "can_check_count").equals("") ? "4" : nullStrDispose(json, "can_check_count"));
        isHide = json.optBoolean("isHide");
        // Parsed like gender, with 0 as the default when the key is missing or null.
        browse_count = Integer.valueOf(nullStrDispose(json, "browse_count").equals("") ? "0" : nullStrDispose(json, "browse_count"));

    }

    /**
     * Returns "" when the key is absent or holds JSON null; any other value is returned through
     * optString as text.
     */
    private String nullStrDispose(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatra() {
        return avatra;
    }

    public void setAvatra(String avatra) {
        this.avatra = avatra;
    }

    public int getCan_check_count() {
        return can_check_count;
    }

    public void setCan_check_count(int can_check_count) {
        this.can_check_count = can_check_count;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }
}
