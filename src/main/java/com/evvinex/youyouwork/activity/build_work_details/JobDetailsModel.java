/*
 * Holds the details of one job posting. The constructor fills every field once from a JSON object,
 * and the getters and setters then read or replace single fields. Reading goes through the
 * org.json opt methods, so an absent key gives a default instead of an exception: 0 for numbers,
 * false for flags and an empty string for text. No method checks one field against another, and
 * each setter overwrites only its own field.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import org.json.JSONObject;

public class JobDetailsModel {

    private int id;
    private String title;
    /**
     * Lower bound of the pay range. Like the other int fields, it is 0 when the key is absent or
     * its value cannot be read as a number.
     */
    private int salary_start;
    /**
     * Upper bound of the pay range. Nothing checks that it is at least salary_start, so a posting
     * with only one bound keeps 0 for the other.
     */
    private int salary_end;
    private boolean salary_negotiable;
    private String create_dt;
    /**
     * Region ids are kept as text. A numeric JSON value such as 110000 is stored as "110000" by
     * optString.
     */
    private String province_id;
    private String city_id;
    private String area_id;
    private int work_type;
    private int browse_count;
    private int contact_count;
    /**
     * Raw text of the benefits value, not parsed here. The constructor guarantees it is never
     * empty from a missing or null key.
     */
    private String benefits;
    private String address;
    private int exp_demand;
    private String content;
    private String company_name;
    private String company_avatar;
    private int company_vip;
    private boolean is_favorites;
    private String contact_phone;
    private int favrites_id;
    private boolean set_top;

    /**
     * The object must be non-null, because the first optInt call on a null reference throws
     * NullPointerException. Keys absent from the JSON fall back to the defaults described in the
     * overview.
     */
    public JobDetailsModel(JSONObject object){
        this.id = object.optInt("id");
        this.title = object.optString("title");
        this.salary_start = object.optInt("salary_start");
        this.salary_end = object.optInt("salary_end");
        this.salary_negotiable = object.optBoolean("salary_negotiable");
        this.create_dt = object.optString("create_dt");
        this.province_id = object.optString("province_id");
        this.city_id = object.optString("city_id");
        this.area_id = object.optString("area_id");
        this.work_type = object.optInt("work_type");
        this.browse_count = object.optInt("browse_count");
        this.contact_count = object.optInt("contact_count");
        // isNull is true both for a missing key and for an explicit JSON null. Either case stores
        // the text of an empty JSON array, so later parsing of benefits sees "[]" rather than an
        // empty or "null" string.
        this.benefits = object.isNull("benefits") ? "[]" : object.optString("benefits");
        this.address = object.optString("address");
        this.exp_demand = object.optInt("exp_demand");
        this.content = object.optString("content");
        this.company_name = object.optString("company_name");
        this.company_avatar = object.optString("company_avatar");
        this.company_vip = object.optInt("company_vip");
        // Read with optBoolean, so anything other than a true value or the text "true" leaves the
        // flag false.
        this.is_favorites = object.optBoolean("is_favorites");
        this.contact_phone = object.optString("contact_phone");
        this.favrites_id = object.optInt("favrites_id");
        this.set_top = object.optBoolean("set_top");
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public boolean isSet_top() {
        return set_top;
    }

    public void setSet_top(boolean set_top) {
        this.set_top = set_top;
    }

    public int getFavrites_id() {
        return favrites_id;
    }

    public void setFavrites_id(int favrites_id) {
        this.favrites_id = favrites_id;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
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

    public boolean isSalary_negotiable() {
        return salary_negotiable;
    }

    public void setSalary_negotiable(boolean salary_negotiable) {
        this.salary_negotiable = salary_negotiable;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public int getWork_type() {
        return work_type;
    }

    public void setWork_type(int work_type) {
        this.work_type = work_type;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }

    public int getContact_count() {
        return contact_count;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }

    /**
     * Returns the stored text as it is, so callers must parse the array themselves. After
     * construction it is "[]" at minimum.
     */
    public String getBenefits() {
        return benefits;
    }

    /**
     * Unlike the constructor, this stores whatever it is given, including null or non-array text,
     * so the "[]" guarantee from construction no longer holds after a call.
     */
    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getExp_demand() {
        return exp_demand;
    }

    public void setExp_demand(int exp_demand) {
        this.exp_demand = exp_demand;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getCompany_vip() {
        return company_vip;
    }

    public void setCompany_vip(int company_vip) {
        this.company_vip = company_vip;
    }

    public boolean isIs_favorites() {
        return is_favorites;
    }

    /**
     * Changes only the local flag. favrites_id is left as it was, so callers that toggle the flag
     * must update that id themselves if they rely on it.
     */
    public void setIs_favorites(boolean is_favorites) {
        this.is_favorites = is_favorites;
    }
}
