/*
 * Holds one favorited job entry, which the constructor fills from a JSON object by passing each
 * key through the matching setter. The fields are public and also have getter and setter pairs, so
 * callers can read or change them either way after construction. Keys that are missing fall back
 * to the org.json defaults instead of causing an error.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import org.json.JSONObject;

public class FavoritesWorkModel {



    public int id;//职位ID
    public String title;//职位名
    public int salary_start;//薪水下限
    public int salary_end;//薪水上限
    public boolean salary_negotiable;//是否面议
    public String company_name;//公司名
    public int company_vip;//公司VIP等级
    public String benefits;//职位福利
    /**
     * work_id comes from its own "work_id" key, not from "id", so the two values can differ.
     */
    public int work_id;
    public String area_id;//工作地区
    public int work_type;
    public int contact_count;

    public boolean isSet_top() {
        return set_top;
    }

    public void setSet_top(boolean set_top) {
        this.set_top = set_top;
    }

    /**
     * Filled from "set_top". It is false when the key is absent or is not a boolean.
     */
    public boolean set_top;



    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }



    public int getContact_count() {
        return contact_count;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }




    /**
     * Each opt* call returns a default instead of throwing when a key is missing or cannot be
     * converted: optString gives "", optInt gives 0 and optBoolean gives false. For example,
     * {"id":5} gives id 5, title "" and a salary range of 0 to 0. A null object throws
     * NullPointerException at the first call.
     */
    public FavoritesWorkModel(JSONObject object) {
      // area_id is kept as text, so a numeric value in the JSON is stored as its string form.
      setArea_id(object.optString("area_id"));
        setBenefits(object.optString("benefits"));
        setCompany_name(object.optString("company_name"));
        setCompany_vip(object.optInt("company_vip"));
        setContact_count(object.optInt("contact_count"));
        setId(object.optInt("id"));
        // The salary bounds and the negotiable flag are read separately, and nothing checks that
        // salary_start is not greater than salary_end.
        setSalary_end(object.optInt("salary_end"));
        setSalary_negotiable(object.optBoolean("salary_negotiable"));
        setSalary_start(object.optInt("salary_start"));
        setTitle(object.optString("title"));
        setWork_type(object.optInt("work_type"));
        setWork_id(object.optInt("work_id"));
        setSet_top(object.optBoolean("set_top"));

    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSalary_start() {
        return salary_start;
    }

    public void setSalary_start(int salary_start) {
        this.salary_start = salary_start;
    }

    public int getSalary_end() {
        return salary_end;
    }

    public void setSalary_end(int salary_end) {
        this.salary_end = salary_end;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getCompany_vip() {
        return company_vip;
    }

    public void setCompany_vip(int company_vip) {
        this.company_vip = company_vip;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public boolean isSalary_negotiable() {
        return salary_negotiable;
    }

    public void setSalary_negotiable(boolean salary_negotiable) {
        this.salary_negotiable = salary_negotiable;
    }

    public int getWork_type() {
        return work_type;
    }

    public void setWork_type(int work_type) {
        this.work_type = work_type;
    }
}
