/*
 * Holds one worker record read from a server JSON object, with public fields plus getters and
 * setters. The constructor reads every key with the opt methods, so missing keys give defaults
 * instead of throwing: 0 for numbers and an empty string for text, except can_check_count, which
 * defaults to 5, and isHide, which defaults to true. It then parses the work_type string as a JSON
 * array into work_type_json, which the list adapter walks to build one tag per work type.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerBasicInfo {
    public int zhjs_id = 0;
    public String name = null;
    public int gender = 0;
    public String phone = null;
    public String avatra = null;
    public String idcard_no = null;
    public long province = 0;
    public long city = 0;
    public long area = 0;
    public String work_type = null;
    public int auth_state = 0;
    public int reg_from = 0;
    public String user_id = "";
    /**
     * Boxed Boolean, so setHide(null) stores null and unboxing it later would throw.
     */
    public Boolean isHide = true;
    public int can_check_count = 5;

    public int getCan_check_count() {
        return can_check_count;
    }

    public void setCan_check_count(int can_check_count) {
        this.can_check_count = can_check_count;
    }

    public Boolean getHide() {
        return isHide;
    }

    public void setHide(Boolean hide) {
        isHide = hide;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getReg_from() {
        return reg_from;
    }

    public void setReg_from(int reg_from) {
        this.reg_from = reg_from;
    }

    public int getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(int auth_state) {
        this.auth_state = auth_state;
    }

    public WorkerBasicInfo(JSONObject json) {
        // A null json throws NullPointerException on this first read.
        zhjs_id = json.optInt("zhjs_id");
        name = json.optString("name");
        gender = json.optInt("gender");
        phone = json.optString("phone");
        avatra = json.optString("avatra");
        idcard_no = json.optString("idcard_no");
        province = json.optLong("province");
        city = json.optLong("city");
        area = json.optLong("area");
        work_type = json.optString("work_type");
        auth_state=json.optInt("auth_state",0);
        reg_from = json.optInt("reg_from",0);
        can_check_count=json.optInt("can_check_count",5);
        isHide=json.optBoolean("isHide",true);
        user_id=json.optString("user_id");
        // If work_type is not JSON array text, for example the empty string from a missing key,
        // the exception is printed and work_type_json stays null. The adapter then shows no
        // work-type tags for this worker.
        try {
            work_type_json=new JSONArray(work_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public int getZhjs_id() {
        return zhjs_id;
    }

    public void setZhjs_id(int zhjs_id) {
        this.zhjs_id = zhjs_id;
    }

    public JSONArray getWork_type_json() {
        return work_type_json;
    }

    public void setWork_type_json(JSONArray work_type_json) {
        this.work_type_json = work_type_json;
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * this null never overwrites the array parsed above.
     */
    public JSONArray work_type_json=null;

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

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public long getProvince() {
        return province;
    }

    public void setProvince(long province) {
        this.province = province;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public long getArea() {
        return area;
    }

    public void setArea(long area) {
        this.area = area;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }
}
