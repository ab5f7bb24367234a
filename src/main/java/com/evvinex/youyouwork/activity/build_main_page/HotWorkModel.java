/*
 * Holds one hot work listing read from a JSON object. The constructor fills every field through
 * the setters using opt lookups, so a missing key gives an empty string, 0 or false instead of an
 * exception. The fields are public, and the getters and setters read and replace them directly.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import org.json.JSONObject;

public class HotWorkModel  {
    public  String area_id;
    public  String benefits;
    public  String company_name;
    public  int company_vip;
    public  int contact_count;
    public  int id;
    public  int salary_end;
    public boolean salary_negotiable;
    public  int salary_start;
    public  String title;
    public  int work_type;
    public boolean set_top;

    /**
     * json must not be null; extra keys are ignored.
     */
    public HotWorkModel(JSONObject json) {
        super();
        // Read as a string, so a numeric area id arrives as its decimal text.
        this.setArea_id(json.optString("area_id"));
        // A missing or null benefits value becomes the text "[]"; without the isNull check,
        // optString would turn a JSON null into the text "null".
        this.setBenefits(json.isNull("benefits") ? "[]" : json.optString("benefits"));
        this.setCompany_name(json.optString("company_name"));
        this.setCompany_vip(json.optInt("company_vip"));
        this.setContact_count(json.optInt("contact_count"));
        this.setId(json.optInt("id"));
        // Both salary bounds default to 0 when missing, and nothing here checks that the start is
        // at most the end.
        this.setSalary_end(json.optInt("salary_end"));
        // optBoolean also accepts the strings "true" and "false"; any other value gives false.
        this.setSalary_negotiable(json.optBoolean("salary_negotiable"));
        this.setSalary_start(json.optInt("salary_start"));
        this.setTitle(json.optString("title"));
        this.setWork_type(json.optInt("work_type"));

        // 置顶
        this.set_top=json.optBoolean("set_top");
    }

    public boolean isSet_top() {
        return set_top;
    }

    public void setSet_top(boolean set_top) {
        this.set_top = set_top;
    }

    public int getContact_count() {
        return contact_count;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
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
